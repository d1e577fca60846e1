/*
 * Logs the same set of game events to Facebook App Events through one shared AppEventsLogger.
 * initFbEventSDK creates the logger and must run before any fbEvent method, since each of them
 * calls the logger directly.
 */
package com.jallaren.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import org.json.JSONObject;

public class JallaRenFbEventCtrl {
    public static JallaRenFbEventCtrl fbEventCtrl;
    /**
     * Null until initFbEventSDK runs.
     */
    private AppEventsLogger logger;

    public static JallaRenFbEventCtrl instance() {
        if(fbEventCtrl == null) {
            fbEventCtrl = new JallaRenFbEventCtrl();
        }
        return fbEventCtrl;
    }

    public void initFbEventSDK(Activity ac) {
        logger = AppEventsLogger.newLogger(ac);
    }

    public void fbEventRegister(Context context, String user_name) {
        Bundle eventParams = new Bundle();
        eventParams.putString("user_name", user_name);
        // The event names sign_up and event_login are plain strings, not the App Events standard
        // constants used for the purchase event.
        logger.logEvent("sign_up", eventParams);
    }

    public void fbEventLogin(Context context, String user_name) {
        Bundle eventParams = new Bundle();
        eventParams.putString("user_name", user_name);
        logger.logEvent("event_login", eventParams);
    }

    public void fbEventCreateRole(Context context, String roleId, String roleName, String serverId, String serverName) {
        Bundle eventParams = new Bundle();
        eventParams.putString("roleId", roleId);
        eventParams.putString("roleName", roleName);
        eventParams.putString("serverId", serverId);
        eventParams.putString("serverName", serverName);
        logger.logEvent("create_role", eventParams);
    }

    public void fbEventRoleLevelUp(Context context, String roleId, String roleName, String serverId, String serverName,
                                   String roleLevel) {
        Bundle eventParams = new Bundle();
        eventParams.putString("roleId", roleId);
        eventParams.putString("roleName", roleName);
        eventParams.putString("serverId", serverId);
        eventParams.putString("serverName", serverName);
        eventParams.putString("roleLevel", roleLevel);
        // parseInt throws NumberFormatException for a non-numeric level; levels up to 50 each log
        // Lv<n>, above 50 only multiples of 5, so 60 logs Lv60 and 61 logs nothing.
        int level = Integer.parseInt(roleLevel);
        if(level <= 50) {
            logger.logEvent("Lv" + level, eventParams);
        }else {
            if(level % 5 == 0) {
                logger.logEvent("Lv" + level, eventParams);
            }
        }
    }

    public void fbEventPay(Context context, String price) {
        Bundle eventParams = new Bundle();
        eventParams.putString("price", price);
        eventParams.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "USD");
        // Price is parsed to a double and passed as the purchase value, so a non-numeric price
        // throws NumberFormatException before logging; the bundle keeps the original string and
        // USD.
        logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, Double.parseDouble(price), eventParams);
    }

    public void fbZdyEvent(Context context, JSONObject zdy_event) {
        String event_name = zdy_event.optString("event_name");
        // Logs only the name from event_name, with no value or parameters.
        logger.logEvent(event_name);
    }
}
