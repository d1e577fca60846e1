/*
 * Lazily created singleton that keeps no state of its own. Each call builds and shows a new
 * pay-choice dialog.
 */
package com.jallaren.controller;

import android.app.Activity;

import com.jallaren.interfaces.JallaRenIsPayCallBack;
import com.jallaren.views.JallaRenIsPayDialog;
import com.jallaren.views.JallaRenIsPayGoogleDialog;

/**
 * Shows the pay-choice dialogs for orders whose is_web_pay is "1";
 * the choice goes to the callback unchanged.
 */
public class JallaRenIsPayCtrl {

    public static JallaRenIsPayCtrl isPayCtrl;

    public static JallaRenIsPayCtrl instance() {
        if (isPayCtrl == null) {
            isPayCtrl = new JallaRenIsPayCtrl();
        }
        return isPayCtrl;
    }

    // web订单的支付方式选择弹窗
    public void JallaRenIsPayDialog(Activity activity, JallaRenIsPayCallBack isPayCallBack) {
        JallaRenIsPayDialog dialog = new JallaRenIsPayDialog(activity, isPayCallBack);
        // Unlike showVIPInfoDialog, this method does not switch to the UI thread, so the caller
        // must already be on it.
        dialog.show();
    }

    // google订单的支付方式选择弹窗
    public void JallaRenIsPayGoogleDialog(Activity activity, JallaRenIsPayCallBack isPayCallBack) {
        JallaRenIsPayGoogleDialog dialog = new JallaRenIsPayGoogleDialog(activity, isPayCallBack);
        // A new dialog is built on each call, so two calls show two dialogs.
        dialog.show();
    }
}
