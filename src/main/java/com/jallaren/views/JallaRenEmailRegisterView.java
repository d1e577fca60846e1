/*
 * Runs an email sign-up screen with four text fields, a send-code link with a 60-second countdown,
 * an optional picture captcha and a clickable terms line. Button handlers pass field values to the
 * login controller singleton and respond through its callbacks. The send-code click starts a Timer
 * whose task posts ticks to a Handler that redraws the countdown on the main thread. After a
 * successful registration the account picture is saved if storage permission is held; otherwise
 * permission is requested and the same finish path runs from the permission result. Each exit
 * cancels the timer and returns a result intent to the caller.
 */
package com.jallaren.views;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jallaren.controller.JallaRenLoginController;
import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.interfaces.JallaRenOnItemClickListener;
import com.jallaren.interfaces.JallaRenRegisterCallBack;
import com.jallaren.interfaces.JallaRenStrCallBack;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenAppInfo;
import com.jallaren.tools.JallaRenPicTool;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.tools.JallaRenToast;
import com.jallaren.tools.JallaRenUtils;
import com.jallaren.utils.JallaRenSDKConstants;
import com.jallaren.views.zdy.JallaRenEditText;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class JallaRenEmailRegisterView extends JallaRenBaseActivity {


    /**
     * Set to this activity in onCreate and used as the context for every callback, toast and
     * dialog.
     */
    private Activity activity;
    private JallaRenEditText jallaren_email_register_view_et_user;
    private JallaRenEditText jallaren_email_register_view_et_code;
    private JallaRenEditText jallaren_email_register_view_et_pwd1;
    private JallaRenEditText jallaren_email_register_view_et_pwd2;
    private Button jallaren_email_register_view_back;
    private Button jallaren_email_register_view_close;
    private Button jallaren_email_register_view_bt_register;
    private CheckBox jallaren_email_register_checkbox;
    private TextView jallaren_email_register_agree_text;
    private TextView jallaren_email_register_tv_send_code;

    private RelativeLayout jallaren_email_register_view_rl_piccode;
    private JallaRenEditText jallaren_email_register_view_et_piccode;
    private ImageView jallaren_email_register_view_piccode_iv;
    private ImageView jallaren_email_register_view_refresh_iv;

    /**
     * The timer and timerTask are created together by startTimer and cleared together by
     * destoryTimer. The handler ignores ticks while either one is null.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Milliseconds left on the countdown, shared between the timer thread and the handler. The
     * timer task lowers it by 1000 per tick and resets it to MAX_TIME on the tick after it has
     * reached 0.
     */
    private int curTime = 60 * 1000;
    private int MAX_TIME = 60 * 1000;

    // Updates the send-code countdown label; re-enables the button when it reaches zero
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // This local copy shadows the field. It holds the value the timer task posted,
                // while the field is set explicitly just below.
                int curTime = (int) msg.obj;
                // Ticks still queued after destoryTimer nulled the fields are dropped here, so a
                // closed screen's label is not redrawn.
                if (timer != null && timerTask != null) {
                    // Starting from 60000, the sixtieth tick posts 0. That ends the countdown,
                    // stops the timer and restores the clickable "send code" label.
                    if(curTime <= 0){
                        timer.cancel();
                        JallaRenEmailRegisterView.this.curTime = 0;
                        jallaren_email_register_tv_send_code.setEnabled(true);
                        jallaren_email_register_tv_send_code.setText(JallaRenRes.getString(activity,"jallaren_send_code"));
                    }else{
                        // Converts milliseconds to whole seconds for the format string, so a
                        // posted 59000 is shown as 59.
                        jallaren_email_register_tv_send_code.setText(String.format(JallaRenRes.getString(activity,"jallaren_second_count"),curTime/1000));
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(JallaRenRes.getLayoutId(this, "jallaren_email_register_view"));
        activity = JallaRenEmailRegisterView.this;
        // Records this screen as the SDK's current activity in the shared status singleton.
        JallaRenStatus.instance().currentActivity = activity;

        jallaren_email_register_view_et_user = findViewById(JallaRenRes.getId(this, "jallaren_email_register_view_et_user"));
        jallaren_email_register_view_et_code = findViewById(JallaRenRes.getId(this, "jallaren_email_register_view_et_code"));
        jallaren_email_register_view_et_pwd1 = findViewById(JallaRenRes.getId(this, "jallaren_email_register_view_et_pwd1"));
        jallaren_email_register_view_et_pwd2 = findViewById(JallaRenRes.getId(this, "jallaren_email_register_view_et_pwd2"));

        jallaren_email_register_tv_send_code = findViewById(JallaRenRes.getId(this, "jallaren_email_register_tv_send_code"));
        jallaren_email_register_tv_send_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("kxd","send code click");
                // An empty email field stops the request before the button is disabled or the
                // countdown starts.
                if(jallaren_email_register_view_et_user.getText().toString().length() == 0){
                    JallaRenToast.showMsg(activity,JallaRenRes.getString(activity,"jallaren_no_email"));
                    return;
                }

                // The link stays disabled until the handler sees the countdown reach zero, which
                // blocks repeat sends during the 60 seconds.
                jallaren_email_register_tv_send_code.setEnabled(false);
                // Cancels any earlier timer first so two tasks never lower curTime at the same
                // time.
                destoryTimer();
                startTimer();
                // The countdown starts before the request returns and keeps running even if the
                // request fails. On failure only the server's message is shown.
                JallaRenLoginController.instance().sendEmailRegisterCodeCtrl(activity, jallaren_email_register_view_et_user.getText().toString(), "3", new JallaRenStrCallBack() {
                    @Override
                    public void onSuccess(String msg) {
                        JallaRenToast.showMsg(activity,JallaRenRes.getString(activity,"jallaren_code_email_tips"));
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMsg, String errorExt) {
                        JallaRenToast.showMsg(activity,errorMsg);
                    }
                });

            }
        });


        // The back and close buttons behave the same way. Each stops the countdown and finishes
        // with RESULT_FIRST_USER, carrying only the register type and no credentials.
        jallaren_email_register_view_back = findViewById(JallaRenRes.getId(this, "jallaren_email_register_view_back"));
        jallaren_email_register_view_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                destoryTimer();

                Intent intent = new Intent();
                intent.putExtra("type", JallaRenSDKConstants.JallaRenSDK_RESULT_TYPE_REGISTER);
                setResult(Activity.RESULT_FIRST_USER, intent);
                finish();
            }
        });

        jallaren_email_register_view_close = findViewById(JallaRenRes.getId(this, "jallaren_email_register_view_close"));
        jallaren_email_register_view_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destoryTimer();

                Intent intent = new Intent();
                intent.putExtra("type", JallaRenSDKConstants.JallaRenSDK_RESULT_TYPE_REGISTER);
                setResult(Activity.RESULT_FIRST_USER, intent);
                finish();
            }
        });

        jallaren_email_register_view_bt_register = findViewById(JallaRenRes.getId(this, "jallaren_email_register_view_bt_register"));
        jallaren_email_register_view_bt_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email, code and captcha are trimmed but both passwords are sent as typed.
                // The checkbox and captcha views are assigned later in onCreate, which is fine
                // because they are read only when the button is clicked.
                JallaRenLoginController.instance().startEmailRegisterCtrl(activity, jallaren_email_register_view_et_user.getText().toString().trim()
                        , jallaren_email_register_view_et_code.getText().toString().trim()
                        , jallaren_email_register_view_et_pwd1.getText().toString()
                        , jallaren_email_register_view_et_pwd2.getText().toString(), jallaren_email_register_view_et_piccode.getText().toString().trim(), jallaren_email_register_checkbox.isChecked(), new JallaRenRegisterCallBack() {
                            @Override
                            public void onSuccess(JSONObject json) {

                                // The success callback may arrive off the main thread. The
                                // permission check, dialog and activity finish are therefore
                                // posted to the UI thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String[] save_permissions = JallaRenUtils.getStoragePermisssion( activity);

                                        // Only the first entry of the storage permission array is
                                        // checked, but the whole array is requested.
                                        if (ContextCompat.checkSelfPermission(activity, save_permissions[0])
                                                != PackageManager.PERMISSION_GRANTED) {
                                            // When permission is missing, the tips dialog runs
                                            // first and its click triggers the system request. The
                                            // save-and-finish step then continues in
                                            // onRequestPermissionsResult under the same request
                                            // code.
                                            JallaRenUtils.showStorageTips(activity, new JallaRenOnItemClickListener() {
                                                @Override
                                                public void onClicked(int which) {
                                                    ActivityCompat.requestPermissions(activity,
                                                            save_permissions,
                                                            JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_REGISTER_VIEW);
                                                }
                                            });


                                        } else {
                                            // Saves a picture of the view found by the given
                                            // layout name, titled with the register string, then
                                            // confirms with a toast built from two resource
                                            // strings.
                                            JallaRenPicTool.saveAccountPic(activity,JallaRenRes.getString(activity,"jallaren_register"),"jallaren_email_register_cl");
                                            JallaRenToast.showMsg(getApplicationContext(),JallaRenRes.getString(activity,"jallaren_register")+JallaRenRes.getString(activity,"jallaren_pic_save_success"));


                                            destoryTimer();

                                            Intent intent = new Intent();
                                            intent.putExtra("type", JallaRenSDKConstants.JallaRenSDK_RESULT_TYPE_REGISTER);
                                            intent.putExtra("username", jallaren_email_register_view_et_user.getText().toString().trim());
                                            intent.putExtra("password", jallaren_email_register_view_et_pwd1.getText().toString());
                                            // Result code 2 marks a finished registration. The
                                            // caller receives the trimmed email as username and
                                            // the first password field as typed.
                                            activity.setResult(2, intent);
                                            activity.finish();
                                        }
                                    }
                                });

                            }

                            @Override
                            public void onFailed(String errorCode, String errorMsg, String errorExt) {
                                JallaRenToast.showMsg(activity,errorMsg);
                            }
                        });


            }
        });

        jallaren_email_register_checkbox = findViewById(JallaRenRes.getId(this, "jallaren_email_register_checkbox"));

        jallaren_email_register_agree_text = findViewById(JallaRenRes.getId(this, "jallaren_email_register_agree_text"));
        jallaren_email_register_agree_text.setText(privacyContentHandler());
        jallaren_email_register_agree_text.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps LinkMovementMethod from tinting the link text's background
        // when it is pressed.
        jallaren_email_register_agree_text.setHighlightColor(Color.TRANSPARENT);

        jallaren_email_register_view_rl_piccode = findViewById(JallaRenRes.getId(this, "jallaren_email_register_view_rl_piccode"));
        jallaren_email_register_view_et_piccode = findViewById(JallaRenRes.getId(this, "jallaren_email_register_view_et_piccode"));

        jallaren_email_register_view_piccode_iv = findViewById(JallaRenRes.getId(this, "jallaren_email_register_view_piccode_iv"));
        jallaren_email_register_view_refresh_iv = findViewById(JallaRenRes.getId(this, "jallaren_email_register_view_refresh_iv"));
        jallaren_email_register_view_refresh_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPicCode();
            }
        });

        // When the captcha flag is off, the whole captcha row is hidden and no image is fetched.
        // The register click then reads the empty captcha field.
        if (!JallaRenStatus.instance().isOpenPicCodeAuth) {
            jallaren_email_register_view_rl_piccode.setVisibility(View.GONE);
        } else {
            getPicCode();
        }


    }

    /**
     * Asks the controller for a captcha image and shows it. The refresh icon calls this again to
     * fetch a new image.
     */
    private void getPicCode() {
        JallaRenLoginController.instance().getPicCodeCtrl(activity, new JallaRenCommonCallBack() {
            @Override
            public void onSuccess(JSONObject json) {

                // Strip the data-URI prefix before decoding the base64 image
                String base64Image = json.optString("image").substring("data:image/png;base64,".length());
                // Decoding happens on the callback's thread; only setting the bitmap is posted to
                // the UI thread. A failed fetch is ignored and leaves the previous image in place.
                byte[] imageBytes = Base64.decode(base64Image, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        jallaren_email_register_view_piccode_iv.setImageBitmap(bitmap);
                    }
                });


            }

            @Override
            public void onFailed(String errorCode, String errorMsg, String errorExt) {

            }
        });
    }

    /**
     * Builds the terms line by finding the agreement title and the privacy title inside the full
     * policy sentence. Each one is given a click span that opens its page and a blue colour span.
     * Returns null if the sentence resource is missing.
     */
    private SpannableString privacyContentHandler() {
        String allText = JallaRenRes.getString(this, "jallaren_policy_title");
        if (allText == null) {
            return null;
        }
        String yhxy_str = JallaRenRes.getString(this, "jallaren_user_agreement");
        String yszc_str = JallaRenRes.getString(this, "jallaren_privacy_policy");

        // indexOf finds only the first occurrence. For example, a title starting at index 10 with
        // 14 characters is marked over the range 10 to 24.
        int yhxy_start = allText.indexOf(yhxy_str);
        int yszc_start = allText.indexOf(yszc_str);
        Log.d("kxd","yhxy_start = "+yhxy_start);
        Log.d("kxd","yszc_start = "+yszc_start);

        SpannableString spannable = new SpannableString(allText);

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget){
                Log.d("kxd","yhxy click");
                // The page address is the app's base agreement URL joined with the user-agreement
                // path string. It opens in an in-app web dialog titled with the link text.
                new JallaRenWebXieYiDialog(activity, yhxy_str, JallaRenAppInfo.getXYUrl(activity)+JallaRenRes.getString(activity,"jallaren_yhxy_url")).show();

            }
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                Log.d("kxd","yhxy click updateDrawState");
                // Keeps the default link colour handling from the superclass but removes the
                // underline. The colour comes from the separate foreground span.
                ds.setUnderlineText(false);
            }
        };
        spannable.setSpan(clickableSpan1,yhxy_start,yhxy_str.length()+yhxy_start,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.rgb(0,153,204));
        spannable.setSpan(foregroundColorSpan1, yhxy_start,yhxy_str.length()+yhxy_start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget){
                Log.d("kxd","yszc click");
                // Same as the first link, but it uses the privacy-policy path string and title.
                new JallaRenWebXieYiDialog(activity, yszc_str, JallaRenAppInfo.getXYUrl(activity)+JallaRenRes.getString(activity,"jallaren_ysxy_url")).show();
            }
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                Log.d("kxd","yszc click updateDrawState");
                ds.setUnderlineText(false);
            }
        };
        spannable.setSpan(clickableSpan2,yszc_start,yszc_str.length()+yszc_start,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.rgb(0,153,204));
        spannable.setSpan(foregroundColorSpan2, yszc_start,yszc_str.length()+yszc_start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        return spannable;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode,
                permissions,
                grantResults);
        Log.d("kxd","registerview onRequestPermissionsResult");
        // Only the request code used by this screen's register flow is handled here; other codes
        // fall through to the superclass.
        if(requestCode == JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_REGISTER_VIEW){
            // An empty results array, which can happen when the request is interrupted, is treated
            // the same as a denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted, so this repeats the save, toast, timer stop and result-2
                // finish from the already-granted branch in the register callback.
                JallaRenPicTool.saveAccountPic(activity,JallaRenRes.getString(activity,"jallaren_register"),"jallaren_email_register_cl");
                JallaRenToast.showMsg(getApplicationContext(),JallaRenRes.getString(activity,"jallaren_register")+JallaRenRes.getString(activity,"jallaren_pic_save_success"));


                destoryTimer();

                Intent intent = new Intent();
                intent.putExtra("type", JallaRenSDKConstants.JallaRenSDK_RESULT_TYPE_REGISTER);
                intent.putExtra("username", jallaren_email_register_view_et_user.getText().toString().trim());
                intent.putExtra("password", jallaren_email_register_view_et_pwd1.getText().toString());
                activity.setResult(2, intent);
                activity.finish();

            }
            else {
                Log.d("kxd","is_exit = "+JallaRenStatus.instance().is_exit);
                // On denial, the shared is_exit flag decides the outcome. When it is set, the
                // activity finishes and the whole process is ended. Otherwise the screen still
                // returns the credentials with result 2, without saving the picture.
                if(JallaRenStatus.instance().is_exit){
                    activity.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }else{
                    destoryTimer();
                    Intent intent = new Intent();
                    intent.putExtra("type", JallaRenSDKConstants.JallaRenSDK_RESULT_TYPE_REGISTER);
                    intent.putExtra("username", jallaren_email_register_view_et_user.getText().toString().trim());
                    intent.putExtra("password", jallaren_email_register_view_et_pwd1.getText().toString());
                    activity.setResult(2, intent);
                    activity.finish();
                }

            }

        }
    }

    /**
     * Each call replaces both fields with a new task and timer. The first tick runs at once and
     * then every 1000 ms, posting the current curTime to the handler as message 1.
     */
    private void startTimer() {
        timerTask = new TimerTask() {

            @Override
            public void run() {
                // A countdown that ended at 0 restarts from MAX_TIME on the next run. The first
                // tick after a restart therefore shows 60, while the very first countdown starts
                // from the initial 60000 and shows 59.
                if (curTime <= 0) {
                    curTime = MAX_TIME;
                } else {
                    curTime = curTime-1000;
                }

                Message msg = new Message();
                msg.what = 1;
                msg.obj = curTime;
                handler.sendMessage(msg);
            }
        };

        timer = new Timer ();
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Stopping the timer here keeps its thread from posting ticks after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destoryTimer();
    }

    /**
     * Safe to call repeatedly because each part is null-checked. Nulling the fields also makes the
     * handler drop ticks that are still queued. curTime is left unchanged.
     */
    private void destoryTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }
}
