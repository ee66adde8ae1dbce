/*
 * Collects an AdList reply one column at a time: each add method appends to its own Vector. The
 * i-th entries of the vectors together describe the i-th ad only if the parser calls every add
 * once per ad, in the same order. Count is stored apart from the vectors and is never checked
 * against their sizes.
 */
package net.jalnedor.appdriver.sdk;

import java.util.Vector;

/**
 * The ads of an AdList reply, one list per field.
 */
public class AdList
{
	private String secondAttribute, thirdAttribute;
	private int count;
	/**
	 * Each getter reads its own vector, so an index beyond what was added for that one field
	 * throws ArrayIndexOutOfBoundsException even when other fields hold that many entries.
	 */
	private final Vector<String> campaignIds = new Vector<String>(), campaignTypes = new Vector<String>(),
			imageUrls = new Vector<String>(), modifyTimes = new Vector<String>(), curls = new Vector<String>(),
			packageNames = new Vector<String>(), advertisements = new Vector<String>(), appStatuses = new Vector<String>();

	public void setSecondAttribute(String value) { secondAttribute = value; }
	public void setThirdAttribute(String value) { thirdAttribute = value; }
	public void setCount(int count) { this.count = count; }
	public int getCount() { return count; }
	public void addCampaignId(String value) { campaignIds.add(value); }
	public String getCampaignId(int i) { return campaignIds.get(i); }
	public void addCampaignType(String value) { campaignTypes.add(value); }
	public String getCampaignType(int i) { return campaignTypes.get(i); }
	public void addImageUrl(String value) { imageUrls.add(value); }
	public String getImageUrl(int i) { return imageUrls.get(i); }
	public void addModifyTime(String value) { modifyTimes.add(value); }
	public String getModifyTime(int i) { return modifyTimes.get(i); }
	public void addCurl(String value) { curls.add(value); }
	public void addPackageName(String value) { packageNames.add(value); }
	public void addAdvertisement(String value) { advertisements.add(value); }
	public String getAdvertisement(int i) { return advertisements.get(i); }
	public void addAppStatus(String value) { appStatuses.add(value); }
	public String getAppStatus(int i) { return appStatuses.get(i); }
}
