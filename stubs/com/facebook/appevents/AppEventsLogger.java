// Stand-in for the Facebook SDK's AppEventsLogger: takes the calls and logs each event; the names of logged events are
// kept in loggedEvents so a test can read them.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static final List<String> loggedEvents = Collections.synchronizedList(new ArrayList<String>());

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        loggedEvents.add(eventName);
        Log.d(TAG, "logEvent " + eventName + " " + parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        loggedEvents.add(eventName);
        Log.d(TAG, "logEvent " + eventName + " " + valueToSum + " " + parameters);
    }
}
