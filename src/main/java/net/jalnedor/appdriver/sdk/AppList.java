package net.jalnedor.appdriver.sdk;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The campaigns of one list, in the order the server sent them. AppXmlParser fills it: addId
 * starts an item and the setters without an index fill the item started last.
 */
public class AppList implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static class Item implements Serializable
	{
		private static final long serialVersionUID = 1L;
		String id, type, name, subInfo, iconUrl, packageName, campaignId, campaignType, advertisement,
				status, detailImage, point, confirmPoint, conditions, detail, downloadUrl, size;
		/**
		 * "0" means the result is not yet reported; isPending depends on this value.
		 */
		String reported = "0";
	}

	private final ArrayList<Item> items = new ArrayList<Item>();
	private int count;
	/**
	 * Pages count from 1.
	 */
	private int page = 1;

	private Item last()
	{
		// With no items this throws IndexOutOfBoundsException, so every setter without an index
		// needs an earlier addId.
		return items.get(items.size() - 1);
	}

	public void addId(String id) { Item item = new Item(); item.id = id; items.add(item); }
	public void setType(String type) { last().type = type; }
	public void setName(String name) { last().name = name; }
	public void setSubInfo(String subInfo) { last().subInfo = subInfo; }
	public void setIconUrl(String iconUrl) { last().iconUrl = iconUrl; }
	public void setPackageName(String packageName) { last().packageName = packageName; }
	public void setCampaignId(String campaignId) { last().campaignId = campaignId; }
	public void setCampaignType(String campaignType) { last().campaignType = campaignType; }
	public void setAdvertisement(String advertisement) { last().advertisement = advertisement; }
	public void setStatus(String status) { last().status = status; }
	public void setDetailImage(String detailImage) { last().detailImage = detailImage; }
	public void setPoint(String point) { last().point = point; }
	public void setConfirmPoint(String confirmPoint) { last().confirmPoint = confirmPoint; }
	public void setConditions(String conditions) { last().conditions = conditions; }
	public void setDetail(String detail) { last().detail = detail; }
	public void setDownloadUrl(String downloadUrl) { last().downloadUrl = downloadUrl; }
	public void setSize(String size) { last().size = size; }

	/**
	 * count is kept apart from size(); only mergeFrom and release tie it to the items.
	 */
	public void setCount(int count) { this.count = count; }
	public int getCount() { return count; }
	public int size() { return items.size(); }
	public int getPage() { return page; }
	public void setPage(int page) { this.page = page; }

	public String getName(int i) { return items.get(i).name; }
	public String getSubtitle(int i) { return items.get(i).subInfo; }
	public String getIconUrl(int i) { return items.get(i).iconUrl; }
	public String getPackageName(int i) { return items.get(i).packageName; }
	public String getCampaignId(int i) { return items.get(i).campaignId; }
	public String getAdvertisement(int i) { return items.get(i).advertisement; }
	public String getStatus(int i) { return items.get(i).status; }
	public void setStatus(int i, String status) { items.get(i).status = status; }
	public String getDetailHtml(int i) { return items.get(i).detail; }
	public String getNoteHtml(int i) { return items.get(i).conditions; }
	public String getScreenshotUrl(int i) { return items.get(i).detailImage; }
	public String getReward(int i) { return items.get(i).point; }
	public String getDownloadUrl(int i) { return items.get(i).downloadUrl; }
	public String getReported(int i) { return items.get(i).reported; }
	public void setReported(int i, String reported) { items.get(i).reported = reported; }

	/** The row the list adapter shows for item i. */
	public ListItem getItem(int i)
	{
		Item item = items.get(i);
		return new ListItem(item.status, item.point, item.type, item.subInfo, item.size, item.name, item.iconUrl);
	}

	/** The list's title, the offerwall's. */
	public String getTitle()
	{
		return AppDriverSettings.getTitle();
	}

	/** The points the user has confirmed over all campaigns of the list. */
	public String getPoints()
	{
		int total = 0;
		for (Item item : items) {
			try {
				// A confirmPoint that is null or not a number counts as 0: "100", "abc" and null
				// add up to 100.
				total += Integer.parseInt(item.confirmPoint);
			} catch (NumberFormatException e) {
			}
		}
		return String.valueOf(total);
	}

	/** The index of the campaign for this package, or -1. */
	public int indexOfPackage(String packageName)
	{
		for (int i = 0; i < items.size(); i++) {
			// Returns the first match only; an item with no package never matches.
			if (items.get(i).packageName != null && items.get(i).packageName.equals(packageName)) {
				return i;
			}
		}
		return -1;
	}

	/** Whether the campaign for this package waits for its result to be reported. */
	public boolean isPending(String packageName)
	{
		int index = indexOfPackage(packageName);
		// An unknown package is never pending.
		return index >= 0 && getReported(index).equals("0");
	}

	/** Adds the campaigns of another list that this one does not hold yet; true when any was added. */
	public boolean mergeFrom(AppList other)
	{
		if (other == null) {
			return false;
		}
		boolean added = false;
		for (Item item : other.items) {
			boolean known = false;
			for (Item mine : items) {
				// An item with no campaignId never counts as known, so it is always added.
				known |= mine.campaignId != null && mine.campaignId.equals(item.campaignId);
			}
			if (!known) {
				// The item itself is added, not a copy, so both lists share it and changes through
				// one show in the other.
				items.add(item);
				added = true;
			}
		}
		// After a merge, count is the merged size.
		count = items.size();
		return added;
	}

	/** Gives the values a reply left out "" so that the views can show every item. */
	public void prepare()
	{
		for (Item item : items) {
			// Covers every String field of Item, including any added later; serialVersionUID is
			// skipped because it is a long.
			for (java.lang.reflect.Field field : Item.class.getDeclaredFields()) {
				try {
					if (field.getType() == String.class && field.get(item) == null) {
						field.set(item, "");
					}
				} catch (IllegalAccessException e) {
				}
			}
		}
	}

	public void release()
	{
		// Afterwards size() and count are 0; the page stays as it was.
		items.clear();
		count = 0;
	}
}
