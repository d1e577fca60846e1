/*
 * Orders JSONObjects by the string value under one key, using plain string comparison, so "10"
 * sorts before "9". optString gives "" for a missing key, so objects without the key sort first.
 */
package com.jallaren.tools;

import java.util.Comparator;

import org.json.JSONObject;

public class JallaRenJsonComparator implements Comparator<JSONObject>{
    String sortKey="";

    JallaRenJsonComparator(String sortKey){
        this.sortKey = sortKey;
    }

    @Override
    public int compare(JSONObject e1, JSONObject e2) {
        String value1 = e1.optString(sortKey);
        String value2 = e2.optString(sortKey);

        if (value1.compareTo(value2) < 0) return -1;
        if (value1.compareTo(value2) > 0) return 1;
        return 0;
    }

}
