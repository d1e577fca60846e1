/*
 * Shows a draggable floating button in a non-focusable dialog window over an activity, parks it
 * against the nearer side edge, and after a short idle time fades it and slides it half out of
 * view. A Timer posts tick messages to the handler, which lowers the alpha and performs the slide.
 * Any touch cancels the timer, and ACTION_UP starts it again. Dragging past a threshold adds a
 * drop target to the activity's content, and releasing over it dismisses the dialog. A still tap
 * on a revealed button opens JallaRenUserCenter with the stored access token, at most once per
 * clickInterval. onCreate must run before any touch, since it sets params and windowSize.
 */
package com.jallaren.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallaren.controller.JallaRenUserDBManager;
import com.jallaren.imp.JallaRenSDKImp;
import com.jallaren.model.JallaRenUserInfo;
import com.jallaren.tools.JallaRenRes;

import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class JallaRenFloatDialog extends Dialog {
    private View view;
    private final Activity activity;
    private ImageView floatButton;
    private RelativeLayout floatHidenArea;
    /**
     * Counts presses since the button was last slid half off-screen. The first press only slides
     * it back, and taps open the user center only from the second press on.
     */
    private int touchesSinceHide = 0;
    private final Point windowSize = new Point();
    private Timer timer;
    private int timeCount = 8;

    /**
     * Size of the drop target, set the first time it is shown and kept after it is removed.
     * checkNeedDismiss reads these, so while both are 0 no point counts as inside.
     */
    private int floatHidenArea_Width;
    private int floatHidenArea_Height;

    /**
     * The dialog window's attributes, fetched in onCreate. Because of the gravity set there, x and
     * y are pixel offsets from the top-left, and every drag step rewrites them.
     */
    private WindowManager.LayoutParams params;
    private String accessToken = "";
    private float initialTouchX;
    private float initialTouchY;
    /**
     * Gap between params.y and the view's on-screen top, measured on press and subtracted while
     * dragging so the button stays under the finger.
     */
    private int yOffset = 0;

    private final int startSide;
    private final float startHeightRatio;
    /**
     * Minimum gap in milliseconds between two openings of the user center, measured from
     * lastOpenTime.
     */
    private int clickInterval = 2500;
    private long lastOpenTime = 0;

    /**
     * startSide equal to 1 starts the button on the left edge, any other value on the right;
     * startHeightRatio is the start height as a fraction of the display height.
     */
    public JallaRenFloatDialog(final Activity activity, int startSide, float startHeightRatio) {
        super(activity, JallaRenRes.getStyleId(activity, "JallaRen_Float_Dialog"));
        this.activity = activity;
        this.startSide = startSide;
        this.startHeightRatio = startHeightRatio;
    }


    /**
     * Runs on the thread that built the dialog, so the timer's background ticks only touch views
     * here. Ticks still queued when a touch has cancelled the timer are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 0 && timer != null) {
                if (timeCount > 0) {
                    timeCount--;
                    // Alpha drops by 6/255 per tick: timeCount 19 gives 249/255, about 0.98, and
                    // timeCount 1 gives 141/255, about 0.55.
                    float alpha = (float) (255 - (20 - timeCount) * 6) / 255;
                    floatButton.setAlpha(alpha);
                    // Ticks come every 50 ms after a 1500 ms delay, so the 19th tick brings
                    // timeCount from 20 to 1, about 2.4 s after startTimer. The button then slides
                    // half its width toward the edge it is parked on.
                    if (timeCount == 1) {
                        if (params.x <= windowSize.x / 2) {
                            AnimationSet animationSet = new AnimationSet(true);
                            TranslateAnimation translateAnimation = new TranslateAnimation(0, -view.getWidth() / 2, 0, 0);
                            animationSet.setDuration(500);
                            animationSet.addAnimation(translateAnimation);
                            // fillAfter holds the view at the translated position after the 500 ms
                            // animation, leaving half of it off-screen until the next press
                            // animates it back.
                            animationSet.setFillAfter(true);
                            view.startAnimation(animationSet);
                        } else {
                            if (params.x > windowSize.x / 2) {
                                Log.d("kxd", "params.x 右" + view.getWidth());
                                AnimationSet animationSet = new AnimationSet(true);
                                TranslateAnimation translateAnimation = new TranslateAnimation(0, +view.getWidth() / 2, 0, 0);
                                animationSet.setDuration(500);
                                animationSet.addAnimation(translateAnimation);
                                animationSet.setFillAfter(true);
                                view.startAnimation(animationSet);
                            }
                        }
                        // Resetting the counter makes the next press a reveal-only touch rather
                        // than a tap that opens the user center.
                        touchesSinceHide = 0;
                        timer.cancel();
                        timer = null;
                    }
                }
            }
        }
    };

    /**
     * Replaces any running timer so that only one countdown ticks, and restarts the count at 20.
     * The task posts one message to handler every 50 ms after a 1500 ms pause.
     */
    private void startTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timeCount = 20;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.arg1 = 0;
                handler.sendMessage(message);
            }
        }, 1500, 50);
    }

    /**
     * The token is read at each opening tap, so a later call changes what the next opened user
     * center receives.
     */
    public void setAccessToken(String token) {
        this.accessToken = token;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        view = LayoutInflater.from(activity).inflate(JallaRenRes.getLayoutId(activity, "jallaren_float_dialog"), null);
        setContentView(view);
        floatButton = view.findViewById(JallaRenRes.getId(activity, "jallaren_floatButton"));

        // A bitmap supplied through the SDK instance takes priority over the bundled drawable, and
        // the unbind image below follows the same rule.
        if (JallaRenSDKImp.instance().getJallaRenNormalFloat() != null) {
            floatButton.setImageBitmap(JallaRenSDKImp.instance().getJallaRenNormalFloat());
        } else {
            floatButton.setImageResource(JallaRenRes.getDrawableId(activity, "jallaren_float_normal"));
        }
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        floatButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch event stops the fade countdown and restores full opacity. ACTION_UP
                // starts the countdown again unless the dialog is dismissed.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                floatButton.setAlpha(1);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchesSinceHide++;
                        // Only the first press since the last slide-out animates the button back,
                        // in 100 ms, from half its width off-screen on the side it is parked on.
                        if (touchesSinceHide < 2) {
                            if (params.x <= windowSize.x / 2) {
                                AnimationSet animationSet = new AnimationSet(true);
                                TranslateAnimation translateAnimation = new TranslateAnimation(-view.getWidth() / 2, 0, 0, 0);
                                animationSet.setDuration(100);
                                animationSet.addAnimation(translateAnimation);
                                animationSet.setFillAfter(true);
                                view.startAnimation(animationSet);
                            } else {
                                AnimationSet animationSet = new AnimationSet(true);
                                TranslateAnimation translateAnimation = new TranslateAnimation(+view.getWidth() / 2, 0, 0, 0);
                                animationSet.setDuration(100);
                                animationSet.addAnimation(translateAnimation);
                                animationSet.setFillAfter(true);
                                view.startAnimation(animationSet);
                            }
                        }
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        //获取初始位置
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        // For example, a window at params.y 300 whose view reads 324 on screen
                        // gives yOffset 24.
                        yOffset = Math.abs(params.y - location[1]);
                        break;
                    case MotionEvent.ACTION_UP:
                        //松开
                        hideFloatHidenArea();
                        // Snaps the window to x 0 or to the display width, whichever edge lies on
                        // the same side of the centre as the button's current x.
                        if (params.x <= windowSize.x / 2) {
                            params.x = 0;
                            getWindow().setAttributes(params);
                        } else {
                            params.x = windowSize.x;
                            getWindow().setAttributes(params);
                        }
                        // Uses the raw release point. The target view has just been removed, but
                        // its stored size still defines the area.
                        if (checkNeedDismiss((int) event.getRawX(), (int) event.getRawY())) {
                            if (isShowing()) {
                                JallaRenFloatDialog.this.dismiss();
                            }
                        } else {
                            timeCount = 20;
                            startTimer();
                            // A release within 10 px of the press on both axes counts as a tap.
                            // With the default interval of 2500, a tap 1000 ms after the last
                            // opening is only logged.
                            if (Math.abs(event.getRawX() - initialTouchX) < 10 && Math.abs(event.getRawY() - initialTouchY) < 10) {
                                //没移动
                                Log.i("kxd", "button no移动");
                                if (touchesSinceHide >= 2) {
                                    long sinceLastOpen = System.currentTimeMillis() - lastOpenTime;
                                    Log.d("kxd", "du = " + sinceLastOpen + ", firstClickTime = " + lastOpenTime);
                                    if (sinceLastOpen >= clickInterval) {
                                        lastOpenTime = System.currentTimeMillis();
                                        Log.d("kxd", "du ===== show ");
                                        Intent intent = new Intent(activity, JallaRenUserCenter.class);
                                        intent.putExtra("accessToken", accessToken);
                                        activity.startActivity(intent);
                                    } else {
                                        Log.d("kxd", "du ===== not show ");
                                    }
                                }
                            } else {
                                //移动
                                Log.i("kxd", "button已移动");
                            }
                        }
                        // Returning true consumes the release, while press and move events fall
                        // through to return false.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Moving more than 50 px from the press on either axis shows the drop
                        // target. showFloatHidenArea builds it only when none is present.
                        if (Math.abs(event.getRawX() - initialTouchX) > 50 || Math.abs(event.getRawY() - initialTouchY) > 50) {
                            //移动
                            Log.i("kxd", "button 移动 -- 1");
                            showFloatHidenArea();
                        }
                        // Centres the window on the finger: with a 100 px wide view and rawX 500,
                        // params.x becomes 450.
                        params.x = (int) event.getRawX() - view.getWidth() / 2;
                        params.y = (int) event.getRawY() - view.getHeight() / 2 - yOffset;
                        getWindow().setAttributes(params);
                    default:
                        break;
                }
                return false;

            }
        });
        setCancelable(false);
        params = getWindow().getAttributes();
        params.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE leaves key input with the activity, and FLAG_NOT_TOUCH_MODAL lets
        // touches outside this small window reach the activity beneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Top-left gravity makes params.x and params.y plain offsets from the display's top-left
        // corner, which the edge snapping and dragging rely on.
        params.gravity = Gravity.LEFT | Gravity.TOP;

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        // The display size is read once here. Edge snapping, the centre split, the start height
        // and the drop-target layout all use these values.
        windowSize.x = display.getWidth();
        windowSize.y = display.getHeight();
        Log.d("kxd", "windowSize.x = " + windowSize.x);
        Log.d("kxd", "windowSize.y = " + windowSize.y);
        if (startSide == 1) {
            params.x = 0;
        } else {
            params.x = windowSize.x;
        }
        // For example startHeightRatio 0.3 on a 1080 px tall display puts the button at y 324.
        params.y = (int) (windowSize.y * startHeightRatio);
        getWindow().setAttributes(params);
        // The first fade begins as soon as the dialog is created, before any touch.
        startTimer();
        List<JallaRenUserInfo> users = JallaRenUserDBManager.getInstance().getAllUserInfo();
        if (users != null) {
            // Sorting uses JallaRenUserInfo's own ordering. When the first entry's email equals
            // "0", the unbind image replaces the normal one.
            Collections.sort(users);
            if (users.get(0).getEmail().equals("0")) {
                if (JallaRenSDKImp.instance().getJallaRenNotBindFloat() != null) {
                    floatButton.setImageBitmap(JallaRenSDKImp.instance().getJallaRenNotBindFloat());
                } else {
                    floatButton.setImageResource(JallaRenRes.getDrawableId(activity, "jallaren_float_unbind"));
                }
            }
        }
    }

    /**
     * The left/right pair spans the middle third of the width (the same as the hide target's
     * margins), and top/bottom the band from 3 to 2 target heights above the bottom, matching the
     * target's position.
     */
    private boolean checkNeedDismiss(int x, int y) {
        Log.d("kxd", "positionX = " + x + ", positionY = " + y + ", windowSize.x = " + windowSize.x + ", windowSize.y = " + windowSize.y);
        // For a 1080 x 1920 display with a 360 x 240 target, the bounds are exclusive, so the area
        // is x 361 to 719 and y 1201 to 1439.
        int centerAreaLeft = (windowSize.x - floatHidenArea_Width) / 2;
        int centerAreaRight = centerAreaLeft + floatHidenArea_Width;
        int top = windowSize.y - floatHidenArea_Height * 3;
        int bottom = windowSize.y - floatHidenArea_Height * 2;

        return x > centerAreaLeft && x < centerAreaRight && y > top && y < bottom;
    }

    //显示隐藏按钮的区域
    private void showFloatHidenArea() {
        if (floatHidenArea == null) {
            // For a 1080 x 1920 display, the target is 360 x 240, placed at left 360 and top 1200.
            floatHidenArea_Width = (windowSize.x) / 3;
            floatHidenArea_Height = windowSize.y / 8;
            floatHidenArea = new RelativeLayout(activity);
            floatHidenArea.setGravity(Gravity.CENTER);
            floatHidenArea.setBackgroundResource(JallaRenRes.getDrawableId(activity, "jallaren_float_hide_area"));
            RelativeLayout.LayoutParams areaParams = new RelativeLayout.LayoutParams(floatHidenArea_Width, floatHidenArea_Height);
            areaParams.leftMargin = (windowSize.x - floatHidenArea_Width) / 2;
            areaParams.topMargin = windowSize.y - floatHidenArea_Height * 3;

            // The close icon is a square half the target's height, 120 px in that example. A top
            // margin of a quarter of the height centres it vertically.
            RelativeLayout.LayoutParams params_bt_close = new RelativeLayout.LayoutParams(floatHidenArea_Height / 2, floatHidenArea_Height / 2);
            params_bt_close.leftMargin = 20;
            params_bt_close.topMargin = floatHidenArea_Height / 4;
            TextView bt_close = new TextView(activity);
            bt_close.setBackgroundResource(JallaRenRes.getDrawableId(activity, "jallaren_bt_close"));
            bt_close.setLayoutParams(params_bt_close);
            floatHidenArea.addView(bt_close);

            // The label starts 20 px after the icon, at 160 px in the example, and is 190 px wide,
            // ending 10 px before the target's right edge.
            RelativeLayout.LayoutParams params_text = new RelativeLayout.LayoutParams(floatHidenArea_Width - floatHidenArea_Height / 2 - 50, floatHidenArea_Height);
            params_text.leftMargin = 20 + floatHidenArea_Height / 2 + 20;
            TextView text = new TextView(activity);
            text.setText(JallaRenRes.getString(activity, "jallaren_move_to_hide"));
            text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            text.setTextSize(13);
            text.setTextColor(Color.BLACK);
            text.setBackgroundColor(Color.TRANSPARENT);
            text.setLayoutParams(params_text);
            floatHidenArea.addView(text);

            // Adding the target to the activity's content places it in the activity's own window,
            // not in this dialog.
            activity.addContentView(floatHidenArea, areaParams);
        }
    }

    //移除隐藏按钮的区域
    private void hideFloatHidenArea() {
        // The view is set to GONE and taken out of the activity, so each drag that shows the
        // target adds a new view in place of the old one.
        if (floatHidenArea != null) {
            floatHidenArea.setVisibility(View.GONE);
            ((ViewGroup) floatHidenArea.getParent()).removeView(floatHidenArea);
            floatHidenArea = null;
        }
    }
}
