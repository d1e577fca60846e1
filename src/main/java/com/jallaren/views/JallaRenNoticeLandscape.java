/*
 * Shows the user-center notice page in landscape inside a rounded WebView. The page URL is built
 * from the launching Intent's access token, the device language and an extend JSON with isPortrait
 * set to false. The WebChromeClient turns the page's file inputs into a system chooser. Before
 * each launch, selectImage clears the compression target, and the 5.0+ path may also create a
 * camera target file. onActivityResult later reads that shared state, answers the stored
 * ValueCallback once and then clears it. A loading dialog follows page progress, the page can call
 * into JallaRenNoticeJs, and Back closes the screen.
 */
package com.jallaren.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jallaren.controller.JallaRenNoticeJs;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenLanguage;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.utils.JallaRenFileUploadUtils;
import com.jallaren.utils.JallaRenSDKConstants;
import com.jallaren.views.zdy.JallaRenRoundWebView;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All setup happens in onCreate; the file-picking fields below must survive from a chooser launch
 * until the matching onActivityResult call.
 */
public class JallaRenNoticeLandscape extends JallaRenBaseActivity {

    /**
     * Holds the notice page; onCreate gives it both clients, its settings and the "android"
     * JavaScript interface.
     */
    private JallaRenRoundWebView jallaren_notice_landscape_webview;
    private Activity activity;
    private JallaRenLoadingDialog loadingDialog;
    /**
     * Pending answer for the older openFileChooser route; each overload overwrites it, and
     * onActivityResult sends one Uri (or null) and then resets it to null.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending answer for onShowFileChooser; a new request first answers the previous one with
     * null, so an earlier file input is never left waiting.
     */
    private ValueCallback<Uri[]> uploadMessageArray;
    /**
     * Shared by every chooser launch; onActivityResult only processes results carrying this code.
     */
    private final static int FILE_CHOOSER_REQUEST_CODE = 1;

    /**
     * The camera target path with a "file:" prefix; onActivityResult takes the camera route only
     * when this is non-null, and only onShowFileChooser assigns it.
     */
    private String cameraPhotoPath;

    /**
     * Plain absolute path of the camera target, passed to afterChosePic as the source image to
     * compress.
     */
    private String filePath = "";

    //压缩后图片的存储路径
    String compressPath = "";

    /**
     * Read from the "accessToken" extra; a missing extra leaves it null, and string concatenation
     * then puts the text "null" into the URL.
     */
    private String accessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Publishes this screen as the current activity in the shared JallaRenStatus instance
        // before the layout is set.
        JallaRenStatus.instance().currentActivity = activity;


        //设置布局内容
        setContentView(JallaRenRes.getLayoutId(this, "jallaren_notice_landscape"));

        accessToken = getIntent().getStringExtra("accessToken");

        jallaren_notice_landscape_webview = findViewById(JallaRenRes.getId(this, "jallaren_notice_landscape_webview"));


        // Created hidden; onProgressChanged is the only place that shows or dismisses it.
        loadingDialog = new JallaRenLoadingDialog(activity, JallaRenRes.getString(this, "jallaren_loading_web"));

        //设置Web视图
        jallaren_notice_landscape_webview.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                Log.i("kxd", "setWebViewClient onPageFinished");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Log.i("kxd", "setWebViewClient shouldOverrideUrlLoading == url : "+url);
                // Returning the default result lets the WebView load every link itself; the
                // override only logs the URL.
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });
        //“支持访问本地文件上传”“打开系统文件夹进行文件选择”“调用系统相机拍摄照片并上传”
        jallaren_notice_landscape_webview.setWebChromeClient(new WebChromeClient() {

            // Older-WebView file input hook: it clears the compress target, stores the callback
            // and offers any file type; the pre-5.0 branch of onActivityResult answers it.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                selectImage();
                uploadMessage = valueCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                activity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILE_CHOOSER_REQUEST_CODE);
            }

            // Same flow as the single-argument hook; acceptType is ignored, so all types are
            // offered.
            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                selectImage();
                uploadMessage = valueCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                activity.startActivityForResult(Intent.createChooser(intent, "File Browser"), FILE_CHOOSER_REQUEST_CODE);
            }

            // acceptType and capture are both ignored here, so no camera entry is added on this
            // route.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                selectImage();
                uploadMessage = valueCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                activity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILE_CHOOSER_REQUEST_CODE);

            }

            // For Android 5.0+
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Deletes any old compress.png first, so a camera result is compressed into an
                // empty target.
                selectImage();
                // Cancels a request that is still pending, so only one callback is outstanding at
                // a time.
                if (uploadMessageArray != null) {
                    uploadMessageArray.onReceiveValue(null);
                }
                uploadMessageArray = filePathCallback;

                // The photo is written to a file created here, not returned inside the result
                // Intent; that is why onActivityResult reads filePath when the result has no data.
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                    } catch (IOException ex) {
                        Log.e("onShowFileChooser", "Image file creation failed", ex);
                    }

                    if (photoFile != null) {
                        // Both forms of the path are kept: the prefixed one is put on the intent
                        // and gates the camera route, and the plain one is the compression source.
                        cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra("PhotoPath", cameraPhotoPath);
                        filePath = photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    } else {
                        // Without a target file there is nowhere for the photo to go, so the
                        // camera entry is dropped and only the content picker is offered.
                        takePictureIntent = null;
                    }
                }

                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("*/*");

                // EXTRA_INITIAL_INTENTS places the camera next to the content pickers; an empty
                // array means the chooser lists pickers only.
                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                // The result returns to onActivityResult with FILE_CHOOSER_REQUEST_CODE; returning
                // true tells the WebView that the stored callback will be answered there.
                startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST_CODE);
                return true;

            }

            @Override
            public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
                Log.i("kxd", "setWebChromeClient onJsConfirm");
                return super.onJsConfirm(webView, url, message, jsResult);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
                Log.i("kxd", "setWebChromeClient onShowCustomView");
            }

            @Override
            public void onHideCustomView() {
                Log.i("kxd", "setWebChromeClient onHideCustomView");
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                Log.i("kxd", "setWebChromeClient onJsAlert");
                return super.onJsAlert(null, url, message, jsResult);
            }

            //监听加载进度
            @Override
            public void onProgressChanged(WebView view, final int newProgress) {
                // Progress values below 100 show the dialog and 100 dismisses it. For example, the
                // sequence 10, 60, 100 shows it once and then dismisses it, because the isShowing
                // checks skip repeats. The work is posted to the UI thread.
                super.onProgressChanged(view, newProgress);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            if (newProgress == 100) { //网页加载完了，让加载框消失
                                if(loadingDialog != null && loadingDialog.isShowing()){
                                    loadingDialog.dismiss();
                                }

                            } else {//未加载完毕，加载框显示
                                if(loadingDialog != null && !loadingDialog.isShowing()){
                                    loadingDialog.show();
                                }

                            }
                        }catch (Exception e){

                        }
                    }
                });
            }
        });


        //进行设置
        WebSettings webSettings = jallaren_notice_landscape_webview.getSettings();
        //如果访问的页面中要与Javascript交互，则WebView必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        //支持通过JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置可以访问文件
        webSettings.setAllowFileAccess(true);
        //不支持缩放
        webSettings.setSupportZoom(false);
        //隐藏原生的缩放控件
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        //支持viewport
        webSettings.setUseWideViewPort(true);
        //不支持多窗口
        webSettings.setSupportMultipleWindows(false);
        //开启DOM storage的 API 功能
        webSettings.setDomStorageEnabled(true);
        //启用geolocation定位 Enable Geolocation
        webSettings.setGeolocationEnabled(true);
        //设置数据库路径和定位的数据库路径
        webSettings.setDatabasePath(activity.getDir("databases", MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(activity.getDir("geolocation", MODE_PRIVATE).getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        //是否混合使用http和https，这个属性是Android5.0以上特有的
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        //加入js
        JallaRenNoticeJs noticeJs = new JallaRenNoticeJs(this);
        // Page scripts reach the JallaRenNoticeJs object through the global name android.
        jallaren_notice_landscape_webview.addJavascriptInterface(noticeJs, "android");

        // Only the isPortrait flag differs from the portrait screen's request; it is sent so the
        // page can pick its layout.
        JSONObject extend = new JSONObject();
        try {
            // put with a non-null key and a boolean does not throw in practice; the catch only
            // handles the checked JSONException.
            extend.put("isPortrait", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Built by plain concatenation. For example, token T and language L give
        // <base>/notive?access_token=T&language=L&extend={"isPortrait":false}, using the
        // JSONObject's toString.
        String url = JallaRenSDKConstants.JallaRenSDK_USERCENTER_URL + "/notive?access_token="+accessToken+"&language="+ JallaRenLanguage.getLanguage(activity)+"&extend="+extend;
        // Logs only the base path; the query, which holds the token, is left out of the log.
        Log.d("kxd", "notice = " + JallaRenSDKConstants.JallaRenSDK_USERCENTER_URL + "/notive");

        jallaren_notice_landscape_webview.loadUrl(url);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only delegates; this screen starts no permission request of its own.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("kxd", "onKeyDown 1 ");
        // Back always closes the screen; it does not step back through the WebView's history.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Log.d("kxd", "onKeyDown KEYCODE_BACK 2 ");
            finish();
            return true;
        }
        // All other keys get the default handling.
        return super.onKeyDown(keyCode, event);

    }

    /**
     * 预先清理
     * 开始选择图片/拍照
     */
    private void selectImage() {
        // Creates the temp directory if needed, then points compressPath at compress.png inside it
        // and deletes any old copy; every chooser entry calls this first.
        compressPath = Environment.getExternalStorageDirectory().getPath() + "/QWB/temp";
        File baseFile = new File(compressPath);
        if (!baseFile.exists()) {
            baseFile.mkdirs();
        }
        compressPath = compressPath + File.separator + "compress.png";
        //进行预先清除，防止图片重叠
        File file = new File(compressPath);
        if (file.exists()) {
            file.delete();
        }
    }


    /**
     * createTempFile adds generated characters between the prefix and ".jpg", so repeated calls
     * make distinct empty files in the public Pictures directory; it throws IOException when the
     * file cannot be created there.
     */
    private File createImageFile() throws IOException{
        //图片名字
        String imageFileName = "img_" + String.valueOf(1000L) + "_";
        //存储空间的公共图片目录
        File storageDir =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        //创建图片
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }


    /**
     * Routing depends on the SDK level, not on which hook was used; on 5.0+ only
     * uploadMessageArray is answered, and below 5.0 only uploadMessage is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 先调用父类方法
        super.onActivityResult(requestCode, resultCode, intent);
        //Android5.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Stays null on a cancel or a foreign request code; the callback then gets null, which
            // tells the WebView the pick ended so later file inputs still work.
            Uri[] results = null;
            //回传成功
            if(resultCode == Activity.RESULT_OK && requestCode == FILE_CHOOSER_REQUEST_CODE){

                //回传的时防止重复
                if(uploadMessageArray == null) return;
                //开始处理回传的图片
                if(intent == null || intent.getData() == null){
                    //拍照返回的图片地址
                    if(cameraPhotoPath != null){
                        // No data Uri means the camera wrote to filePath; the photo is compressed
                        // into compressPath, and a failed compression yields a null result.
                        Uri uri = afterChosePic(filePath, compressPath);
                        results = uri == null ? null : new Uri[]{uri};
                    }
                }else{
                    //选择图库返回的图片
                    String dataString = intent.getDataString();
                    if(dataString != null){
                        // Gallery or file-manager route: the single returned Uri is passed on as
                        // is, without compression.
                        results = new Uri[]{Uri.parse(dataString)};
                        Log.d("tag",intent.toString());

                    }
                }
            }
            // Reached on both success and failure; the callback is answered, then cleared so a
            // repeated result cannot answer it twice.
            if(uploadMessageArray == null) return;
            uploadMessageArray.onReceiveValue(results);
            uploadMessageArray = null;

        } else{
            //Android 5.0以下
            if(requestCode == FILE_CHOOSER_REQUEST_CODE){

                //回传的时防止重复
                if(uploadMessage  == null) return;

                // Null on a cancel or when there is no Intent; otherwise the picked Uri. No camera
                // file is involved on this route.
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;

            }

        }
    }


    /**
     * Delegates to JallaRenFileUploadUtils.compressFile and wraps the returned File as a file Uri;
     * any exception during compression makes it return null, which becomes a null pick.
     */
    private Uri afterChosePic(String curPath, String compressPath) {
        File file = null;
        try {
            //调用图片压缩处理
            file = JallaRenFileUploadUtils.compressFile(curPath, compressPath);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return Uri.fromFile(file);

    }

}
