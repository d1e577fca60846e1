/*
 * Starts Adjust attribution tracking from juhe_config.xml and sends named events, with or without
 * revenue. appOnCreate must run first with the Application. It reads and keeps the app token,
 * picks the environment, calls Adjust.onCreate and registers callbacks that pass each activity
 * resume and pause to Adjust. The event methods check that same stored token and do nothing while
 * it is unset or a placeholder value.
 */
package com.gartavia.models;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.gartavia.utils.JuHeXmlTools;

public class JuHeAdjustCtrl {
	/**
	 * Shared instance, created lazily by instance(). The constructor is public too, and a directly
	 * built instance keeps its own token, so only an instance that ran appOnCreate sends events.
	 */
	public static JuHeAdjustCtrl adjustCtrl;

    private String adjustAppToken;
    private Activity activity;

    public static JuHeAdjustCtrl instance() {
        if(adjustCtrl == null) {
        	adjustCtrl = new JuHeAdjustCtrl();
        }
        return adjustCtrl;
    }

    public JuHeAdjustCtrl(){
    }

    public void appOnCreate(Application ctx){

        adjustAppToken = JuHeXmlTools.readJuHeXmlMsg(ctx, "juhe_config.xml", "Adjust_AppToken");

        // Null, empty, "null" and "0" all count as no token, so Adjust stays uninitialized and no
        // callbacks are registered.
        if(adjustAppToken == null || adjustAppToken.equals("") || adjustAppToken.equals("null") || adjustAppToken.equals("0")) {
            return;
        }

        Log.d("kxd", "adjust start init");

        String environment = AdjustConfig.ENVIRONMENT_SANDBOX;

        String environmentSetting =
                JuHeXmlTools.readJuHeXmlMsg(ctx, "juhe_config.xml", "Adjust_ENVIRONMENT");

        // An absent environment key reads as null and keeps the sandbox.
        if("1".equals(environmentSetting)){
            // Only the exact string "1" selects production; "0", "true" or " 1" keep the sandbox.
            environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        }

        AdjustConfig config = new AdjustConfig(ctx, adjustAppToken, environment);
        config.setLogLevel(LogLevel.WARN);
        Adjust.onCreate(config);
        // Adjust needs resume and pause signals to track sessions; from here on these arrive for
        // every activity of the app.
        ctx.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

    }

    public void initAdjust(Activity act){

        // Runs before the checks, so the activity is kept whatever the token holds.
        activity = act;

        if(adjustAppToken == null || adjustAppToken.equals("") || adjustAppToken.equals("null")) {
            return;
        }

        if(adjustAppToken.equals("0")){
            return;
        }

    }

    /**
     * Only resume and pause reach Adjust; the other lifecycle events are ignored.
     */
    private final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        public void onActivityDestroyed(Activity activity) {
        }

        public void onActivityCreated(Activity activity, Bundle bundle) {
        }
    }

    public void pushPayAdjustEvent(Context context, String eventName, String revenue, String currency){
        // Same unset-token guard as appOnCreate, so events are dropped silently until a real token
        // has been read.
        if(adjustAppToken == null || adjustAppToken.equals("") || adjustAppToken.equals("null")) {
            return;
        }

        if(adjustAppToken.equals("0")){
            return;
        }

        AdjustEvent event = new AdjustEvent(eventName);
        // revenue must parse as a double: "4.99" with currency "USD" records 4.99 USD. A
        // non-numeric string throws NumberFormatException and null throws NullPointerException,
        // both before trackEvent, so no event is sent.
        event.setRevenue(Double.parseDouble(revenue), currency);
        Adjust.trackEvent(event);
    }

    public void pushAdjustEvent(Context context, String eventName){
        if(adjustAppToken == null || adjustAppToken.equals("") || adjustAppToken.equals("null")) {
            return;
        }

        if(adjustAppToken.equals("0")){
            return;
        }

        AdjustEvent event = new AdjustEvent(eventName);
        Adjust.trackEvent(event);
    }
}
