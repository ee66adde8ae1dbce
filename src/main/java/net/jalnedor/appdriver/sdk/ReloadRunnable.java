/*
 * Calls AdLayout.readAdConfig on whatever thread runs it.
 */
package net.jalnedor.appdriver.sdk;

class ReloadRunnable implements Runnable
{
	final AdLayout view;
    ReloadRunnable(AdLayout obj)
    {
    	view = obj;
    }
    @Override
    public void run()
    {
    	view.readAdConfig();
    }
}
