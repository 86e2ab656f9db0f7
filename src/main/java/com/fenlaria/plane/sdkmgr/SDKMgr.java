/*
 * Holds the game's activity, which Airfight sets in onCreate; SDKBridge posts SDK calls to its UI
 * thread.
 */
package com.fenlaria.plane.sdkmgr;

import android.app.Activity;

public class SDKMgr {
    private static Activity sContext = null;

    public static Activity getContext() {
        return sContext;
    }

    public static void setContext(Activity context) {
        sContext = context;
    }
}
