/*
 * Sets up a full-window ad screen. onCreate stores the display size in shared constants and builds
 * an AdLayout. It gives that layout the media ID from the "IDENTIFIER" intent extra, shows it and
 * reloads it. onDestroy recycles the layout, and the back key goes to the layout first.
 */
package net.jalnedor.appdriver.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.LinearLayout;

public class AdActivity extends Activity
{
	private AdLayout adView;
	@Override
	public void onCreate( Bundle savedInstanceState  )
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics display  = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(display);
		// These are static fields, so other code reads whatever size was measured most recently; a
		// width or height below 1 is replaced by the default just below.
		AppDriverConstants.screenWidth = display.widthPixels;
		AppDriverConstants.screenHeight = display.heightPixels;
		
		if( AppDriverConstants.screenWidth < 1 ) AppDriverConstants.screenWidth = AppDriverConstants.SCREEN_WIDTH_DEFAULT;
		if( AppDriverConstants.screenHeight < 1 ) AppDriverConstants.screenHeight = AppDriverConstants.SCREEN_HEIGHT_DEFAULT;
		
		
		// Stays empty when the intent has no extras or no "IDENTIFIER" string.
		String mediaId = "";
		
		Bundle extras = getIntent().getExtras();

		adView = new AdLayout(this);
		if( null != extras )
		{
			if ( null != extras.getString("IDENTIFIER"))
				mediaId = extras.getString("IDENTIFIER");
		}
	
		adView.setMediaId(mediaId);
		adView.setOrientation(LinearLayout.VERTICAL);
		setContentView(adView);
		adView.reload();
	}
	@Override
	protected void onDestroy()
	{
		adView.recycle();
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode)
	   {
	      case KeyEvent.KEYCODE_BACK:
	    	  // When the layout handles back, returning here skips super.onKeyDown, so the default
	    	  // back handling there does not run; any other key, or an unhandled back, reaches
	    	  // super.
	    	  if(adView.handleBack()){
	    		  return false;
	    	  }
	   }
	   return super.onKeyDown(keyCode, event);
	}

}
