/*
 * Holds one row as seven immutable strings. The package constructor fills them, and the public one
 * copies another item's seven references, so a null item throws NullPointerException. Because the
 * strings cannot change, a copy never shares mutable state with its source.
 */
package net.jalnedor.appdriver.sdk;

/**
 * One row of the campaign list.
 */
public class ListItem
{
	private final String status, reward, type, description, price, identifier, imageUrl;

	ListItem(String status, String reward, String type, String description, String price, String identifier, String imageUrl)
	{
		this.status = status;
		this.reward = reward;
		this.type = type;
		this.description = description;
		this.price = price;
		this.identifier = identifier;
		this.imageUrl = imageUrl;
	}

	public ListItem(ListItem item)
	{
		this(item.status, item.reward, item.type, item.description, item.price, item.identifier, item.imageUrl);
	}

	public String getStatus() { return status; }
	public String getReward() { return reward; }
	public String getType() { return type; }
	public String getDescription() { return description; }
	public String getPrice() { return price; }
	public String getIdentifier() { return identifier; }
	public String getImageUrl() { return imageUrl; }
}
