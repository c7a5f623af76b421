/*
 * Stand-in for Google Analytics' Tracker, which no package registry serves. It holds only the
 * members the app calls and logs each hit it is sent under the tag "Tracker"; nothing leaves the
 * device.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> params = new HashMap<String, String>(hit);
        if (screenName != null) {
            params.put("screen", screenName);
        }
        Log.i("Tracker", params.toString());
    }
}
