/*
 * Retries an AdLayout request for one URL on whatever thread runs it; on any exception it shows
 * the error prefix followed by 8015.
 */
package net.jalnedor.appdriver.sdk;

class LoadUrlRunnable implements Runnable
{
	final AdLayout view;
	private final String url;
    LoadUrlRunnable(AdLayout obj, String url)
    {
    	view = obj;
    	this.url = url;
    }
    @Override
    public void run()
    {
    	try {
    		
    		view.retryRequest(url, true);
    	}catch(Exception e) {
    		view.showErrorMessage(AppDriverSettings.getErrorPrefix() + "8015");
    	}
    }
}
