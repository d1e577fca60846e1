package com.gartavia.utils;

/**
 * Kinds of role data passed to doJuHeSubmitGameData.
 */
public class JuHeConstants {
    /**
     * Passed as doaction to doJuHeSubmitGameData, which forwards it unchanged.
     */
    public static String JUHE_DATA_CREATE_ROLE = "createRole";
    public static String JUHE_DATA_ROLE_LOGIN = "roleLogin";
    public static String JUHE_DATA_ROLE_LEVELUP = "roleLevelUp";
}
