package net.jalnedor.appdriver.sdk;

import android.content.Context;

import java.io.IOException;

/**
 * Reads single values from the server's notification XML. Every failure path returns "-1".
 */
public class ConfigValueReader
{

	private AppDriverUrlBuilder urlBuilder;

	public ConfigValueReader(AppDriverUrlBuilder urlBuilder)
	{
		this.urlBuilder = urlBuilder;
	}
	/**
	 * Fetches the default value
	 * @param context  the Android context
	 * @return the value, or "-1" if none is available
	 */
	public String fetchDefault(Context context)
	{
		String value = "-1";
		String url = urlBuilder.buildBaseUrl("p");
	
		
	    try	{
	        String xml = HttpClient.fetch( url);
	        NotificationResult result = AppXmlParser.parseNotification(xml);
	        
	        if ( null != result ) {
	        	// Status is read as a count here. Only IOException is caught, so a non-numeric
	        	// status throws NumberFormatException to the caller.
	        	int count = Integer.parseInt( result.getStatus() );
	        	
	            // Needs a positive count and a non-null value. A count of 0 keeps "-1".
	            if ( count > 0 && null != result.getValue() ) {
	            	value = result.getValue();
	            }
	        }
	        
	    }catch( IOException e ) {
	    	value = "-1";
	    }
		return value;
	}
	/**
	 * Fetches the value for an index
	 * @param context the Android context
	 * @param index the index
	 * @return the value, or "-1" if none is available
	 */
	public String fetchByIndex(Context context, int index)
	{
		return fetchByKey(context, String.valueOf(index));
	}
	/**
	 * Fetches the value for a key
	 * @param context the Android context
	 * @param key the key
	 * @return the value, or "-1" if none is available
	 */
	public String fetchByKey(Context context, String key)
	{
		// Same "p" type as fetchDefault, narrowed to one key.
		String url = urlBuilder.buildReportUrl("p", key);
		
		String value = "-1";
		
	    
	    try	{
	        String xml = HttpClient.fetch( url);
	        NotificationResult result = AppXmlParser.parseNotification(xml);
	        
	        if ( null != result ) {
	        	
	            // Unlike fetchDefault, the status must be exactly "1". A status of "2" keeps "-1".
	            if ( result.getStatus().equals("1") && null != result.getValue() ) {
	            	value = result.getValue();
	            }
	        }
	        
	    }catch( IOException e ) {
	    	value = "-1";
	    }
		return value;
	}

	
	
	
}
