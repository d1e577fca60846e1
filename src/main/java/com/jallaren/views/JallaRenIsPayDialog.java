/*
 * Shows a full-screen dialog offering another payment route, with a label showing the ratio held
 * by JallaRenStatus. The close button only dismisses. The other-payment button calls onOtherpay
 * with "other" and then dismisses. The ratio label is hidden when the ratio string equals "0".
 */
package com.jallaren.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.jallaren.interfaces.JallaRenIsPayCallBack;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenRes;

public class JallaRenIsPayDialog extends Dialog {
    private View view;
    private Button jallaren_otherpay;
    private Button jallaren_ispay_bt_close, jallaren_ratio;
    private final JallaRenIsPayCallBack ispayCallBack;
    private Activity activity;

    public JallaRenIsPayDialog(final Activity activity, JallaRenIsPayCallBack ispayCallBack) {
        super(activity, JallaRenRes.getStyleId(activity, "JallaRen_Float_Dialog"));
        this.activity = activity;
        this.ispayCallBack = ispayCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        view = LayoutInflater.from(activity).inflate(JallaRenRes.getLayoutId(activity, "jallaren_iswebpay_view"), null);
        setContentView(view);
        jallaren_ispay_bt_close = view.findViewById(JallaRenRes.getId(activity, "jallaren_ispay_bt_close"));
        jallaren_otherpay = view.findViewById(JallaRenRes.getId(activity, "jallaren_otherpay"));
        jallaren_ratio = view.findViewById(JallaRenRes.getId(activity, "jallaren_ratio"));
        // The label text is the resource string followed directly by the ratio string, with
        // nothing in between.
        jallaren_ratio.setText(JallaRenRes.getString(activity, "jallaren_ispay_overcharge") + JallaRenStatus.instance().ratio);
        if (JallaRenStatus.instance().ratio.equals("0")) {
            jallaren_ratio.setVisibility(View.GONE);
        }
        jallaren_ispay_bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JallaRenIsPayDialog.this.dismiss();
            }
        });
        jallaren_otherpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so it runs while the dialog is still showing.
                ispayCallBack.onOtherpay("other");
                JallaRenIsPayDialog.this.dismiss();
            }
        });
        // Touches outside the dialog do not close it. The back key still cancels it under Dialog's
        // default cancelable setting.
        setCanceledOnTouchOutside(false);
    }
}
