package com.gartavia.view;

import android.app.Activity;
import android.content.DialogInterface;

import com.gartavia.callback.JuHeCommonCb;
import com.gartavia.tools.JuHeAppInfo;

/**
 * The refund dialog shown by JuHeRefundModel: the refund web page of the JuHe server
 * (juhe_config.xml JuHe_SERVER_URL) in JuHeRefundWebViewDialog. The page is closed only by its
 * close button, and each close is reported to the callback.
 */
public class JuHeRefundDialog extends JuHeRefundWebViewDialog {

    public JuHeRefundDialog(Activity act, final JuHeCommonCb commonCb) {
        super(act, JuHeAppInfo.instance().getJuHeServerUrl(act));
        // Every dismiss is reported as onJuHeSuccess("close"); this dialog never calls onJuHeFail.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                commonCb.onJuHeSuccess("close");
            }
        });
    }
}
