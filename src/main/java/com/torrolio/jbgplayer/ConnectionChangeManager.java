/*
 * Holds window-focus and network-state flags in static fields, so every instance that getInstance
 * hands out shares them. ConnectionChangeReceiver asks hasFocus before acting and then reports the
 * network result through hasConnected or hasDisconnected.
 */
package com.torrolio.jbgplayer;

import android.app.AlertDialog;

public class ConnectionChangeManager {
    private static final String LOG_TAG = "ConnectionChangeManager";
    private static ConnectionChangeManager mInstance = null;
    private static AlertDialog mDialog = null;

    private static boolean bDelayedCheck = false;
    private static boolean bLostSocketIO = false;
    private static boolean bHasFocus = true;
    private static boolean bLostFocus = false;
    private static boolean bHasDisconnected = false;
    
    /**
     * Each construction replaces the shared instance, so later getInstance calls return this
     * object.
     */
    public ConnectionChangeManager(){
        mInstance = this;
        mDialog = null;
    }

    public static ConnectionChangeManager getInstance() {
        if (mInstance != null) {
            return mInstance;
        } else {
            return new ConnectionChangeManager();
        }
    }

    public void setLostFocus( boolean bLost ) {
        bLostFocus = bLost;
    }

    public void setFocus( boolean bCurrent ) {
        bHasFocus = bCurrent;
    }

    /**
     * A pending lost-focus flag is used up once. If focus is held and setLostFocus(true) was
     * called, the first call returns false and clears the flag, and the next call returns true.
     */
    public boolean hasFocus() {
        if( bHasFocus && bLostFocus ) {
            bLostFocus = false;
            return false;
        }
        return bHasFocus;
    }
    
    public void hasConnected() {
        bHasDisconnected = false;
    }

    public void hasDisconnected() {
        if( !bHasDisconnected ) {
            bHasDisconnected = true;
        }
    }

    private static native void NativeOnRetryConnection();
}
