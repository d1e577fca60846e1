package com.jallaren.model;

/**
 * One login-type button of the login views: type ("google", "fb", "quick", "huawei", "naver",
 * "tiktok"), label and drawable resource id.
 */
public class JallaRenLoginTypeItem {

    public String type;
    public String name;
    public int drawable_id;
}
