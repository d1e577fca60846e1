/*
 * Shared string keys and the log tag. The fields are static but not final, so any code can
 * reassign them.
 */
package com.selmenix.sdklibrary;

public class Constants {
    static public String SdkLogTag = "SdkLog";
    static public String MsgResiverName = "SDKMgr";
    static public String MethodKey = "method";
    static public String ResultKey = "result";
    static public String ContentKey = "content";
    static public String ExceptionKey = "exception";
}
