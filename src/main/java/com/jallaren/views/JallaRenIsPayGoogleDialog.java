/*
 * Shows a full-screen dialog offering a choice between Google Play and another payment route.
 * Tapping the Google Play image calls onGooglepay with "google", the other-payment button calls
 * onOtherpay with "other", and each then dismisses. The close button only dismisses. The ratio
 * label shows the resource text plus the ratio from JallaRenStatus, and is hidden when that ratio
 * equals "0".
 */
package com.jallaren.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.jallaren.interfaces.JallaRenIsPayCallBack;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenRes;

public class JallaRenIsPayGoogleDialog extends Dialog {
    private View view;
    private ImageView jallaren_googelplay;
    private Button jallaren_otherpay_google, jallaren_ratio_google;
    private Button jallaren_ispay_google_bt_close;
    private final JallaRenIsPayCallBack ispayCallBack;
    private Activity activity;

    public JallaRenIsPayGoogleDialog(final Activity activity, JallaRenIsPayCallBack ispayCallBack) {
        super(activity, JallaRenRes.getStyleId(activity, "JallaRen_Float_Dialog"));
        this.activity = activity;
        this.ispayCallBack = ispayCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        view = LayoutInflater.from(activity).inflate(JallaRenRes.getLayoutId(activity, "jallaren_iswebpay_google_view"), null);
        setContentView(view);
        jallaren_ispay_google_bt_close = view.findViewById(JallaRenRes.getId(activity, "jallaren_ispay_google_bt_close"));
        jallaren_otherpay_google = view.findViewById(JallaRenRes.getId(activity, "jallaren_otherpay_google"));
        jallaren_googelplay = view.findViewById(JallaRenRes.getId(activity, "jallaren_googelplay"));
        jallaren_ratio_google = view.findViewById(JallaRenRes.getId(activity, "jallaren_ratio_google"));
        // The resource string and the ratio are joined with nothing in between.
        jallaren_ratio_google.setText(JallaRenRes.getString(activity, "jallaren_ispay_overcharge") + JallaRenStatus.instance().ratio);
        if (JallaRenStatus.instance().ratio.equals("0")) {
            jallaren_ratio_google.setVisibility(View.GONE);
        }
        jallaren_ispay_google_bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JallaRenIsPayGoogleDialog.this.dismiss();
            }
        });
        jallaren_otherpay_google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each choice notifies the callback first and dismisses afterwards, so the
                // callback runs while the dialog is still showing.
                ispayCallBack.onOtherpay("other");
                JallaRenIsPayGoogleDialog.this.dismiss();
            }
        });
        jallaren_googelplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ispayCallBack.onGooglepay("google");
                JallaRenIsPayGoogleDialog.this.dismiss();
            }
        });
        // Touches outside the dialog do not close it, so only the three controls or the back key
        // end it.
        setCanceledOnTouchOutside(false);
    }
}
