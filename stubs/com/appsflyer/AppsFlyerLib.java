// Stand-in for the AppsFlyer SDK's AppsFlyerLib: takes the calls and logs each event; logged events are kept in
// loggedEvents so a test can read them.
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

    /** One logged event: its name and the value map (null when the caller passed none). */
    public static class LoggedEvent {
        public final String name;
        public final Map<String, Object> values;

        LoggedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }

        @Override
        public String toString() {
            return name + " " + values;
        }
    }

    public static final List<LoggedEvent> loggedEvents = Collections.synchronizedList(new ArrayList<LoggedEvent>());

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
        loggedEvents.add(new LoggedEvent(eventName, eventValues));
        Log.d(TAG, "logEvent " + eventName + " " + eventValues);
    }
}
