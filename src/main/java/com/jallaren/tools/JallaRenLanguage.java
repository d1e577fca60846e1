/*
 * Turns the string resource jallaren_language_type into a language code: "1" gives "tw", "2" gives
 * "en", "3" gives "kr", and any other value falls back to "tw".
 */
package com.jallaren.tools;

import android.app.Activity;

public class JallaRenLanguage {

    public static String getLanguage(Activity act) {
        String language = JallaRenRes.getString(act, "jallaren_language_type");
        String lang = "tw";
        if (language.equals("1")) {
            lang = "tw";
        } else {
            if (language.equals("2")) {
                lang = "en";
            } else {
                if (language.equals("3")) {
                    lang = "kr";
                }
            }
        }
        return lang;
    }
}
