/*
 * Holds one shared, mutable record of SDK session state: the host activities, the current server
 * and role, order and payment details, SDK account fields, analytics JSON payloads and several
 * feature flags. instance() builds the object on its first call and hands back that same object on
 * every later call, so any code that reads or writes these public fields through it works on one
 * copy. The fields have no setters or checks, so each value is whatever the last writer stored.
 */
package com.jallaren.model;

import android.app.Activity;

import com.jallaren.interfaces.JallaRenCallBack;

import org.json.JSONObject;

public class JallaRenStatus
{
    /**
     * Backing field for instance(); it stays null until the first call and is never reset here.
     */
    private static JallaRenStatus gameData;

    public static JallaRenStatus instance()
    {
        // The object is created lazily, on first use, rather than when the class loads.
        if (gameData == null)
        {
            gameData = new JallaRenStatus();
        }
        return gameData;
    }
    public Activity mainActivity;
    public Activity currentActivity;

    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String roleCreateTime;
    public String roleVip;
    public String rolePower;

    public String orderCurrency;
    public String totalPayTimes;
    public String totalPayAmount;
    public String lastPayTime;
    /**
     * Unlike most of the fields, which start as null, the boolean flags start as false.
     */
    public boolean firstPay = false;
    public String firstPayTime;
    public String orderId;
    public String amount;
    public String productId;
    public String payTime;
    public String payType;
    public String is_web_pay;

    public String sdkUserId;
    public String sdkUserName;
    public String sdkUserRegType;
    public String sdkUserRegTime;
    public String sdkUserLoginType;
    public String sdkUserLoginTime;
    public String sdkAppId;

    public boolean isRegister = false;
    public boolean is_exit;
    public boolean is_repayment = false;

    public boolean isOpenNotice = false;

    public JSONObject publicData;
    public JSONObject userData;
    public String ratio;

    public String pushToken;
    public boolean isBindTiktok = false;

    public boolean isOpenPicCodeAuth = false;
    public boolean isOpenEmailCodeAuth = false;

    public JallaRenCallBack checkRefundFinish;
    public boolean isRefund = false;
}
