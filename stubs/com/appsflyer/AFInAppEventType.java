// Stand-in for the AppsFlyer SDK's AFInAppEventType (standard in-app event names).
package com.appsflyer;

public class AFInAppEventType {
    public static final String COMPLETE_REGISTRATION = "af_complete_registration";
    public static final String LOGIN = "af_login";
    public static final String PURCHASE = "af_purchase";
}
