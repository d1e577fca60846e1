/*
 * Shows a consent dialog with four checkboxes: boxes 1 and 2 are required, and boxes 3 and 4 are
 * optional push choices stored under day_push_agree and night_push_agree. Each box is restored
 * from a flag in JallaRenInitController and saved back to it. Two text links open documents in
 * JallaRenWebXieYiDialog. The agree button needs boxes 1 and 2, stores a push status from 0 to 3
 * based on boxes 3 and 4, calls the callback and closes. The all-agree button first ticks every
 * box, then saves them with status 0 on the next press. onCreate must find the agree button before
 * the saved states are restored, because the checkbox listeners recolor it.
 */
package com.jallaren.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jallaren.controller.JallaRenInitController;
import com.jallaren.interfaces.JallaRenCallBack;
import com.jallaren.tools.JallaRenAppInfo;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.tools.JallaRenTimeTool;
import com.jallaren.tools.JallaRenToast;

public class JallaRenKoreaPrivacyDialog extends Dialog {

    /**
     * Used for inflating, resource lookups, toasts and as the owner of the document dialogs opened
     * from the links.
     */
    private Activity activity;
    private View view;
    private Button jallaren_korea_privacy_all_agree;
    private Button jallaren_korea_privacy_agree;
    private CheckBox jallaren_korea_privacy_checkbox_1;
    private CheckBox jallaren_korea_privacy_checkbox_2;
    private CheckBox jallaren_korea_privacy_checkbox_3;
    private CheckBox jallaren_korea_privacy_checkbox_4;
    private WindowManager.LayoutParams params;
    private TextView jallaren_korea_privacy_tip1_3;
    private TextView jallaren_korea_privacy_tip2_3;
    /**
     * Called with null from the two button handlers just before the dialog closes; it is the only
     * signal this class gives that consent was accepted.
     */
    private final JallaRenCallBack cb;

    public JallaRenKoreaPrivacyDialog(Activity activity, JallaRenCallBack cb) {
        // The theme is resolved by name at runtime through JallaRenRes, so a style with exactly
        // this name must exist in the app's resources.
        super(activity, JallaRenRes.getStyleId(activity, "JallaRen_Activity_Dialog"));
        this.activity = activity;
        this.cb = cb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog keeps the navigation and status bars hidden.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        LayoutInflater inflater = LayoutInflater.from(activity);
        view = inflater.inflate(JallaRenRes.getLayoutId(activity, "jallaren_korea_privacy_view"), null);
        setContentView(view);
        // With cancel disabled the back key does not close the dialog, so the two button handlers
        // are its only ways out.
        setCancelable(false);   //是否能取消对话框
        Window window = getWindow();
        params = window.getAttributes();
        params.format = PixelFormat.RGBA_8888;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // This replaces all window flags, so flags taken from the style are dropped.
        params.flags = WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE;
        window.setAttributes(params);

        jallaren_korea_privacy_tip1_3 = view.findViewById(JallaRenRes.getId(activity, "jallaren_korea_privacy_tip1_3"));
        jallaren_korea_privacy_tip1_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is the base from JallaRenAppInfo.getXYUrl with the jallaren_yhxy_url
                // string appended, and the title is jallaren_user_agreement.
                new JallaRenWebXieYiDialog(activity,
                        JallaRenRes.getString(activity, "jallaren_user_agreement"),
                        JallaRenAppInfo.getXYUrl(activity) + JallaRenRes.getString(activity, "jallaren_yhxy_url")
                ).show();
            }
        });

        jallaren_korea_privacy_tip2_3 = view.findViewById(JallaRenRes.getId(activity, "jallaren_korea_privacy_tip2_3"));
        jallaren_korea_privacy_tip2_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the first link, but with the jallaren_privacy_policy title and the
                // jallaren_ysxy_url path appended to the same base.
                new JallaRenWebXieYiDialog(activity,
                        JallaRenRes.getString(activity, "jallaren_privacy_policy"),
                        JallaRenAppInfo.getXYUrl(activity) + JallaRenRes.getString(activity, "jallaren_ysxy_url")
                ).show();
            }
        });

        jallaren_korea_privacy_checkbox_1 = view.findViewById(JallaRenRes.getId(activity, "jallaren_korea_privacy_checkbox_1"));
        // 为CheckBox初始化一个OnCheckedChange事件，监听CheckBox状态改变事件
        jallaren_korea_privacy_checkbox_1.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                Log.d("kxd", "jallaren_korea_privacy_checkbox_1 : " + isChecked);
                // Turns the agree button blue only when both required boxes are ticked, and gray
                // otherwise, which matches the test the agree handler applies. It reads the button
                // field, so that field must be assigned before any checked change fires.
                if (jallaren_korea_privacy_checkbox_1.isChecked() && jallaren_korea_privacy_checkbox_2.isChecked()) {
                    jallaren_korea_privacy_agree.setBackgroundResource(JallaRenRes.getDrawableId(activity, "jallaren_bg_blue_corner_all_5"));
                } else {
                    jallaren_korea_privacy_agree.setBackgroundResource(JallaRenRes.getDrawableId(activity, "jallaren_bg_gray_corner_all_5"));
                }
            }
        });

        jallaren_korea_privacy_checkbox_2 = view.findViewById(JallaRenRes.getId(activity, "jallaren_korea_privacy_checkbox_2"));
        jallaren_korea_privacy_checkbox_2.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                Log.d("kxd", "jallaren_korea_privacy_checkbox_2 : " + isChecked);
                // Same rule as the listener on box 1, so ticking or unticking either required box
                // updates the button color.
                if (jallaren_korea_privacy_checkbox_1.isChecked() && jallaren_korea_privacy_checkbox_2.isChecked()) {
                    jallaren_korea_privacy_agree.setBackgroundResource(JallaRenRes.getDrawableId(activity, "jallaren_bg_blue_corner_all_5"));
                } else {
                    jallaren_korea_privacy_agree.setBackgroundResource(JallaRenRes.getDrawableId(activity, "jallaren_bg_gray_corner_all_5"));
                }
            }
        });

        jallaren_korea_privacy_checkbox_3 = view.findViewById(JallaRenRes.getId(activity, "jallaren_korea_privacy_checkbox_3"));
        jallaren_korea_privacy_checkbox_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only ticking shows a message; unticking is silent. The toast text is today's
                // date as yyyy-MM-dd in square brackets, followed by the
                // jallaren_korea_privacy_toast2 string.
                if (isChecked) {
                    String time = JallaRenTimeTool.timeStampToDate(System.currentTimeMillis() ,"yyyy-MM-dd");
                    time = "["+ time +"]";
                    JallaRenToast.showMsg(activity, time + JallaRenRes.getString(activity, "jallaren_korea_privacy_toast2"));
                }
            }
        });

        jallaren_korea_privacy_checkbox_4 = view.findViewById(JallaRenRes.getId(activity, "jallaren_korea_privacy_checkbox_4"));
        jallaren_korea_privacy_checkbox_4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                // Same as box 3, but followed by the jallaren_korea_privacy_toast3 string.
                if (isChecked) {
                    String time = JallaRenTimeTool.timeStampToDate(System.currentTimeMillis() ,"yyyy-MM-dd");
                    time = "["+ time +"]";
                    JallaRenToast.showMsg(activity, time + JallaRenRes.getString(activity,"jallaren_korea_privacy_toast3"));
                }
            }
        });
        
        jallaren_korea_privacy_all_agree = view.findViewById(JallaRenRes.getId(activity, "jallaren_korea_privacy_all_agree"));
        jallaren_korea_privacy_all_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works in two presses. If any box is unticked, it only ticks all four, which
                // fires their listeners: the agree button turns blue and the two dated toasts
                // appear. A press with all four ticked saves them and closes the dialog.
                if (jallaren_korea_privacy_checkbox_1.isChecked() &&
                        jallaren_korea_privacy_checkbox_2.isChecked() &&
                        jallaren_korea_privacy_checkbox_3.isChecked() &&
                        jallaren_korea_privacy_checkbox_4.isChecked()) {
                    // All four values are true on this path. They are written so that the restore
                    // at the end of onCreate shows every box ticked the next time the dialog
                    // opens.
                    JallaRenInitController.instance().setPushFlag(activity,"yhxy_agree",jallaren_korea_privacy_checkbox_1.isChecked());
                    JallaRenInitController.instance().setPushFlag(activity,"yszc_agree",jallaren_korea_privacy_checkbox_2.isChecked());
                    JallaRenInitController.instance().setPushFlag(activity,"day_push_agree",jallaren_korea_privacy_checkbox_3.isChecked());
                    JallaRenInitController.instance().setPushFlag(activity,"night_push_agree",jallaren_korea_privacy_checkbox_4.isChecked());
                    // 这里去实现 同意这几个的 业务
                    JallaRenInitController.instance().setPushStatus(activity,0);
                    // Status 0 means both push types were accepted, the same value the agree
                    // button stores when boxes 3 and 4 are ticked. The callback runs before
                    // dismiss.
                    cb.finish(null);
                    dismiss();
                } else {
                    jallaren_korea_privacy_checkbox_1.setChecked(true);
                    jallaren_korea_privacy_checkbox_2.setChecked(true);
                    jallaren_korea_privacy_checkbox_3.setChecked(true);
                    jallaren_korea_privacy_checkbox_4.setChecked(true);
                }
            }
        });

        jallaren_korea_privacy_agree = view.findViewById(JallaRenRes.getId(activity, "jallaren_korea_privacy_agree"));
        jallaren_korea_privacy_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without both required boxes, nothing is saved and a toast is shown. With them,
                // the four checks below are mutually exclusive, so exactly one status is stored:
                // day and night give 0, day only gives 1, night only gives 2, neither gives 3. For
                // example, box 3 ticked and box 4 unticked leads to setPushStatus(activity, 1).
                if (jallaren_korea_privacy_checkbox_1.isChecked() &&
                        jallaren_korea_privacy_checkbox_2.isChecked()){
                    // 这里去实现 只同意其中2个的 业务 ,分别 共4个 状态
                    //状态0，协议和推送都同意
                    if(jallaren_korea_privacy_checkbox_3.isChecked()
                            && jallaren_korea_privacy_checkbox_4.isChecked()){
                        JallaRenInitController.instance().setPushStatus(activity,0);
                        cb.finish(null);
                        dismiss();
                    }
                    //状态1，只同意白天推送
                    if(jallaren_korea_privacy_checkbox_3.isChecked()
                            && !jallaren_korea_privacy_checkbox_4.isChecked()){
                        JallaRenInitController.instance().setPushStatus(activity,1);
                        cb.finish(null);
                        dismiss();
                    }
                    //状态2，只同意晚上推送
                    if(!jallaren_korea_privacy_checkbox_3.isChecked()
                            && jallaren_korea_privacy_checkbox_4.isChecked()){
                        JallaRenInitController.instance().setPushStatus(activity,2);
                        cb.finish(null);
                        dismiss();
                    }
                    //状态3，只同意协议且不同意推送
                    if(!jallaren_korea_privacy_checkbox_3.isChecked() &&
                            !jallaren_korea_privacy_checkbox_4.isChecked()){
                        JallaRenInitController.instance().setPushStatus(activity,3);
                        cb.finish(null);
                        dismiss();
                    }

                    // These writes run after the callback and dismiss within the same click. They
                    // record the actual box states, so an unticked push box is saved as false.
                    JallaRenInitController.instance().setPushFlag(activity,"yhxy_agree",jallaren_korea_privacy_checkbox_1.isChecked());
                    JallaRenInitController.instance().setPushFlag(activity,"yszc_agree",jallaren_korea_privacy_checkbox_2.isChecked());
                    JallaRenInitController.instance().setPushFlag(activity,"day_push_agree",jallaren_korea_privacy_checkbox_3.isChecked());
                    JallaRenInitController.instance().setPushFlag(activity,"night_push_agree",jallaren_korea_privacy_checkbox_4.isChecked());
                } else {
                    JallaRenToast.showMsg(activity, JallaRenRes.getString(activity, "jallaren_korea_privacy_toast1"));
                }
            }
        });

        // Restores the saved choices. setChecked fires a listener only when the state changes. A
        // stored true on box 1 or 2 therefore recolors the agree button, and a stored true on box
        // 3 or 4 shows its dated toast as the dialog opens.
        if(JallaRenInitController.instance().getPushFlag(activity,"yhxy_agree")){
            jallaren_korea_privacy_checkbox_1.setChecked(true);
        }else{
            jallaren_korea_privacy_checkbox_1.setChecked(false);
        }

        if(JallaRenInitController.instance().getPushFlag(activity,"yszc_agree")){
            jallaren_korea_privacy_checkbox_2.setChecked(true);
        }else{
            jallaren_korea_privacy_checkbox_2.setChecked(false);
        }

        if(JallaRenInitController.instance().getPushFlag(activity,"day_push_agree")){
            jallaren_korea_privacy_checkbox_3.setChecked(true);
        }else{
            jallaren_korea_privacy_checkbox_3.setChecked(false);
        }

        if(JallaRenInitController.instance().getPushFlag(activity,"night_push_agree")){
            jallaren_korea_privacy_checkbox_4.setChecked(true);
        }else{
            jallaren_korea_privacy_checkbox_4.setChecked(false);
        }
    }

    @Override
    public void show() {
        // The first super.show() call runs onCreate, so the size and gravity set below are applied
        // after it.
        super.show();
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams p = getWindow().getAttributes();
        Log.d("kxd", "p.height = " + p.height + ", p.width" + p.width);
        p.gravity = Gravity.CENTER;
        // 280 by 350 dp are converted to pixels with the screen density and rounded by adding 0.5
        // before truncation. For example, density 3.0 gives a height of 840 px and a width of 1050
        // px.
        p.height = (int) (280 * activity.getResources().getDisplayMetrics().density + 0.5f);
        p.width = (int) (350 * activity.getResources().getDisplayMetrics().density + 0.5f);
        getWindow().setAttributes(p);    //设置生效
    }
}
