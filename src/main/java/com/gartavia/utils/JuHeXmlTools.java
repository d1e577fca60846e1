package com.gartavia.utils;

import android.content.Context;

import com.jallaren.tools.JallaRenXmlTools;

/**
 * Reads single values from XML files in the app's assets folder.
 */
public class JuHeXmlTools {

    /**
     * Text of the element named key in assets/fileName, or null when the file or key is missing.
     */
    public static String readJuHeXmlMsg(Context ctx, String fileName, String key) {
        // The result of JallaRenXmlTools is returned unchanged, null included.
        return JallaRenXmlTools.readXmlMsg(ctx, fileName, key);
    }
}
