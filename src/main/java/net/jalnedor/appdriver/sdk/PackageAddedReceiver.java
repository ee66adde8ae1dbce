/*
 * Listens for package-added broadcasts. For a newly added package, it opens the package's launch
 * activity and reports the package name to the registered ResultCallback. Two static helpers copy
 * the installed packages into AppInfo records and search such an array by package name. register
 * sets the listener, so it must run before onReceive can report anything.
 */
package net.jalnedor.appdriver.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

class PackageAddedReceiver extends BroadcastReceiver
{

	private ResultCallback listener;

	public PackageAddedReceiver()
	{

	}
	
    /**
     * Linear scan that stops at the first match; a null array, which listInstalledApps returns
     * when no package is listed, throws here.
     */
    public static boolean containsPackage(AppInfo[] targetArray, String targetPackage) 
    {
    	boolean result = false;
    	for( int i = 0 ; i < targetArray.length; i++ )
    	{
    		AppInfo app = targetArray[i];
    		if(app.packageName.equals(targetPackage)) 
    		{
    			result = true;
    			break;
    		}
    	}
    	
    	return result;
    }
    public static AppInfo[] listInstalledApps(Context context)
    {
    	PackageManager packageManager = context.getPackageManager();
    	List<PackageInfo> packageList = packageManager.getInstalledPackages(0);
    	
    	// Returns null rather than an empty array when the package list is empty.
    	if( packageList.size() == 0 ) return null;
    	
    	AppInfo[] resultArray = new AppInfo[packageList.size()];
    	for(int i = 0; i < packageList.size(); i++)
    	{
    		PackageInfo packageInfo = packageList.get(i);
    		AppInfo app = new AppInfo();
    		// One AppInfo per package, in the order the package manager returned them.
    		app.label = packageInfo.applicationInfo.loadLabel(packageManager).toString();
    		app.packageName = packageInfo.packageName;
    		app.versionName = packageInfo.versionName;
    		app.versionCode = packageInfo.versionCode;
    		
    		resultArray[i] = app;
    	}
    	
    	return resultArray;
    }
    
	void register(Context context, ResultCallback instance)
	{
		
		try {
			IntentFilter intentFilter = new IntentFilter(
					Intent.ACTION_PACKAGE_ADDED);
			// Package-added broadcasts carry a package: URI, so the filter needs this scheme to
			// match them.
			intentFilter.addDataScheme("package");
			intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
			// Registered on the application context; if this throws, the exception is swallowed
			// and listener keeps its earlier value.
			context.getApplicationContext().registerReceiver(this, intentFilter);
			listener = instance;
		}
		catch(Exception e) {
			
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		 try {
	        String action = intent.getAction();
	        if (action == null || !action.trim().equals(Intent.ACTION_PACKAGE_ADDED)) 
	        {
	            return;
	        }
	        // The scheme-specific part is the package name; for example, package:com.example.app
	        // gives com.example.app.
	        String packageName = intent.getData().getSchemeSpecificPart();
	        if (packageName == null) 
	        {
	            return;
	        }
	        packageName = packageName.trim();
	        if(packageName.length() <= 0 ) 
	        {
	        	return;
	        }
			try {
				Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
				
				// Only packages with a launch intent are opened and reported; the rest are
				// ignored.
				if(null != launchIntent) {
					context.startActivity(launchIntent);
					listener.onResult(packageName);
				}
			} catch (Exception e) {
				
			}
		 }catch(Exception e) {
			 
		 }
	}
}
