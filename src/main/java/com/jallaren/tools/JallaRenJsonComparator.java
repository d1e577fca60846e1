package com.jallaren.tools;

import java.util.Comparator;

import org.json.JSONObject;

public class JallaRenJsonComparator implements Comparator<JSONObject>{
    String dateName="";

    JallaRenJsonComparator(String name){
        dateName = name;
    }

    @Override
    public int compare(JSONObject e1, JSONObject e2) {
        String time1 = e1.optString(dateName);
        String time2 = e2.optString(dateName);

        if (time1.compareTo(time2) < 0) return -1;
        if (time1.compareTo(time2) > 0) return 1;
        return 0;
    }

}
