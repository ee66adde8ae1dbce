/*
 * Shows and hides a single AdMob banner over the game frame. Public calls become messages to an
 * inner Handler, so all view work runs on the looper of the thread that built this object. Message
 * code 3 creates the banner and starts loading it, 4 removes and destroys it, 0 and 1 show it, -1
 * hides it, and 2 changes the ad type. The banner must be created with code 3 before showing can
 * work, because the shown view is taken from mAdMobView.
 */
package com.zennobex.android.jgxcore;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout.LayoutParams;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class JNIAdSystem 
{	
	private JNIApp mMainApp = null;
	
	public AdView mAdMobView = null;
	
	private AdHandler mAdHandler = null;
	
	public JNIAdSystem(JNIApp mainapp)
	{
		mMainApp = mainapp;
		
		// The no-argument Handler binds to the looper of the constructing thread, so messages run
		// there and not on the caller's thread.
		mAdHandler = new AdHandler();  
	}
	
	public void initAd()
	{
		mAdHandler.sendEmptyMessage(3);
	}
	
	public void freeAd()
	{
		mAdHandler.sendEmptyMessage(4);
	}
	
	public void showAd(int pos)
	{
		// pos doubles as the message code, so 0 shows at the top and 1 at the bottom.
		mAdHandler.sendEmptyMessage(pos);
	}
	
	public void hideAd()
	{
		mAdHandler.sendEmptyMessage(-1);
	}
	
	public void setAdType(int admobAdType)
	{
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = admobAdType;
		mAdHandler.sendMessage(msg);
	}
	
	public class AdHandler extends Handler
	{
        /**
         * Stays null until the first show resolves it through setType, and code 4 clears it again.
         */
        private View mCurAdView = null;
        
        private boolean mShowAd = false;
        private int mAdType = 0;
        
        /**
         * Kept so that a type change can show the ad again at the same place.
         */
        private int mAdPos = 0;
        
    	private final int ADTYPE_ADMOB = 1;
        
        public AdHandler()
        {
        	
        }

        @Override
        public void handleMessage(Message msg)
        {
        	switch(msg.what)
        	{
            case 0:
        	case 1:
    	        showAD(msg.what);
    	        mShowAd = true;
	        	break;
            case -1:
    	        hideAd();
    	        mShowAd = false;
            	break;
            case 2:
            	// An equal type is ignored; a new one hides the ad and shows it again at mAdPos if
            	// it was showing.
            	if(mAdType != msg.arg1)
            	{
            		//show another ad.
            		hideAd();
            		mAdType = msg.arg1;
            		if(mShowAd)
            		{
                        showAD(mAdPos);
            		}
            	}
            	break;
            case 3:
            	{
            		String publisherId = mMainApp.getProperty("ADMOB_PUBLISHER_ID");
            		// Without a publisher id no banner is made, mCurAdView stays null and show
            		// requests change nothing.
            		if(publisherId != null)
            		{
            			mAdMobView = new AdView(mMainApp.mMainActivity, AdSize.BANNER, publisherId);
            			mAdMobView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
            			mAdMobView.setEnabled(false);
            			mAdMobView.setVisibility(View.GONE);
                        
            			mMainApp.mGameFrame.addView(mAdMobView);
            			
            			//Start load the ad in the background.  
            			mAdMobView.loadAd(new AdRequest()); 
            		}
            	}
            	break;
            	
            case 4:
            	{
            		if(mAdMobView != null)
            		{
            			mMainApp.mGameFrame.removeView(mAdMobView);
            			
            			mAdMobView.destroy();
            			mAdMobView = null;
            		}

            		// Clearing this lets the next show pick up a banner made by a later code 3.
            		mCurAdView = null;
            	}
            	break;
        	}
        }
        
        private void setType(int type)
        {
        	switch(type)
        	{
        	// Every type, unknown ones included, maps to the AdMob view.
        	case ADTYPE_ADMOB:
        		mCurAdView = mAdMobView;
        		break;
        	default:
        		mCurAdView = mAdMobView;
        		break;
        	}
        }
        
        private void showAD(int pos)
        {
        	if(mCurAdView == null)
        	{
        		setType(mAdType);
        	}

        	if(mCurAdView != null)
        	{
        		mAdPos = pos; //reset ad position;
        		
				LayoutParams layoutparams = null;
        		if(mCurAdView == mAdMobView)
        		{
        			layoutparams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        		}
        		
        		// For example, pos 0 puts the banner at the top, and pos 1 at the bottom.
        		if(mAdPos == 0)
        		{
        			layoutparams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        		}
        		else
        		{
        			layoutparams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        		}

	        	mCurAdView.setLayoutParams(layoutparams);
        		
				mCurAdView.setVisibility(View.VISIBLE);
				mCurAdView.setEnabled(true);
        		
				// This raises the banner above the GL view, and hideAd reverses it by raising
				// mGLView.
				mMainApp.mGameFrame.bringChildToFront(mCurAdView);
			}
        }
        
        private void hideAd()
        {
        	if(mCurAdView != null)
        	{
	        	mCurAdView.setVisibility(View.GONE);
	        	mCurAdView.setEnabled(false);
	        	
	        	if(mMainApp.mGLView != null)
	        	{
					mMainApp.mGameFrame.bringChildToFront(mMainApp.mGLView);
	        	}
        	}
        }
	}
}
