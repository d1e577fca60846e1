package com.jallaren.controller;

import android.app.Activity;

import com.jallaren.interfaces.JallaRenCommonCallBack;

/**
 * @name JallaRenQuickLoginCtrl
 * @describe this is a quick login controller
 */
public class JallaRenQuickLoginCtrl {

    /**
     * One shared instance. A later startQuickLogin replaces the stored activity and callback.
     */
    public static JallaRenQuickLoginCtrl instance(){
        if(quickLoginCtrl == null){
            quickLoginCtrl = new JallaRenQuickLoginCtrl();
        }
        return quickLoginCtrl;
    }

    public static JallaRenQuickLoginCtrl quickLoginCtrl;

    private Activity activity;
    private String uname;
    private String pwd;
    private JallaRenCommonCallBack quickLoginCb;

    /**
     * @name startQuickLogin
     * @describe stores the activity and the callback for quick login
     */
    public void startQuickLogin(final Activity activity, String type, String id_token, final JallaRenCommonCallBack finish){

        this.activity = activity;
        quickLoginCb  = finish;
    }

}
