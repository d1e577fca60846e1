/*
 * Shows a notice dialog with a picture, a checkbox and a close button. The picture is downloaded
 * from picUrl on a background thread once the dialog is created. Tapping the picture opens
 * picJumpLink through ACTION_VIEW when the link is not empty. Close reports the checkbox state to
 * the callback and then dismisses, and since the dialog is not cancelable, this button is the only
 * path here that reports back. show sizes the window in dp by orientation.
 */
package com.jallaren.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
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
import android.widget.ImageView;

import com.jallaren.interfaces.JallaRenBoolCallBack;
import com.jallaren.tools.JallaRenAppInfo;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.tools.JallaRenUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JallaRenVFiveNoticeDialog extends Dialog {

    private Activity activity;

    private View view;

    private CheckBox jallaren_vfive_notice_checkbox; // 屏蔽公告

    private ImageView jallaren_vfive_notice_pic; // 公告图片
    private String picUrl = "";
    private String picJumpLink = "";

    private Button jallaren_vfive_notice_close; //关闭

    /**
     * Called once per close tap with the checkbox state, before dismiss.
     */
    private final JallaRenBoolCallBack statusCb;

    private WindowManager.LayoutParams params; // windows管理

    /**
     * 展示公告图片，关闭时回调是否勾选屏蔽
     */
    public JallaRenVFiveNoticeDialog(Activity activity, String picUrl, String picJumpLink, JallaRenBoolCallBack statusCb){
        super(activity, JallaRenRes.getStyleId(activity,"JallaRen_Activity_Dialog"));
        this.activity = activity;
        this.statusCb = statusCb;
        this.picUrl = picUrl;
        this.picJumpLink = picJumpLink;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Hides the navigation and status bars while the dialog's window is shown.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        view = LayoutInflater.from(activity).inflate(JallaRenRes.getLayoutId(activity,"jallaren_vfive_notice_view"),null);
        setContentView(view);

        jallaren_vfive_notice_checkbox = view.findViewById(JallaRenRes.getId(activity,"jallaren_vfive_notice_checkbox"));

        jallaren_vfive_notice_pic = view.findViewById(JallaRenRes.getId(activity,"jallaren_vfive_notice_pic"));

        // The download starts right away; the image view stays empty until the bitmap is posted
        // back.
        setBitmap(jallaren_vfive_notice_pic);

        jallaren_vfive_notice_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When JallaRenUtils.checkEmpty reports the link empty, a tap does nothing.
                if(JallaRenUtils.checkEmpty(picJumpLink)) return;

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(picJumpLink));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("kxd", "no activity for url : " + picJumpLink, e);
                }
            }
        });

        jallaren_vfive_notice_close = view.findViewById(JallaRenRes.getId(activity,"jallaren_vfive_notice_close"));
        jallaren_vfive_notice_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusCb.finish(jallaren_vfive_notice_checkbox.isChecked());
                dismiss();
            }
        });

        // Back presses and outside touches cannot close the dialog, so statusCb is reached only
        // through the close button.
        setCancelable(false);

        params = window.getAttributes();
        params.format = PixelFormat.RGBA_8888;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Assigning flags replaces every flag the window already had instead of adding this one.
        params.flags = WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE;
        window.setAttributes(params);

    }

    @Override
    public void show() {
        // The size is set after super.show, once the window exists. The +0.5f rounds to the
        // nearest pixel: at density 2.0 landscape gives 1400 by 670 px and portrait 690 by 940 px;
        // at 1.5, 335 dp becomes 503 px.
        super.show();
        if(JallaRenAppInfo.isLandscape(activity)) {
            DisplayMetrics d = new DisplayMetrics();
            //获取屏幕
            getWindow().getWindowManager().getDefaultDisplay().getMetrics(d);
            //获取对话框当前的参数值
            WindowManager.LayoutParams p  = getWindow().getAttributes();
            Log.d("kxd","p.height = "+p.height+", p.width"+p.width);
            p.gravity = Gravity.CENTER;
            //此处可以根据自己需求设置大小
            p.height = (int) (335.0f * activity.getResources().getDisplayMetrics().density + 0.5f);
            p.width = (int) (700.0f * activity.getResources().getDisplayMetrics().density + 0.5f);
            getWindow().setAttributes(p);
        } else {
            DisplayMetrics d = new DisplayMetrics();
            //获取屏幕
            getWindow().getWindowManager().getDefaultDisplay().getMetrics(d);
            //获取对话框当前的参数值
            WindowManager.LayoutParams p  = getWindow().getAttributes();
            Log.d("kxd","p.height = "+p.height+", p.width"+p.width);
            p.gravity = Gravity.CENTER;
            //此处可以根据自己需求设置大小
            p.height = (int) (470.0f * activity.getResources().getDisplayMetrics().density + 0.5f);
            p.width = (int) (345.0f * activity.getResources().getDisplayMetrics().density + 0.5f);
            getWindow().setAttributes(p);
        }

    }

    /**
     * 图片url转图片
     * @param v 显示图片的控件
     */
    private void setBitmap(final ImageView v){
        // Each call starts its own thread and sends a GET; only an HTTP 200 response is decoded.
        // The bitmap is set through runOnUiThread because views may only be touched on the main
        // thread.
        new Thread(new Runnable() {
            // Kept as a field of the runnable so the inner UI runnable can read it after the
            // assignment.
            Bitmap bmp;
            @Override
            public void run() {
                URL url = null;
                HttpURLConnection conn = null;
                try {
                    url = new URL(picUrl);
                    // 获得连接
                    conn = (HttpURLConnection)url.openConnection();
                    conn.setRequestMethod("GET");

                    // The 10 second limit covers only opening the connection.
                    conn.setConnectTimeout(10000);//设置超时时间为10秒
                    conn.connect();

                    int code = conn.getResponseCode();
                    Log.d("kxd", "--------------- logo code = "+code);
                    if(code == HttpURLConnection.HTTP_OK){
                        InputStream inputStream = conn.getInputStream();
                        bmp = BitmapFactory.decodeStream(inputStream);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                v.setImageBitmap(bmp);
                            }
                        });
                        // The stream is closed after the UI update has been posted; the bitmap is
                        // already decoded, so the posted runnable does not need the stream.
                        inputStream.close();
                    }else{
                        Log.d("kxd", "logo 服务启发生错误");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("kxd", "logo 网络连接错误");
                } finally {
                    // Disconnect runs on success, on a non-200 code and on IOException alike.
                    if (conn != null) conn.disconnect();
                }
            }
        }).start();
    }
}
