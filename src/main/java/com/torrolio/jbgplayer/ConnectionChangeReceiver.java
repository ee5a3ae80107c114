/*
 * Handles connectivity broadcasts. When ConnectionChangeManager reports focus, it asks
 * ConnectivityManager about the active network and marks the manager connected or disconnected.
 */
package com.torrolio.jbgplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

public class ConnectionChangeReceiver extends BroadcastReceiver
{
    private static final String LOG_TAG = "ConnectionChangeReceiver";
    
    /**
     * This method will check the Network connectivity
     * and notify the ConnectionChangeManager.
     */
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        Log.d(LOG_TAG, "onReceive");

        // hasFocus can use up a pending lost-focus flag, so the first broadcast after focus
        // returns is skipped entirely.
        if (!ConnectionChangeManager.getInstance().hasFocus() ) {
            Log.d(LOG_TAG, "onReceive doesn't have focus");
            return;
        }

        Log.d(LOG_TAG, "onReceive has focus");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // From API 23 the capabilities of the active network are checked for internet. Null
        // capabilities, as with no active network, count as disconnected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (nc != null && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ) {
                Log.i(LOG_TAG, "Network Available");
                ConnectionChangeManager.getInstance().hasConnected();
            } else {
                Log.e(LOG_TAG, "No Network Available");
                ConnectionChangeManager.getInstance().hasDisconnected();
            }
        }
        else {
            NetworkInfo info = cm.getActiveNetworkInfo();

            // The older path needs the network to be connected or connecting and not a failover.
            // Null info, meaning no active network, counts as disconnected.
            if (info != null && info.isConnectedOrConnecting() && !info.isFailover() ) {
                Log.i(LOG_TAG, "Network Available");
                ConnectionChangeManager.getInstance().hasConnected();
            } else {
                Log.e(LOG_TAG, "No Network Available");
                ConnectionChangeManager.getInstance().hasDisconnected();
            }
        }
    }
}
