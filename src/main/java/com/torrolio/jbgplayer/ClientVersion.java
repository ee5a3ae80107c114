package com.torrolio.jbgplayer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

/**
 * Singleton to store the General Application Client Version
 */
public class ClientVersion {
	private static final String LOG_TAG = "ClientVersion";
	
	private static ClientVersion mInstance = null;  
    private static String sClientVersion;
    
    /**
     * The version lives in a static field, so it is set by whichever instance is built first and
     * read through the static getter without an instance.
     */
    private ClientVersion(Context context){
    	try {
    		// From API 28 the long version code is read, before it the int versionCode; both paths
    		// give a decimal string.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
    			sClientVersion = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode());
    		}
    		else {
    			sClientVersion = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
    		}
    	    
    	} catch (PackageManager.NameNotFoundException e) {
    		Log.e(LOG_TAG, "Error retrieving version code of Application or Invalid Context");
    	    e.printStackTrace();
    	    // A lookup failure leaves "0" rather than null, so callers of getClientVersion always
    	    // get a number string once an instance exists.
    	    sClientVersion = "0";
    	}
    }
    
    /**
     * Only the first Context is used; later calls return the existing instance and ignore their
     * argument.
     */
    public static ClientVersion getInstance(Context context){  
        if(mInstance == null){ 
        	mInstance = new ClientVersion(context);  
        }  
        return mInstance;  
    }
    
    /**
     * Returns null until getInstance has been called at least once.
     */
    public static String getClientVersion() {
    	return sClientVersion;
    }
}
