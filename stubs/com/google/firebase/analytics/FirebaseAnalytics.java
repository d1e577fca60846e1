// Stand-in for Firebase Analytics' FirebaseAnalytics: takes the calls and logs each event; the names of logged events are
// kept in loggedEvents so a test can read them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public static class Event {
        public static final String APP_OPEN = "app_open";
        public static final String LOGIN = "login";
        public static final String PURCHASE = "purchase";
    }

    public static class Param {
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
    }

    public static final List<String> loggedEvents = Collections.synchronizedList(new ArrayList<String>());

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Records the name only and sends nothing, unlike the real logEvent.
     */
    public void logEvent(String name, Bundle params) {
        loggedEvents.add(name);
        Log.d(TAG, "logEvent " + name + " " + params);
    }
}
