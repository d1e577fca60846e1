// Stand-in for the Adjust SDK: prints each call, keeps the config it was started with and every
// tracked event, and sends nothing.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {

    public static AdjustConfig config;
    public static final List<AdjustEvent> trackedEvents = new ArrayList<>();

    /**
     * Null throws here; the real SDK logs instead.
     */
    public static void onCreate(AdjustConfig adjustConfig) {
        System.out.println("Adjust.onCreate " + adjustConfig.appToken + " " + adjustConfig.environment);
        config = adjustConfig;
    }

    public static void onResume() {
        System.out.println("Adjust.onResume");
    }

    public static void onPause() {
        System.out.println("Adjust.onPause");
    }

    public static void trackEvent(AdjustEvent event) {
        System.out.println("Adjust.trackEvent " + event);
        trackedEvents.add(event);
    }
}
