// Stand-in for the HyData analytics library: prints each call, keeps the latest values it was
// given and every reported event, and sends nothing.
package com.hydata;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class HyData {

    /**
     * One reported event: its name and properties.
     */
    public static class Event {
        public final String name;
        public final JSONObject properties;

        Event(String name, JSONObject properties) {
            this.name = name;
            this.properties = properties;
        }
    }

    public static final List<Event> events = new ArrayList<>();

    public static String appKey;
    public static String accountId;
    public static String roleId;
    public static JSONObject superProperty;
    public static JSONObject userProperty;

    public static void init(Context context, String key) {
        System.out.println("HyData.init " + key);
        appKey = key;
    }

    public static void setAccountId(String id) {
        System.out.println("HyData.setAccountId " + id);
        accountId = id;
    }

    public static void setRoleId(String id) {
        System.out.println("HyData.setRoleId " + id);
        roleId = id;
    }

    public static void setSuperProperty(JSONObject properties) {
        System.out.println("HyData.setSuperProperty " + properties);
        superProperty = properties;
    }

    public static void setUserProperty(JSONObject properties) {
        System.out.println("HyData.setUserProperty " + properties);
        userProperty = properties;
    }

    public static void event(String name, JSONObject properties) {
        System.out.println("HyData.event " + name + " " + properties);
        events.add(new Event(name, properties));
    }
}
