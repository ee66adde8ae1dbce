/*
 * Turns XML response strings into SDK result objects by walking them with a pull parser.
 * parseAppList gathers every app element into one AppList, and parseNotification fills one
 * NotificationResult; both return null when the parser throws an IOException or
 * XmlPullParserException. Child elements are read by position: after a parent's start tag, each
 * nextTag call expects the next child in a fixed order. Most values are URL-decoded with
 * Uri.decode before being stored.
 */
package net.jalnedor.appdriver.sdk;

import android.net.Uri;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * AppDriver SDK - XML parser class
 */
public class AppXmlParser {
	
	public static final String PARSE_APP_LIST_TAG = "parseAppLisXML";
	
	/**
	 * Returns a list whose count is the number of app elements whose first child was appName;
	 * input with no app elements yields a list with count 0.
	 */
	public static AppList parseAppList(String resource) {
		AppList appList = new AppList();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader (resource));
			int eventType = parser.getEventType();
			
			// Starts at 0 and grows once per stored appName, so it counts names stored, not app
			// tags seen.
			appList.setCount(0);
			while(eventType != XmlPullParser.END_DOCUMENT){

				if(eventType == XmlPullParser.START_TAG && parser.getName().equals("AppListItem")) {
					// Campaign ID, type
					if (!Config.legacyMode) {
						appList.addId(Uri.decode(parser.getAttributeValue(1)));
						
						// "2.5" parses to 2.5, which is above 2.4, so the type attribute is read
						// whenever legacy mode is off.
						if(Double.parseDouble(AppDriverConstants.VALUE_SDK_2_5) > 2.4) {
							appList.setType(Uri.decode(parser.getAttributeValue(2)));
						}
					} else {
						appList.addId(String.valueOf(998));
					}
				}

				if(eventType == XmlPullParser.START_TAG && parser.getName().equals("app")) {
					// Children must come in exactly this order; if a name differs, that field is
					// left unset, the parser stays on the unexpected tag, and a later nextTag can
					// throw and null the whole result.
					parser.nextTag();
					if (parser.getName().equals("appName")) {
						appList.setName(Uri.decode(parser.nextText().trim()));
						appList.setCount(appList.getCount() + 1);
					}
					
					parser.nextTag();
					if (parser.getName().equals("appSubInfo")) appList.setSubInfo(Uri.decode(parser.nextText().trim()));
					
					parser.nextTag();
					if (parser.getName().equals("iconURL")) appList.setIconUrl(Uri.decode(parser.nextText().trim()));
					
					parser.nextTag();
					if (parser.getName().equals("pakName")) appList.setPackageName(Uri.decode(parser.nextText().trim()));
					
					parser.nextTag();
					if (parser.getName().equals("campaignID")) appList.setCampaignId(Uri.decode(parser.nextText().trim()));
					
					parser.nextTag();
					if (parser.getName().equals("campaignType")) appList.setCampaignType(Uri.decode(parser.nextText().trim()));
					
					parser.nextTag();
					if (parser.getName().equals("advertisement")) appList.setAdvertisement(Uri.decode(parser.nextText().trim()));
					
					parser.nextTag();
					if (parser.getName().equals("appStatus")) appList.setStatus(Uri.decode(parser.nextText().trim()));
					
					parser.nextTag();
					if (parser.getName().equals("appDetialImg")) appList.setDetailImage(Uri.decode(parser.nextText().trim()));
					
					parser.nextTag();
					if (parser.getName().equals("appPoint")) appList.setPoint(Uri.decode(parser.nextText().trim()));
					
					parser.nextTag();
					if (parser.getName().equals("confirmPoint")) appList.setConfirmPoint(Uri.decode(parser.nextText().trim()));
					
					parser.nextTag();
					// getConditions and appDetial are stored as-is, without Uri.decode, unlike the
					// other fields.
					if (parser.getName().equals("getConditions")) appList.setConditions(parser.nextText().trim());
					
					parser.nextTag();
					if (parser.getName().equals("appDetial")) appList.setDetail(parser.nextText().trim());
					
					parser.nextTag();
					if (parser.getName().equals("appDownLoadURL")) appList.setDownloadUrl(Uri.decode(parser.nextText().trim()));
					
					parser.nextTag();
					if (parser.getName().equals("appSize")) appList.setSize(Uri.decode(parser.nextText().trim()));
					
					parser.nextTag();
					// mediaCurrency goes to a static setting rather than the list, so the last app
					// parsed decides its value.
					if (parser.getName().equals("mediaCurrency")) AppDriverSettings.mediaCurrency = Uri.decode(parser.nextText().trim());
				}
				eventType = parser.next();
			}

		} catch (IOException e) {
			// Any read or parse failure drops partial results and returns null, so callers must
			// check for null.
			appList = null;
		} catch (XmlPullParserException e) {
			appList = null;
		}

		return appList;
	}
	
	/**
	 * With no Notification element the result comes back with nothing set; with several, later
	 * ones overwrite earlier fields.
	 */
	public static NotificationResult parseNotification(String resource) {
		NotificationResult result = new NotificationResult();
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(resource));
			int eventType = parser.getEventType();

			while(eventType != XmlPullParser.END_DOCUMENT){
				if(eventType == XmlPullParser.START_TAG && parser.getName().equals("Notification")) {
					// The id comes from the first attribute, taken by position.
					result.setId(Uri.decode(parser.getAttributeValue(0)));
					
					parser.nextTag();
					if (parser.getName().equals("mediaID")) result.setMediaId(Uri.decode(parser.nextText().trim()));
					
					parser.nextTag();
					if (parser.getName().equals("user")) result.setUser(Uri.decode(parser.nextText().trim()));
					
					parser.nextTag();
					if (parser.getName().equals("point")) result.setPoint(Uri.decode(parser.nextText().trim()));
					
					parser.nextTag();
					if (parser.getName().equals("success")) result.setSuccess(Uri.decode(parser.nextText().trim()));
				}
				eventType = parser.next();
			}

		} catch (IOException e) {
			result = null;
		} catch (XmlPullParserException e) {
			result = null;
		}

		return result;
	}
	
}
