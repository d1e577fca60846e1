/*
 * Shows a loading dialog that the user cannot cancel, with a caller-supplied message and an image
 * running a loading animation. The caller must dismiss it.
 */
package com.jallaren.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenRes;

public class JallaRenLoadingDialog extends Dialog {

    private int secondTouchOnFloatView;
    private View view;
    private Activity activity;
    private Point windowSize;
    private String showMsg;
    private WindowManager.LayoutParams params;
    private ImageView floatButton;

    public JallaRenLoadingDialog(Activity activity, String msg) {
        // The passed activity is used only here, to resolve the style by name. Inflation and
        // resources later come from JallaRenStatus's current activity, or from its main activity
        // when none is current.
        super(activity, activity.getResources().getIdentifier("JallaRen_Loading_Dialog", "style", activity.getPackageName()));
        this.windowSize = new Point();
        this.secondTouchOnFloatView = 0;

        if(JallaRenStatus.instance().currentActivity != null){
            this.activity = JallaRenStatus.instance().currentActivity;
        }else{
            this.activity = JallaRenStatus.instance().mainActivity;
        }

        this.showMsg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        LayoutInflater inflater = LayoutInflater.from(activity);
        view = inflater.inflate(JallaRenRes.getLayoutId(activity, "jallaren_loading_dialog"), null);
        TextView loading_msg_tv = view.findViewById(JallaRenRes.getId(activity, "jallaren_loading_msg_tv"));
        // The message comes straight from the constructor argument.
        loading_msg_tv.setText(showMsg);

        //加载动画
        ImageView loading_img = view.findViewById(JallaRenRes.getId(activity, "jallaren_loading_iv"));

        Animation operatingAnim = AnimationUtils.loadAnimation(activity, JallaRenRes.getAnim(activity, "jallaren_anim_loading"));
        // A linear interpolator keeps the animation running at a constant speed.
        operatingAnim.setInterpolator(new LinearInterpolator());
        loading_img.startAnimation(operatingAnim);

        setContentView(view);
        // The back key does not close it, so only an explicit dismiss removes it.
        this.setCancelable(false);   //是否可以点击空隙消失
    }

}
