/*
 * A screen for resetting an account password by email: the user enters an address, asks for a
 * verification code, then submits the code with the new password typed twice. Sending a code locks
 * the address field, disables the send label and starts a one-second Timer. Its background task
 * lowers curTime and posts each value to the main-thread Handler, which writes the remaining
 * seconds on the label and re-enables it at zero. Back and close return RESULT_FIRST_USER, and a
 * successful change returns result code 2 with the address as "username". Every exit carries the
 * change-password type extra.
 */
package com.jallaren.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jallaren.controller.JallaRenLoginController;
import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.interfaces.JallaRenStrCallBack;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.tools.JallaRenToast;
import com.jallaren.utils.JallaRenSDKConstants;
import com.jallaren.views.zdy.JallaRenEditText;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class JallaRenChangePwd extends JallaRenBaseActivity {

    private Activity activity;
    private Button jallaren_change_pwd_bt_back;
    private Button jallaren_change_pwd_bt_close;
    private JallaRenEditText jallaren_change_pwd_et_user;
    private JallaRenEditText jallaren_change_pwd_et_code;
    private JallaRenEditText jallaren_change_pwd_et_newpwd1;
    private JallaRenEditText jallaren_change_pwd_et_newpwd2;
    private TextView jallaren_change_pwd_tv_send_code;
    private Button jallaren_change_pwd_bt_submit;
    /**
     * Both timer fields are null when no countdown exists. The Handler treats a null in either as
     * a sign that the countdown was torn down and ignores late ticks.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * The remaining countdown in milliseconds, written by the timer thread and set to 0 by the
     * Handler when a countdown ends. Because it starts at 60000, the first countdown's first tick
     * shows 59. Later countdowns start from 0, get reset to MAX_TIME and show 60.
     */
    private int curTime = 1000 * 60;

    /**
     * The length of one countdown: 60 seconds in milliseconds.
     */
    private int MAX_TIME = 1000 * 60;

    /**
     * Created during field setup on the activity's thread, so its messages run where views may be
     * changed; the TimerTask posts here instead of touching the label from its own thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == 1) {
                // This local copy from msg.obj shadows the field; the field is only written in the
                // zero branch below.
                int curTime = (int) msg.obj;
                // Messages already queued when destoryTimer ran still arrive; this check drops
                // them.
                if (timer == null || timerTask == null) {
                    return;
                }
                // At 0 the countdown ends: the Timer stops, the field is pinned to 0 so the next
                // startTimer begins from MAX_TIME, and the label becomes clickable again.
                if (curTime <= 0) {
                    timer.cancel();
                    JallaRenChangePwd.this.curTime = 0;
                    jallaren_change_pwd_tv_send_code.setEnabled(true);
                    jallaren_change_pwd_tv_send_code.setText(JallaRenRes.getString(activity, "jallaren_send_code"));
                } else {
                    // Milliseconds are shown as whole seconds, so 45000 appears as 45.
                    jallaren_change_pwd_tv_send_code.setText(String.format(JallaRenRes.getString(activity, "jallaren_second_count"), curTime / 1000));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(JallaRenRes.getLayoutId(this, "jallaren_change_pwd_view"));
        activity = this;
        // Records this screen as the current activity in the shared JallaRenStatus singleton.
        JallaRenStatus.instance().currentActivity = activity;
        jallaren_change_pwd_et_user = findViewById(JallaRenRes.getId(this, "jallaren_change_pwd_et_user"));
        jallaren_change_pwd_et_code = findViewById(JallaRenRes.getId(this, "jallaren_change_pwd_et_code"));
        jallaren_change_pwd_et_newpwd1 = findViewById(JallaRenRes.getId(this, "jallaren_change_pwd_et_newpwd1"));
        jallaren_change_pwd_et_newpwd2 = findViewById(JallaRenRes.getId(this, "jallaren_change_pwd_et_newpwd2"));
        jallaren_change_pwd_bt_back = findViewById(JallaRenRes.getId(this, "jallaren_change_pwd_bt_back"));
        // Back and close both report RESULT_FIRST_USER (value 1) with the change-password type and
        // no username, unlike the success result 2.
        jallaren_change_pwd_bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", JallaRenSDKConstants.JallaRenSDK_RESULT_TYPE_CHANGEPWD);
                setResult(Activity.RESULT_FIRST_USER, intent);
                finish();
            }
        });
        jallaren_change_pwd_bt_close = findViewById(JallaRenRes.getId(this, "jallaren_change_pwd_bt_close"));
        jallaren_change_pwd_bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", JallaRenSDKConstants.JallaRenSDK_RESULT_TYPE_CHANGEPWD);
                setResult(Activity.RESULT_FIRST_USER, intent);
                finish();
            }
        });
        jallaren_change_pwd_tv_send_code = findViewById(JallaRenRes.getId(this, "jallaren_change_pwd_tv_send_code"));
        jallaren_change_pwd_tv_send_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("kxd", "send code click");
                // An empty address stops here with a toast; nothing else about the address is
                // checked before the code is requested.
                if(jallaren_change_pwd_et_user.getText().toString().length() == 0) {
                    JallaRenToast.showMsg(activity, JallaRenRes.getString(activity, "jallaren_no_email"));
                    return;
                }
                // The email field is locked after the first send, so the code and the later submit
                // refer to the same address. The label stays disabled until the countdown ends.
                jallaren_change_pwd_et_user.setEnabled(false);
                jallaren_change_pwd_tv_send_code.setEnabled(false);
                // Any earlier Timer is cancelled before a new one starts, so a single task ticks
                // the shared curTime.
                destoryTimer();
                startTimer();
                // The "4" argument is passed to the controller unchanged. Neither the success
                // toast nor the failure message stops or resets the countdown.
                JallaRenLoginController.instance().sendEmailRegisterCodeCtrl(activity, jallaren_change_pwd_et_user.getText().toString(), "4", new JallaRenStrCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        JallaRenToast.showMsg(activity, JallaRenRes.getString(activity, "jallaren_code_email_tips"));
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMsg, String errorExt) {
                        JallaRenToast.showMsg(activity, errorMsg);
                    }
                });
            }
        });
        jallaren_change_pwd_bt_submit = findViewById(JallaRenRes.getId(this, "jallaren_change_pwd_bt_submit"));
        jallaren_change_pwd_bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is trimmed, but the code and both password fields go to the
                // controller as typed. No check is made here that the two new passwords match or
                // that any field is filled.
                JallaRenLoginController.instance().starChangePwdByEmailCtrl(activity, jallaren_change_pwd_et_user.getText().toString().trim(), jallaren_change_pwd_et_code.getText().toString(), jallaren_change_pwd_et_newpwd1.getText().toString(), jallaren_change_pwd_et_newpwd2.getText().toString(), new JallaRenCommonCallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObj) {
                        JallaRenToast.showMsg(JallaRenChangePwd.this, JallaRenRes.getString(activity, "jallaren_change_pwd_success"));
                        Intent intent = new Intent();
                        intent.putExtra("type", JallaRenSDKConstants.JallaRenSDK_RESULT_TYPE_CHANGEPWD);
                        intent.putExtra("username", jallaren_change_pwd_et_user.getText().toString().trim());
                        // Result code 2 sits above RESULT_FIRST_USER, so the caller can tell a
                        // completed change from back or close; the trimmed address comes back as
                        // "username".
                        setResult(2, intent);
                        finish();
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMsg, String errorExt) {
                        JallaRenToast.showMsg(JallaRenChangePwd.this, errorMsg);
                    }
                });
            }
        });
    }

    /**
     * Schedules the task with no initial delay and a 1000 ms period, so the first tick posts right
     * away.
     */
    private void startTimer() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // A value at or below 0 means the previous countdown finished, so this tick
                // restarts at MAX_TIME instead of going negative; otherwise one second is taken
                // off.
                if (curTime <= 0) {
                    curTime = MAX_TIME;
                } else {
                    curTime -= 1000;
                }
                Message message = new Message();
                message.what = 1;
                message.obj = curTime;
                handler.sendMessage(message);
            }
        };
        timer = new Timer();
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Stopping the timer here keeps its thread from posting ticks to the Handler after the screen
     * is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destoryTimer();
    }

    /**
     * Skips any field that is already null, so it can run both before startTimer and in onDestroy;
     * nulling both fields also makes the Handler ignore ticks still queued.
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
