/*
 * Looks up Android resources by name and type through getIdentifier, using MainActivity's context.
 * Each getter falls back when the name is missing: a string returns the name itself, an integer
 * returns 0, and an array returns null.
 */
package com.torrolio.framework;

import android.app.Activity;
import android.util.Log;

import com.torrolio.jbgplayer.MainActivity;

public class ResourceManager {

    public static ResourceManager instance = new ResourceManager();
    private static String LOG_TAG = "ResourceManager";

    private ResourceManager() {
    }

    public void init() {

    }

    private int getResourceId(String sType, String sN) {
        Activity context = MainActivity.getContext();

        // getIdentifier returns 0 for a name it cannot find. The getters treat 0 as "missing" and
        // never pass it to Resources.
        int iID = context.getResources().getIdentifier(sN, sType, context.getPackageName());
        if (iID == 0) {
            Log.e(LOG_TAG, "Undefined ressource " + sType + " named " + sN);
        }
        return iID;
    }

    public String getResourceString(String sName) {
        int iId = getResourceId("string", sName);
        // Returning sName for a missing string means callers always get displayable text, for
        // example the key "title" itself.
        return iId != 0 ? MainActivity.getContext().getResources().getString(iId) : sName;
    }

    public int getResourceInteger(String sName) {
        int iId = getResourceId("integer", sName);
        return iId == 0 ? 0 : MainActivity.getContext().getResources().getInteger(iId);
    }

    public String[] getResourceStringArray(String sName) {
        int iId = getResourceId("array", sName);
        return iId != 0 ? MainActivity.getContext().getResources().getStringArray(iId) : null;
    }

    public int[] getResourceIntegerArray(String sName) {
        int iId = getResourceId("array", sName);
        return iId != 0 ? MainActivity.getContext().getResources().getIntArray(iId) : null;
    }
}
