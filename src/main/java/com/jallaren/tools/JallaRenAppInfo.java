/*
 * Reads the app's identity and configuration: package name, label, version name and version code
 * from PackageManager, plus SDK settings stored as manifest meta-data under keys that start with
 * JallaRenSDK_. The meta-data getters all follow one pattern. Each asks for ApplicationInfo with
 * GET_META_DATA, returns the value as text through String.valueOf, and returns an empty string
 * when the key is missing. When the package lookup throws, each returns its own fallback string
 * instead. isLandscape is the exception: it reads a flag from juhe_config.xml through
 * JallaRenXmlTools.
 */
package com.jallaren.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * 读取APP配置工具类
 */
public class JallaRenAppInfo {


    /*
     * bundleid
     */
    public static String getBundleId(Context context) {
        return context.getPackageName();
    }

    /*
     * 应用名称
     */
    public static String getAppName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            // Flag 0 asks for no extra data; only the label is needed.
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    /*
     * 版本名称
     */
    public static String getAppVersionName(Context context) {
        // If the lookup fails, the method returns null rather than this empty default, so callers
        // get null on failure.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return versionName;
    }

    /*
     * 版本号
     */
    public static String getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // The version code is read as an int from PackageInfo.
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        // Adding "" turns the int into decimal text, so 42 becomes "42". The catch above returns
        // null instead.
        return versionCode + "";
    }


    /**
     * 读取APP的APPID
     *
     * @param activity
     * @return
     */
    public static String getAppId(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            // GET_META_DATA is needed, because without it the metaData bundle is not filled in.
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // Manifest meta-data can hold typed values; a numeric value such as 10001 comes back
            // as an Integer, and String.valueOf turns it into "10001".
            Object id = appInfo.metaData.get("JallaRenSDK_APPID");
            if (id == null) {
                // A missing key gives "", which is different from the "appid_exception" marker
                // returned when the package lookup fails, so callers can tell the two cases apart.
                return "";
            }
            return String.valueOf(id);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // This line is reached only after NameNotFoundException has been caught.
        return "appid_exception";
    }

    /**
     * 读取APP的APPKEY
     *
     * @param activity
     * @return
     */
    public static String getAppKey(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // Same lookup as getAppId, but for the app key, with its own failure marker.
            Object id = appInfo.metaData.get("JallaRenSDK_APPKEY");
            if (id == null) {
                return "";
            }
            return String.valueOf(id);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "appkey_exception";
    }

    /**
     * 读取APP的APPSECRET
     *
     * @param activity
     * @return
     */
    public static String getAppSecret(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // Same lookup again, for the secret, with its own failure marker.
            Object id = appInfo.metaData.get("JallaRenSDK_APPSECRET");
            if (id == null) {
                return "";
            }
            return String.valueOf(id);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "appsecret_exception";
    }

    /**
     * 读取APP的渠道号
     *
     * @param activity
     * @return
     */
    public static String getAppChannel(Context activity) {
        // This getter accepts any Context, not only an Activity, so it can run before an activity
        // exists.
        String packageName = activity.getPackageName();
        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Object id = appInfo.metaData.get("JallaRenSDK_CHANNEL");
            if (id == null) {
                return "";
            }
            return String.valueOf(id);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // On lookup failure it returns the plain value "default" rather than an exception marker,
        // so callers cannot tell a failure from a real channel of that name.
        return "default";
    }

    public static boolean isLandscape(Context act){
        String landscape = JallaRenXmlTools.readXmlMsg(act, "juhe_config.xml", "JuHe_Landscape");
        // Only the exact, case-sensitive text "true" turns landscape on; "TRUE" or "1" give false.
        boolean isLandscape = landscape.equals("true");
        Log.d("hylog","isLandscape = " + isLandscape);
        return isLandscape;
    }


    /**
     * 读取APP的SERVER_URL
     *
     * @param activity
     * @return
     */
    public static String getServerUrl(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // The server, user-centre and XY URL getters all share the "url_exception" failure
            // marker.
            Object url = appInfo.metaData.get("JallaRenSDK_SERVER_URL");
            if (url == null) {
                return "";
            }
            return String.valueOf(url);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "url_exception";
    }

    /**
     * 读取APP的USERCENTER_URL
     *
     * @param activity
     * @return
     */
    public static String getUsercenterUrl(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // The user-centre URL is read from its own meta-data key.
            Object url = appInfo.metaData.get("JallaRenSDK_USERCENTER_URL");
            if (url == null) {
                return "";
            }
            return String.valueOf(url);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "url_exception";
    }


    /**
     * 读取APP的XY_URL
     *
     * @param activity
     * @return
     */
    public static String getXYUrl(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // The XY URL is read from its own meta-data key.
            Object url = appInfo.metaData.get("JallaRenSDK_XY_URL");
            if (url == null) {
                return "";
            }
            return String.valueOf(url);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "url_exception";
    }
}
