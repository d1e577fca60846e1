// Stand-in for the AppsFlyer SDK's AppsFlyerLib: takes the calls and logs each event; the names of logged events are
// kept in loggedEvents so a test can read them.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static AppsFlyerLib instance;

    public static final List<String> loggedEvents = Collections.synchronizedList(new ArrayList<String>());

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        // No attribution service here: the conversion listener is never called.
        Log.d(TAG, "init, devKey = " + devKey);
        return this;
    }

    public void start(Context context) {
        Log.d(TAG, "start");
    }

    public void setDebugLog(boolean debugLog) {
        Log.d(TAG, "setDebugLog " + debugLog);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        loggedEvents.add(eventName);
        Log.d(TAG, "logEvent " + eventName + " " + eventValues);
    }
}
