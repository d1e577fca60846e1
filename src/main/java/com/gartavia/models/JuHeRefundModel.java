package com.gartavia.models;

import android.app.Activity;

import com.gartavia.callback.JuHeCommonCb;
import com.gartavia.view.JuHeRefundDialog;

/**
 * Holds the refund dialog of the latest activity for reuse across its calls.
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

        // The dialog is built once per activity, with that call's callback; later calls from the
        // same activity reuse it, and a new activity gets a new dialog.
        if(refundDialog == null || refundDialog.getOwnerActivity() != act){
            refundDialog = new JuHeRefundDialog(act, commonCb);
            refundDialog.setOwnerActivity(act);
        }
        // Guards against showing the same dialog twice.
        if(!refundDialog.isShowing()){
            refundDialog.show();
        }

    }

}
