/*
 * Runs the account registration screen. It collects a username, two password fields, an optional
 * picture code and an agreement checkbox, and hands them to JallaRenLoginController. On success it
 * needs storage permission before saving an account picture and returning the credentials to the
 * caller. The flow therefore takes one of two paths: straight through the success callback, or
 * through the system permission dialog and onRequestPermissionsResult, where the same result is
 * built. Back and close return a register-type result with no credentials, and the picture-code
 * row is shown or hidden from the shared JallaRenStatus flag.
 */
package com.jallaren.views;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Process;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jallaren.controller.JallaRenLoginController;
import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.interfaces.JallaRenOnItemClickListener;
import com.jallaren.interfaces.JallaRenRegisterCallBack;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenAppInfo;
import com.jallaren.tools.JallaRenPicTool;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.tools.JallaRenToast;
import com.jallaren.tools.JallaRenUtils;
import com.jallaren.utils.JallaRenSDKConstants;
import com.jallaren.views.zdy.JallaRenEditText;

import org.json.JSONObject;

public class JallaRenNormalRegisterView extends JallaRenBaseActivity {
    /**
     * Always refers to this activity; the anonymous listeners and callbacks use it instead of a
     * qualified this.
     */
    private Activity activity;
    private JallaRenEditText jallaren_normal_register_view_et_user;
    private JallaRenEditText jallaren_normal_register_view_et_pwd1;
    private JallaRenEditText jallaren_normal_register_view_et_pwd2;
    private Button jallaren_normal_register_view_bt_register;
    private Button jallaren_normal_register_view_back;
    private Button jallaren_normal_register_view_close;
    private CheckBox jallaren_normal_register_checkbox;
    private TextView jallaren_normal_register_agree_text;

    /**
     * Views for the optional picture-code check; the row is hidden in onCreate when JallaRenStatus
     * reports the check as off.
     */
    private RelativeLayout jallaren_normal_register_view_rl_piccode;
    private JallaRenEditText jallaren_normal_register_view_et_piccode;
    private ImageView jallaren_normal_register_view_piccode_iv;
    private ImageView jallaren_normal_register_view_refresh_iv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(JallaRenRes.getLayoutId(JallaRenNormalRegisterView.this,"jallaren_normal_register_view"));
        activity = this;
        // Publishes this screen as the current activity in the shared JallaRenStatus singleton.
        JallaRenStatus.instance().currentActivity = this.activity;

        jallaren_normal_register_view_et_user = findViewById(JallaRenRes.getId(activity,"jallaren_normal_register_view_et_user"));
        jallaren_normal_register_view_et_pwd1 = findViewById(JallaRenRes.getId(activity,"jallaren_normal_register_view_et_pwd1"));
        jallaren_normal_register_view_et_pwd2 = findViewById(JallaRenRes.getId(activity,"jallaren_normal_register_view_et_pwd2"));
        jallaren_normal_register_view_back = findViewById(JallaRenRes.getId(activity,"jallaren_normal_register_view_back"));
        // Back and close build the same result: code RESULT_FIRST_USER with only the type extra,
        // so the caller can tell a cancel apart from a successful register.
        jallaren_normal_register_view_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", JallaRenSDKConstants.JallaRenSDK_RESULT_TYPE_REGISTER);
                setResult(Activity.RESULT_FIRST_USER, intent);
                finish();
            }
        });
        jallaren_normal_register_view_close = findViewById(JallaRenRes.getId(activity,"jallaren_normal_register_view_close"));
        jallaren_normal_register_view_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", JallaRenSDKConstants.JallaRenSDK_RESULT_TYPE_REGISTER);
                setResult(Activity.RESULT_FIRST_USER, intent);
                finish();
            }
        });

        jallaren_normal_register_view_bt_register = findViewById(JallaRenRes.getId(activity, "jallaren_normal_register_view_bt_register"));
        jallaren_normal_register_view_bt_register.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click reads the checkbox and the picture-code field, which are assigned
                // further down in onCreate; this works because a click can only be handled after
                // onCreate has returned. The username and picture code are trimmed, but the
                // passwords are passed exactly as typed.
                JallaRenLoginController.instance().startEmailRegisterCtrlWithoutCode(activity, jallaren_normal_register_view_et_user.getText().toString().trim(), jallaren_normal_register_view_et_pwd1.getText().toString(), jallaren_normal_register_view_et_pwd2.getText().toString(),jallaren_normal_register_view_et_piccode.getText().toString().trim(), jallaren_normal_register_checkbox.isChecked(),
                        new JallaRenRegisterCallBack() {
                    @Override
                    public void onSuccess(JSONObject info) {

                        // The callback is not assumed to arrive on the main thread, so all view
                        // and dialog work is posted to the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String[] save_permissions = JallaRenUtils.getStoragePermisssion(activity);
                                // Only the first entry of the storage permission array is checked,
                                // but the whole array is requested below.
                                if(ContextCompat.checkSelfPermission(activity, save_permissions[0]) != PackageManager.PERMISSION_GRANTED){
                                    // When the permission is missing, a tips dialog is shown first
                                    // and the system request starts only from its click. The
                                    // outcome then arrives in onRequestPermissionsResult under the
                                    // register-view request code, and that method finishes the
                                    // flow.
                                    JallaRenUtils.showStorageTips(activity, new JallaRenOnItemClickListener() {
                                        @Override
                                        public void onClicked(int position) {
                                            ActivityCompat.requestPermissions(activity, save_permissions, JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_REGISTER_VIEW);
                                        }
                                    });
                                }else {
                                    // With the permission already granted, the account picture is
                                    // saved from the layout element named here, and the screen
                                    // returns at once.
                                    JallaRenPicTool.saveAccountPic(activity, JallaRenRes.getString(activity, "jallaren_register"), "jallaren_normal_register_cl");
                                    JallaRenToast.showMsg(getApplicationContext(), JallaRenRes.getString(activity, "jallaren_register")+JallaRenRes.getString(activity, "jallaren_pic_save_success"));

                                    Intent intent = new Intent();
                                    intent.putExtra("type", JallaRenSDKConstants.JallaRenSDK_RESULT_TYPE_REGISTER);
                                    intent.putExtra("username", jallaren_normal_register_view_et_user.getText().toString().trim());
                                    intent.putExtra("password", jallaren_normal_register_view_et_pwd1.getText().toString());
                                    // Result code 2 marks a completed registration and carries the
                                    // username and first password for the caller; it differs from
                                    // the RESULT_FIRST_USER code used by back and close.
                                    activity.setResult(2, intent);
                                    activity.finish();
                                }
                            }
                        });
                    }
                    @Override
                    public void onFailed(String errorCode, String errorMsg, String errorExt) {
                        // A failure only shows the server message, leaving the screen open so the
                        // user can edit and retry.
                        JallaRenToast.showMsg(activity, errorMsg);
                    }
                });
            }
        });

        jallaren_normal_register_checkbox = findViewById(JallaRenRes.getId(activity, "jallaren_normal_register_checkbox"));
        jallaren_normal_register_agree_text = findViewById(JallaRenRes.getId(activity, "jallaren_normal_register_agree_text"));
        // privacyContentHandler returns a string with clickable spans, which needs
        // LinkMovementMethod to receive touches. The transparent highlight hides the default
        // colour flash when a link is pressed.
        jallaren_normal_register_agree_text.setText(privacyContentHandler());
        jallaren_normal_register_agree_text.setMovementMethod(LinkMovementMethod.getInstance());
        jallaren_normal_register_agree_text.setHighlightColor(Color.TRANSPARENT);

        jallaren_normal_register_view_rl_piccode = findViewById(JallaRenRes.getId(activity,"jallaren_normal_register_view_rl_piccode"));
        jallaren_normal_register_view_et_piccode = findViewById(JallaRenRes.getId(activity,"jallaren_normal_register_view_et_piccode"));
        jallaren_normal_register_view_piccode_iv = findViewById(JallaRenRes.getId(activity,"jallaren_normal_register_view_piccode_iv"));
        jallaren_normal_register_view_refresh_iv = findViewById(JallaRenRes.getId(activity,"jallaren_normal_register_view_refresh_iv"));
        jallaren_normal_register_view_refresh_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getPicCode();
            }
        });

        Log.d("kxd", "JallaRenStatus.instance().isOpenPicCodeAuth = "+JallaRenStatus.instance().isOpenPicCodeAuth);
        // When the check is on, a first picture code is fetched right away so the image is already
        // filled when the screen appears.
        if(!JallaRenStatus.instance().isOpenPicCodeAuth){
            jallaren_normal_register_view_rl_piccode.setVisibility(View.GONE);
        }else{
            getPicCode();
        }

    }

    /**
     * Asks the controller for a new picture code and shows it. It runs from onCreate and from the
     * refresh icon, and each call replaces the previous bitmap.
     */
    private void getPicCode(){
        JallaRenLoginController.instance().getPicCodeCtrl(activity, new JallaRenCommonCallBack() {
            @Override
            public void onSuccess(JSONObject info) {
                // skip the 22-character data URI prefix before the Base64 payload
                String base64_pic = info.optString("image").substring(22);
                byte[] imageBytes = Base64.decode(base64_pic, Base64.DEFAULT);
                // Base64 decoding and bitmap decoding happen on the callback's thread, and only
                // setImageBitmap is posted to the UI thread.
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        jallaren_normal_register_view_piccode_iv.setImageBitmap(bitmap);
                    }
                });
            }
            @Override
            public void onFailed(String errorCode, String errorMsg, String errorExt) {

            }
        });
    }

    private SpannableString privacyContentHandler() {
        String policyTitle = JallaRenRes.getString(this, "jallaren_policy_title");
        if(policyTitle == null){
            return null;
        }
        String yhxy_str = JallaRenRes.getString(this, "jallaren_user_agreement");
        String yszc_str = JallaRenRes.getString(this, "jallaren_privacy_policy");
        int yhxy_start = policyTitle.indexOf(yhxy_str);
        int yszc_start = policyTitle.indexOf(yszc_str);
        Log.d("kxd", "yhxy_start = "+yhxy_start);
        Log.d("kxd", "yszc_start = "+yszc_start);
        SpannableString spannable = new SpannableString(policyTitle);
        // The click opens a web dialog titled with the phrase, whose URL joins the base agreement
        // URL from JallaRenAppInfo with the user-agreement path resource.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Log.d("kxd", "yhxy click");
                new JallaRenWebXieYiDialog(activity, yhxy_str, JallaRenAppInfo.getXYUrl(activity)+JallaRenRes.getString(activity, "jallaren_yhxy_url")).show();
            }

            @Override
            public void updateDrawState( TextPaint ds) {
                super.updateDrawState(ds);
                Log.d("kxd", "yhxy click updateDrawState");
                ds.setUnderlineText(false);
            }
        }, yhxy_start, yhxy_start + yhxy_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A separate foreground span over the same range sets the link colour, because
        // updateDrawState here only changes the underline.
        spannable.setSpan(new ForegroundColorSpan(Color.rgb(0,153,204)), yhxy_start, yhxy_start + yhxy_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Mirrors the first span for the privacy-policy phrase and its own URL resource.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Log.d("kxd", "yszc click");
                new JallaRenWebXieYiDialog(activity, yszc_str, JallaRenAppInfo.getXYUrl(activity)+JallaRenRes.getString(activity, "jallaren_ysxy_url")).show();
            }

            @Override
            public void updateDrawState( TextPaint ds) {
                super.updateDrawState(ds);
                Log.d("kxd", "yszc click updateDrawState");
                ds.setUnderlineText(false);
            }
        }, yszc_start, yszc_start + yszc_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.rgb(0,153,204)), yszc_start, yszc_start + yszc_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Completes the registration that was held back by the storage request in the success
     * callback. Other request codes are passed only to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("kxd", "registerview onRequestPermissionsResult");
        if(requestCode == JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_REGISTER_VIEW){
            // An empty grantResults means the request was cancelled, so it counts as a denial.
            // Granting repeats the direct path exactly: save the picture, show the toast, and
            // return code 2 with the credentials.
            if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                JallaRenPicTool.saveAccountPic(activity, JallaRenRes.getString(activity, "jallaren_register"), "jallaren_normal_register_cl");
                JallaRenToast.showMsg(getApplicationContext(),  JallaRenRes.getString(activity, "jallaren_register")+JallaRenRes.getString(activity, "jallaren_pic_save_success"));

                Intent intent = new Intent();
                intent.putExtra("type", JallaRenSDKConstants.JallaRenSDK_RESULT_TYPE_REGISTER);
                intent.putExtra("username", jallaren_normal_register_view_et_user.getText().toString().trim());
                intent.putExtra("password", jallaren_normal_register_view_et_pwd1.getText().toString());
                activity.setResult(2, intent);
                activity.finish();
            }else{
                // On denial, the JallaRenStatus is_exit flag decides the outcome: either the whole
                // process is ended, or the credentials are still returned with code 2 but no
                // picture is saved.
                if(JallaRenStatus.instance().is_exit){
                    activity.finish();
                    Process.killProcess(Process.myPid());
                    System.exit(0);
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("type", JallaRenSDKConstants.JallaRenSDK_RESULT_TYPE_REGISTER);
                    intent.putExtra("username", jallaren_normal_register_view_et_user.getText().toString().trim());
                    intent.putExtra("password", jallaren_normal_register_view_et_pwd1.getText().toString());
                    activity.setResult(2, intent);
                    activity.finish();
                }
            }

        }
    }
}
