package net.jalnedor.appdriver.sdk;

/**
 * The Notification reply: the user's points, whether the request succeeded, and its id, which is
 * the list page the server served last.
 */
public class NotificationResult
{
	private String id, mediaId, user, point, success;

	public void setId(String id) { this.id = id; }
	public void setMediaId(String mediaId) { this.mediaId = mediaId; }
	public void setUser(String user) { this.user = user; }
	public void setPoint(String point) { this.point = point; }
	public void setSuccess(String success) { this.success = success; }

	/**
	 * The status comes from success, and the value from point.
	 */
	public String getStatus() { return success; }
	public String getValue() { return point; }
	/**
	 * Throws NumberFormatException when id is null or not a whole number. For example, "3" gives
	 * 3.
	 */
	public int getPage() { return Integer.parseInt(id); }
}
