// Stand-in for the Facebook SDK's AppEventsConstants (standard event names and parameters).
package com.facebook.appevents;

public class AppEventsConstants {
    public static final String EVENT_NAME_PURCHASED = "fb_mobile_purchase";
    public static final String EVENT_PARAM_CURRENCY = "fb_currency";
}
