/*
 * Formats a timestamp given in milliseconds since the epoch, in the default time zone, using the
 * given SimpleDateFormat pattern. When the pattern is null or empty it uses "yyyy-MM-dd HH:mm:ss".
 */
package com.jallaren.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class JallaRenTimeTool {

    public static String timeStampToDate(long timeStamp, String format){
        if (format == null || format.isEmpty()){
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = new Date(timeStamp);
        return sdf.format(date);
    }
}
