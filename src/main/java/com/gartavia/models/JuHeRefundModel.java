package com.gartavia.models;

import android.app.Activity;

import com.gartavia.callback.JuHeCommonCb;
import com.gartavia.view.JuHeRefundDialog;

/**
 * Holds a single refund dialog for reuse across calls.
 */
public class JuHeRefundModel {

    public static JuHeRefundModel refundModel;
    private JuHeRefundDialog refundDialog = null;
    public static JuHeRefundModel instance() {
        if(refundModel == null) {
            refundModel = new JuHeRefundModel();
        }
        return refundModel;
    }

    private String agreementUrl;

    public JuHeRefundModel(){

    }

    public void showRefundDialog(final Activity act, JuHeCommonCb commonCb){

        // The dialog is built once with the first activity and callback; later calls reuse that
        // same instance even when given a different activity or callback.
        if(refundDialog == null){
            refundDialog = new JuHeRefundDialog(act, commonCb);
        }
        // Guards against showing the same dialog twice.
        if(!refundDialog.isShowing()){
            refundDialog.show();
        }

    }

}
