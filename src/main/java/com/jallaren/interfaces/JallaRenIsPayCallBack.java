package com.jallaren.interfaces;

/**
 * The choice made in the pay-choice dialogs: third-party (web) pay or Google Play pay.
 */
public interface JallaRenIsPayCallBack {

    /**
     * JallaRenIsPayCtrl passes this to both pay-choice dialogs unchanged.
     */
    void onOtherpay(String result);

    void onGooglepay(String result);
}
