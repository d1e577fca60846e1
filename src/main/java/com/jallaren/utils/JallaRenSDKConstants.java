/*
 * Holds SDK-wide settings: the server and user-center URLs, request codes that route permission
 * and activity results, and result-type strings. instance() hands out one shared object, and
 * initUrl on it fills the URL fields. Code that reads the URLs sees empty strings until initUrl
 * has run.
 */
package com.jallaren.utils;

import android.app.Activity;

import com.jallaren.tools.JallaRenAppInfo;

public class JallaRenSDKConstants {

    /**
     * Static and mutable: empty at start, then overwritten on each initUrl call.
     */
    public static String JallaRenSDK_SERVER_URL = "";
    public static String JallaRenSDK_USERCENTER_URL = "";

    /**
     * Permission request codes, one per login route, numbered 30 to 36.
     */
    public static final int JallaRenSDK_PERMISSION_REQUEST_CODE_DEFAULTLOGIN_VIEW = 33;
    public static final int JallaRenSDK_PERMISSION_REQUEST_CODE_REGISTER_VIEW = 32;
    public static final int JallaRenSDK_PERMISSION_REQUEST_CODE_FB = 30;
    public static final int JallaRenSDK_PERMISSION_REQUEST_CODE_GOOGLE = 31;


    public static final int JallaRenSDK_PERMISSION_REQUEST_CODE_HuaWei = 34;
    public static final int JallaRenSDK_PERMISSION_REQUEST_CODE_Naver = 35;
    public static final int JallaRenSDK_PERMISSION_REQUEST_CODE_Tiktok = 36;

    //google 登录用到的requestCode
    public static final int JallaRenSDK_GOOGLE_LOGIN_REQUEST_CODE = 51;
    //google 登录(用户中心内)用到的requestCode
    public static final int JallaRenSDK_GOOGLE_LOGIN_IN_USERCENTER_REQUEST_CODE = 52;

    //google 登录(华为google登录)用到的requestCode
    public static final int JallaRenSDK_HUAWEI_GOOGLE_LOGIN_REQUEST_CODE = 53;

    /**
     * The login view compares onActivityResult's requestCode against this value to hand results to
     * the Facebook controller.
     */
    public static final int JallaRenSDK_FB_LOGIN_REQUEST_CODE = 64206;
    public static final int JallaRenSDK_FB_SHARE_REQUEST_CODE = 42;

    public static final String JallaRenSDK_RESULT_TYPE_CHANGEPWD = "CHANGEPWD";
    public static final String JallaRenSDK_RESULT_TYPE_REGISTER = "REGISTER";

    public static JallaRenSDKConstants sdkConstants;
    /**
     * Holds the Activity passed to the most recent initUrl call.
     */
    private static Activity activity;

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static JallaRenSDKConstants instance() {
        if (sdkConstants == null) {
            sdkConstants = new JallaRenSDKConstants();
        }
        return sdkConstants;
    }

    /**
     * Reads both URLs from app info for the given activity and overwrites the static fields, so
     * all readers see the new values.
     */
    public void initUrl(Activity ac){
        activity = ac;
        JallaRenSDK_SERVER_URL = JallaRenAppInfo.getServerUrl(activity);
        JallaRenSDK_USERCENTER_URL = JallaRenAppInfo.getUsercenterUrl(activity);
    }
}
