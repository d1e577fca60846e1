/*
 * Writes debug or error messages to logcat under Constants.SdkLogTag.
 */
package com.selmenix.sdklibrary;

import android.util.Log;

public class DiyLog {
    static public void Log(String content){
        Log.d(Constants.SdkLogTag,content);
    }
    static public void ELog(String content){
        Log.e(Constants.SdkLogTag,content);
    }
}
