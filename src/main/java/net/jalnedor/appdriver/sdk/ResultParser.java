/*
 * Builds an AdResult from response text by taking the text between each tag pair and parsing it as
 * a number; a malformed number throws NumberFormatException.
 */
package net.jalnedor.appdriver.sdk;

public class ResultParser
{

	public static AdResult parseResult(String responseXml)
	{
		AdResult result = new AdResult();
		
		int mediaCount = Integer.parseInt( AppDriverUtils.extractBetween(responseXml, "<media>", "</media>"));
		result.setMediaCount(mediaCount);
		int successCount = Integer.parseInt( AppDriverUtils.extractBetween(responseXml, "<successed>", "</successed>"));
		String score = AppDriverUtils.extractBetween(responseXml, "<score>", "</score>");
		// Decimals are accepted by truncating toward zero, so "12.7" becomes 12 and "-3.9" becomes
		// -3; a value without a dot must be a plain integer.
		if( score.indexOf(".") == -1 ) 
		{
			result.setScore( Integer.parseInt( score ));
		}
		else 
		{
			result.setScore( (int) Double.parseDouble( score ));
		}
		
		
		
		String point = AppDriverUtils.extractBetween(responseXml, "<point>", "</point>");
		
		if( point.indexOf(".") == -1 ) 
		{
			result.setPoint( Integer.parseInt( point ));
		}
		else 
		{
			result.setPoint( (int) Double.parseDouble( point ));
		}
		result.setSuccessCount(successCount);
		return result;
	}
}
