/*
 * Sends app events to AppsFlyer through one shared instance: initAf stores a context, registers
 * the dev key read from resources and starts tracking, and each af* method builds a parameter map
 * and logs one named event. afActive uses the context stored by initAf, so initAf has to run
 * first; the other event methods take their own context.
 */
package com.jallaren.controller;

import android.content.Context;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.jallaren.tools.JallaRenRes;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JallaRenAppsFlyerCtrl {
    /**
     * Created lazily by instance() without locking, then reused for the life of the process.
     */
    public static JallaRenAppsFlyerCtrl appsFlyerCtrl;
    private Context context;

    public static JallaRenAppsFlyerCtrl instance() {
        if(appsFlyerCtrl == null) {
            appsFlyerCtrl = new JallaRenAppsFlyerCtrl();
        }
        return appsFlyerCtrl;
    }

    public void initAf(Context context) {
        this.context = context;
        // The dev key comes from the string resource named af_dev_key; all four conversion and
        // attribution callbacks have empty bodies.
        AppsFlyerLib.getInstance().init(JallaRenRes.getString(context,"af_dev_key"), new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
            }
        }, context);
        AppsFlyerLib.getInstance().start(context);
        // Turns on AppsFlyer debug logging on each initAf call, after start.
        AppsFlyerLib.getInstance().setDebugLog(true);
    }

    public void afActive() {
        HashMap<String, Object> eventValue = new HashMap<String, Object>();
        // Logs first_open with an empty parameter map, using the context saved by initAf.
        AppsFlyerLib.getInstance().logEvent(context,"first_open", eventValue);
    }

    public void afEventRegister(Context context,
                                String user_name) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("user_name", user_name);
        AppsFlyerLib.getInstance().logEvent(context,
                AFInAppEventType.COMPLETE_REGISTRATION,
                eventValue);
    }

    public void afEventLogin(Context context,
                             String user_name) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("user_name", user_name);
        AppsFlyerLib.getInstance().logEvent(context,
                AFInAppEventType.LOGIN,
                eventValue);
    }

    public void afEventCreateRole(Context context, String roleId, String roleName, String serverId, String serverName) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("roleId", roleId);
        eventValue.put("roleName", roleName);
        eventValue.put("serverId", serverId);
        eventValue.put("serverName", serverName);
        AppsFlyerLib.getInstance().logEvent(context, "create_role", eventValue);
    }

    public void afEventRoleLevelUp(Context context, String roleId, String roleName, String serverId, String serverName,
                                   String roleLevel) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("roleId", roleId);
        eventValue.put("roleName", roleName);
        eventValue.put("serverId", serverId);
        eventValue.put("serverName", serverName);
        eventValue.put("roleLevel", roleLevel);
        // parseInt throws NumberFormatException when roleLevel is not a whole number, before any
        // event is logged.
        int level = Integer.parseInt(roleLevel);
        // Every level up to 50 is logged, and above 50 only multiples of 5: level 37 logs Lv37, 53
        // logs nothing, 55 logs Lv55.
        if(level <= 50) {
            AppsFlyerLib.getInstance().logEvent(context, "Lv" + level, eventValue);
        }else {
            if(level % 5 == 0) {
                AppsFlyerLib.getInstance().logEvent(context, "Lv" + level, eventValue);
            }
        }
    }

    public void afEventPay(Context context, String price) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("price", price);
        // Price stays a string and is sent under the price, revenue and price-parameter keys, with
        // the currency fixed to USD.
        eventValue.put(AFInAppEventParameterName.CURRENCY, "USD");
        eventValue.put(AFInAppEventParameterName.REVENUE, price);
        eventValue.put(AFInAppEventParameterName.PRICE, price);
        AppsFlyerLib.getInstance().logEvent(context,
                AFInAppEventType.PURCHASE,
                eventValue);
    }

    public void afZdyEvent(Context context, JSONObject zdy_event) {
        String event_name = zdy_event.optString("event_name");
        // Only the event_name field of the JSON is read, and the event is logged with no
        // parameters.
        AppsFlyerLib.getInstance().logEvent(context, event_name, null);
    }
}
