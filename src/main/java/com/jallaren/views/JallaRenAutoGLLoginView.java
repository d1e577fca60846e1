/*
 * Shows a thin dialog at the top of the screen that picks the first saved account, shows its name
 * beside a spinning loading image, and logs in with that account's stored credentials without user
 * input. On first display, show() makes the platform run onCreate, which loads and sorts the
 * accounts and starts the login. show() then resizes the window and checks the same account again.
 * A stored password of "0", a null account list or a failed login opens the HYGlobaGeLeiLoginView
 * activity and closes the dialog; a successful login just closes it.
 */
package com.jallaren.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallaren.controller.JallaRenLoginController;
import com.jallaren.controller.JallaRenUserDBManager;
import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.model.JallaRenUserInfo;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.tools.JallaRenToast;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class JallaRenAutoGLLoginView extends Dialog {

    private Activity activity;
    private View view;
    private TextView jallaren_auto_login_account;
    private ImageView jallaren_auto_login_iv_loading;
    private List<JallaRenUserInfo> userList;
    /**
     * The account used for the login, set from index 0 of the sorted list in both onCreate and
     * show() and read by startAutoLogin and its callbacks.
     */
    private JallaRenUserInfo firstUserInfo;
    private WindowManager.LayoutParams params;

    public JallaRenAutoGLLoginView(Activity context) {
        // The theme id is resolved from its resource name, as are the layout, view ids and strings
        // below.
        super(context, JallaRenRes.getStyleId(context, "JallaRen_Activity_Dialog"));
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = this.getWindow().getDecorView();
        // Hides the navigation bar and the status bar on this dialog's own window only.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        view = LayoutInflater.from(activity).inflate(JallaRenRes.getLayoutId(activity, "jallaren_auto_login_view"), null);
        this.setContentView(view);
        jallaren_auto_login_account = view.findViewById(JallaRenRes.getId(activity, "jallaren_auto_login_account"));
        jallaren_auto_login_iv_loading = view.findViewById(JallaRenRes.getId(activity, "jallaren_auto_login_iv_loading"));
        // A pivot of 0.5/0.5 relative to the view turns the loading image around its own centre.
        // One full turn takes 2000 ms at constant speed, repeats forever and begins after a 10 ms
        // offset.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setStartOffset(10);
        jallaren_auto_login_iv_loading.setAnimation(rotateAnimation);
        // Sorting uses the user record's natural ordering, and only the entry placed at index 0 is
        // used afterwards.
        userList = JallaRenUserDBManager.getInstance().getAllUserInfo();
        if (userList != null) {
            Collections.sort(this.userList);
            this.firstUserInfo = this.userList.get(0);
            jallaren_auto_login_account.setText(String.format(JallaRenRes.getString(activity, "jallaren_auto_login_account"), firstUserInfo.getUserName()));
            // A "0" password returns before the dialog is made non-cancelable or any login starts;
            // show() then sends the user to the fallback screen.
            if(firstUserInfo.getPassword().equals("0")) {
                return;
            }
            // From here on the back key cannot close the dialog while the login request runs.
            this.setCancelable(false);
            Window window = getWindow();
            params = window.getAttributes();
            params.format = PixelFormat.RGBA_8888;
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            // Plain assignment replaces every flag the theme set on the window with
            // FLAG_LOCAL_FOCUS_MODE alone.
            params.flags = WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE;
            params.gravity = Gravity.TOP;
            window.setAttributes(params);
            startAutoLogin();
        }
    }

    /**
     * super.show() goes first because on first display that call triggers onCreate, so the account
     * list and the login are already set up when the sizing and checks below run.
     */
    @Override
    public void show() {
        super.show();
        DisplayMetrics dm = new DisplayMetrics();
        Display d = this.getWindow().getWindowManager().getDefaultDisplay();
        d.getMetrics(dm);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.gravity = Gravity.TOP;
        // The strip's height is a tenth of the display height, truncated by the int cast; a
        // 1920-pixel-tall display gives 192 px. The width spans the whole display.
        lp.height = (int) (dm.heightPixels * 0.1);
        lp.width = dm.widthPixels;
        this.getWindow().setAttributes(lp);
        // Repeats the sort and pick from onCreate so firstUserInfo is current on later show()
        // calls. A "0" password or a null list leaves for the fallback screen here.
        if(userList != null) {
            Collections.sort(this.userList);
            this.firstUserInfo = this.userList.get(0);
            jallaren_auto_login_account.setText(String.format(JallaRenRes.getString(activity, "jallaren_auto_login_account"), firstUserInfo.getUserName()));
            if(firstUserInfo.getPassword().equals("0")) {
                goToDefaultLogin();
            }
        } else {
            goToDefaultLogin();
        }
    }

    /**
     * Opens the fallback login activity with enter and exit animations off (0, 0), then closes
     * this dialog so the two are not shown together.
     */
    private void goToDefaultLogin() {
        Intent intent = new Intent();
        intent.setClass(activity, HYGlobaGeLeiLoginView.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0,0);
        dismiss();
    }

    private void startAutoLogin() {
        if(firstUserInfo.getPassword().equals("0")) {
            goToDefaultLogin();
        } else {
            // Sets the shared status to the email login type and clears the register flag before
            // the request, so anything reading JallaRenStatus during the login sees these values.
            JallaRenStatus.instance().sdkUserLoginType = "邮箱";
            JallaRenStatus.instance().isRegister = false;
            JallaRenLoginController.instance().startLogin(activity, firstUserInfo.getUserName(), firstUserInfo.getPassword(), new JallaRenCommonCallBack() {
                // On success the dialog only closes; nothing further is done here.
                @Override
                public void onSuccess(JSONObject jsonObj) {
                    dismiss();
                }

                // On failure the error message is toasted and the user is moved to the manual
                // login screen.
                @Override
                public void onFailed(String errorCode, String errorMsg, String errorExt) {
                    JallaRenToast.showMsg(activity, errorMsg);
                    goToDefaultLogin();
                }
            });
        }
    }
}
