/*
 * Shows a small banner at the top of the screen that welcomes the user by name and offers an
 * underlined link to switch account. The banner lets touches pass through to the activity below.
 * It closes itself after 3 seconds through a Timer task created in onCreate, and onStop cancels
 * that timer. Tapping the link logs out through JallaRenSDKImp, cancels the timer and task, and
 * closes the banner.
 */
package com.jallaren.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jallaren.imp.JallaRenSDKImp;
import com.jallaren.tools.JallaRenRes;

import java.util.Timer;
import java.util.TimerTask;

public class JallaRenLoginToast extends Dialog {
    private View view;
    private final Activity activity;
    private TextView jallaren_login_toast_welcome;
    private TextView jallaren_login_toast_switch;
    private String username;
    private WindowManager.LayoutParams params;
    private final Point windowSize = new Point();
    /**
     * Created in onCreate and cleared by the switch link; onStop cancels whatever timer is left.
     */
    private Timer timer;
    private TimerTask timerTask;

    public JallaRenLoginToast(Activity activity, String username) {
        super(activity, JallaRenRes.getStyleId(activity, "JallaRen_Float_Dialog"));
        this.activity = activity;
        this.username = username;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        LayoutInflater inflater = LayoutInflater.from(activity);
        view = inflater.inflate(JallaRenRes.getLayoutId(activity, "jallaren_login_toast"), null);
        setContentView(view);

        jallaren_login_toast_welcome = view.findViewById(JallaRenRes.getId(activity, "jallaren_login_toast_welcome"));
        // The welcome string resource is a format pattern, and String.format substitutes the
        // username into it.
        jallaren_login_toast_welcome.setText(String.format(JallaRenRes.getString(activity,"jallaren_login_toast_welcome"),username));//显示用户
        jallaren_login_toast_switch = view.findViewById(JallaRenRes.getId(activity, "jallaren_login_toast_switch"));
        // switchHandler returns null when the string lookup gives null, and then the link text is
        // empty.
        jallaren_login_toast_switch.setText(switchHandler());

        // LinkMovementMethod lets the ClickableSpan receive taps, and the transparent highlight
        // hides the color flash when the link is pressed.
        jallaren_login_toast_switch.setMovementMethod(LinkMovementMethod.getInstance());
        jallaren_login_toast_switch.setHighlightColor(Color.TRANSPARENT);
        this.setCancelable(false);   //是否可以点击空隙消失
        Window window = getWindow();
        // The banner window goes fullscreen, and the no-limits layout flag is cleared so the
        // window stays within the screen bounds.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        params = window.getAttributes();
        params.format = PixelFormat.RGBA_8888;
        // Not-touch-modal plus not-focusable lets touches outside the banner reach the activity
        // below, and keeps it from taking focus or keys; the fullscreen and theme flags stay.
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Anchored at the top center. With TOP gravity, params.y = 60 below moves the banner 60
        // pixels down from the top edge.
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        Display display = window.getWindowManager().getDefaultDisplay();
        windowSize.x = display.getWidth();
        windowSize.y = display.getHeight();

        params.y = 60;

        Log.d("kxd", "toast windowSize.x = "+ windowSize.x);
        Log.d("kxd", "toast windowSize.y = "+ windowSize.y);
        Log.d("kxd", "toast params.width = "+ params.width);
        Log.d("kxd", "toast params.height = "+ params.height);
        Log.d("kxd", "toast params.x = "+ params.x);
        Log.d("kxd", "toast params.y = "+ params.y);

        window.setAttributes(params);
        // 定时取消
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.d("kxd", "toast TimerTask dismiss 1");
                if (JallaRenLoginToast.this.isShowing()) {
                    Log.d("kxd", "toast TimerTask dismiss 2");
                    JallaRenLoginToast.this.dismiss();
                }
            }
        };

        timer = new Timer();
        // Each onCreate makes a new Timer; onStop cancels it when the banner closes. The isShowing
        // check skips the dismiss if the banner has already closed.
        timer.schedule(timerTask, 3000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (timer != null) {
            timer.cancel();
        }
    }

    private SpannableString switchHandler(){
        String switch_name = JallaRenRes.getString(activity, "jallaren_switch_account");
        if(switch_name == null){
            return null;
        }
        SpannableString ss = new SpannableString(switch_name);
        // The clickable span covers the whole string, from 0 to its length, and adds an underline
        // on top of the default link drawing.
        ss.setSpan(new ClickableSpan(){

            @Override
            public void onClick(View widget) {
                // 这里点击切换账号 ，直接执行 注销
                Log.d("kxd", "switch click");
                // Logout runs on every tap, before the isShowing check. The timer and task are
                // then cancelled and set to null, so the auto-close cannot fire and onStop skips
                // the null timer.
                JallaRenSDKImp.instance().logoutImp();

                if (JallaRenLoginToast.this.isShowing()) {
                    if(timer != null){
                        timer.cancel();
                        timer = null;
                    }

                    if(timerTask != null){
                        timerTask.cancel();
                        timerTask = null;
                    }

                    JallaRenLoginToast.this.dismiss();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        }, 0, switch_name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A separate span over the same range sets the link color to RGB 0, 153, 204.
        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.rgb(0, 153, 204));//文字变色
        ss.setSpan(foregroundSpan, 0, switch_name.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }
}
