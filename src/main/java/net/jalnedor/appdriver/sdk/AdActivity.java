package net.jalnedor.appdriver.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;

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
		AppDriverConstants.requestCount = display.widthPixels;
		AppDriverConstants.errorCount = display.heightPixels;
		
		if( AppDriverConstants.requestCount < 1 ) AppDriverConstants.requestCount = 480;
		if( AppDriverConstants.errorCount < 1 ) AppDriverConstants.errorCount = 800;
		
		
		String mediaId = "";
		
		Bundle extras = getIntent().getExtras();

		adView = new AdLayout(this);
		if( null != extras )
		{
			if ( null != extras.getString("IDENTIFIER"))
				mediaId = extras.getString("IDENTIFIER");
		}
	
		adView.setMediaId(mediaId);
		adView.setOrientation(1);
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
	    	  if(adView.handleBack()){
	    		  return false;
	    	  }
	   }
	   return super.onKeyDown(keyCode, event);
	}

}
