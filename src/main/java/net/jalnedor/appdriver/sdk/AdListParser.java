/*
 * Turns a percent-encoded XML reply into an AdList: the whole string is decoded, then walked with
 * a pull parser from start to end of document. The AdList element's attributes at zero-based index
 * 2 and 3 are stored. Each adInfo element is read as a fixed run of eight child tags, whose
 * decoded texts are appended to the list's per-field collections. Any I/O or parse error gives
 * null instead of a partial list.
 */
package net.jalnedor.appdriver.sdk;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AdListParser
{
  public static AdList parseAdList(String s)
  {
    String decoded = Uri.decode(s);
    AdList adList = new AdList();
    XmlPullParser parser;
    XmlPullParserFactory factory;
    int eventType;
    
    try {
    	factory = XmlPullParserFactory.newInstance();
      parser = factory.newPullParser();
      parser.setInput(new StringReader(decoded));
      eventType = parser.getEventType();
      
      adList.setCount(0);
      while (eventType != XmlPullParser.END_DOCUMENT)
      {
    	  // getName is non-null on START_TAG events, so the name check cannot fail on the tag
    	  // itself.
    	  if (eventType == XmlPullParser.START_TAG && parser.getName().equals("AdList"))
          {
            // Indexes are zero-based, so these are the third and fourth attributes; each value is
            // decoded again after the whole-document decode.
            adList.setSecondAttribute(Uri.decode(parser.getAttributeValue(2)));
            adList.setThirdAttribute(Uri.decode(parser.getAttributeValue(3)));
            Log.i("XML", "getAttributeValue(2):" + parser.getAttributeValue(2));
            Log.i("XML", "getAttributeValue(3):" + parser.getAttributeValue(3));
          }
          if (eventType == XmlPullParser.START_TAG)
          {
        	if (parser.getName().equals("adInfo"))
            {  
    			// Each nextTag moves to the next start or end tag and throws if other
    			// non-whitespace content comes first. A child with an unexpected name is skipped,
    			// but the parser has still moved past it, so the order below must match the feed.
    			parser.nextTag();
    			if (parser.getName().equals("campaignId"))
            {
              adList.addCampaignId(Uri.decode(parser.nextText()));
              // The count grows once per adInfo with a campaignId. For example, two adInfo blocks
              // each holding a campaignId give a count of 2.
              adList.setCount(adList.getCount() + 1);
              Log.i("XML", "campaignId:" + adList.getCampaignId(0));
            }

            // nextText leaves the parser on the closing tag, so this call lands on the next
            // sibling's start tag.
            parser.nextTag();
            if (parser.getName().equals("campaignType"))
            {
              adList.addCampaignType(Uri.decode(parser.nextText()));
              Log.i("XML", "campaignType:" + adList.getCampaignType(0));
            }

            parser.nextTag();
            if (parser.getName().equals("imageURL"))
            {
              adList.addImageUrl(Uri.decode(parser.nextText()));
              Log.i("XML", "imageURL:" + adList.getImageUrl(0));
            }

            parser.nextTag();
            if (parser.getName().equals("modifyTime"))
            {
              adList.addModifyTime(Uri.decode(parser.nextText()));
              Log.i("XML", "ModifyTime:" + adList.getModifyTime(0));
            }
            parser.nextTag();
            if (parser.getName().equals("cURL"))
            {
              String rawCurl = parser.nextText();
              Log.i("XML", "CURL:" + rawCurl);
              String curl = Uri.decode(rawCurl);
              Log.i("XML", "CURL:" + curl);
              adList.addCurl(curl);
              Log.i("", "cURL is OK");
            }

            parser.nextTag();
            if (parser.getName().equals("packageName"))
            {
              adList.addPackageName(Uri.decode(parser.nextText()));
            }

            parser.nextTag();
            if (parser.getName().equals("advertisement"))
            {
              adList.addAdvertisement(Uri.decode(parser.nextText()));
              Log.i("XML", "Advertisement:" + adList.getAdvertisement(0));
            }

            parser.nextTag();
            if (parser.getName().equals("appStatus"))
            {
              adList.addAppStatus(Uri.decode(parser.nextText()));
              Log.i("XML", "Status:" + adList.getAppStatus(0));
            }
            }
          }
          // Advancing after the inner reads continues from the last field read in the adInfo
          // block.
          eventType = parser.next();
      }
    }
    catch (IOException e)
    {
    	Log.e("", "xml error:" + e.getMessage());
    	adList = null;
    	return adList;
    }
    catch (XmlPullParserException e)
    {
    	Log.e("", "xml error:" + e.getMessage());
    	adList = null;
    	return adList;
    }

    return adList;
  }
}
