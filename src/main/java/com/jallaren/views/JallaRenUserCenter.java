/*
 * Hosts a user-center web page in a WebView, loaded from a URL built from the "accessToken" intent
 * extra, the device language and a small JSON extend value. Links whose scheme, host and port
 * match the user-center base stay in the WebView, and all others go to the system through
 * ACTION_VIEW. A web file-upload request opens a chooser under FILE_CHOOSER_REQUEST_CODE and keeps
 * the WebView callback in a field. onActivityResult later answers that callback with the picked
 * content URI or a compressed copy of a camera photo. The same method sends Google and Facebook
 * login results to their controllers, new intents go to the TikTok API, and the back key closes
 * the activity.
 */
package com.jallaren.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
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

import com.jallaren.controller.JallaRenFbCtrl;
import com.jallaren.controller.JallaRenGoogleLoginCtrl;
import com.jallaren.controller.JallaRenTiktokApi;
import com.jallaren.controller.JallaRenUserCenterJs;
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

public class JallaRenUserCenter extends  JallaRenBaseActivity {

    private JallaRenRoundWebView jallaren_usercenter_webview; // 用户中心webview

    /**
     * Read from the "accessToken" intent extra in onCreate and put into the user-center query
     * string as-is.
     */
    private String accessToken = "";

    private Activity activity;

    private JallaRenLoadingDialog loadingDialog = null; // webview加载框

    /**
     * Holds a non-null value only after onShowFileChooser has created a camera file;
     * onActivityResult then treats a result with no data as a camera shot.
     */
    private String cameraImagePath;                     //相机 图片Path路径
    /**
     * Callback for the older openFileChooser forms; it gets one Uri or null, and is then cleared
     * so it is answered only once.
     */
    private ValueCallback<Uri> uploadMessage;           //文件上传
    /**
     * Callback for onShowFileChooser; before a new one is stored, any earlier pending one is
     * answered with null, so the page is never left waiting.
     */
    private ValueCallback<Uri[]> uploadMessageArray;    //文件上传

    /**
     * Absolute path of the camera output file, used as the source for compression.
     */
    private String filePath = ""; //原文件路径
    /**
     * Reset by selectImage on each chooser request to <external storage>/QWB/temp/compress.png,
     * where the compressed camera photo is written.
     */
    String compressPath = "";

    /**
     * All chooser paths use this code, and onActivityResult matches it to tell file results apart
     * from login results.
     */
    private final static int FILE_CHOOSER_REQUEST_CODE = 1;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        // Stores this activity in the shared status singleton before any view setup.
        JallaRenStatus.instance().currentActivity = activity;

        // Layout, view, string and style ids are looked up by name at runtime through JallaRenRes.
        setContentView(JallaRenRes.getLayoutId(this,"jallaren_usercenter"));

        accessToken = getIntent().getStringExtra("accessToken");

        jallaren_usercenter_webview = findViewById(JallaRenRes.getId(this,
                "jallaren_usercenter_webview"));
        loadingDialog = new JallaRenLoadingDialog(activity, JallaRenRes.getString(this,
                "jallaren_loading_web"));
        jallaren_usercenter_webview.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("kxd", "setWebViewClient onPageFinished" );

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("kxd", "setWebViewClient shouldOverrideUrlLoading == url : " + url);
                // A same-origin page returns the default result, false, so the WebView loads it in
                // place.
                if (isUserCenterUrl(url)) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                // Any other URL, such as a store or mailto link, goes to whichever app handles
                // ACTION_VIEW. Returning true keeps the WebView from loading it, even when no app
                // matched and only the error was logged.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Log.e("kxd", "no activity for url : " + url, e);
                }
                return true;
            }
        });
        jallaren_usercenter_webview.setWebChromeClient(new WebChromeClient(){
            // These openFileChooser forms are not overrides in the public API; older WebView
            // versions call them by signature. Each one opens a plain any-type content picker
            // without a camera option.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // Runs before every pick, so compressPath is rebuilt and any old compress.png is
                // deleted.
                selectImage();
                uploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_REQUEST_CODE);
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                selectImage();
                uploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                activity.startActivityForResult(Intent.createChooser(i, "File Browser"), FILE_CHOOSER_REQUEST_CODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                selectImage();
                uploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_REQUEST_CODE);
            }

            //Android 5.0+
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                selectImage();

                // Answers a still-pending earlier request with null before replacing it.
                if (uploadMessageArray != null) {
                    uploadMessageArray.onReceiveValue(null);
                }
                uploadMessageArray = filePathCallback;
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera is offered only if some app handles image capture and the target file
                // could be created; otherwise intentArray stays empty and only the content picker
                // shows.
                if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                    } catch (IOException ex) {
                        Log.e("onShowFileChooser", "Image file creation failed", ex);
                    }
                    if (photoFile != null) {
                        // Has a non-null value from here on, so a later empty result will be read
                        // as a camera shot.
                        cameraImagePath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra("PhotoPath", cameraImagePath);
                        // The raw path without the "file:" prefix is what afterChosePic
                        // compresses.
                        filePath = photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    } else {
                        takePictureIntent = null;
                    }
                }
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("*/*");
                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                // The chooser uses the GET_CONTENT picker as its main intent and the camera as an
                // extra initial intent, so both report back under one request code.
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST_CODE);
                // Returning true tells the WebView that filePathCallback will be answered later,
                // in onActivityResult.
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Log.i("kxd", "setWebChromeClient onJsConfirm" );
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
                Log.i("kxd", "setWebChromeClient onShowCustomView" );
            }

            @Override
            public void onHideCustomView() {
                Log.i("kxd", "setWebChromeClient onHideCustomView");
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.i("kxd", "setWebChromeClient onJsAlert" );
                return super.onJsAlert(null, url, message, result);
            }
            @Override
            public void onProgressChanged(WebView view, final int newProgress) {
                super.onProgressChanged(view, newProgress);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loading dialog is hidden at 100 percent progress and shown at any
                        // other value, always on the UI thread; any exception from show or dismiss
                        // is swallowed.
                        try {
                            if (newProgress == 100) {
                                if (loadingDialog != null) {
                                    if (loadingDialog != null && loadingDialog.isShowing())
                                        loadingDialog.dismiss();
                                }
                            } else {
                                if (loadingDialog != null && !loadingDialog.isShowing())
                                    loadingDialog.show();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

        });

        WebSettings webSettings = jallaren_usercenter_webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDatabasePath(activity.getDir("databases", MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(activity.getDir("geolocation", MODE_PRIVATE).getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // setMixedContentMode exists only from API 21, so older devices keep their default.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        JallaRenUserCenterJs jallarenUserCenterJs = new JallaRenUserCenterJs(this, jallaren_usercenter_webview);
        // Exposes the bridge to page scripts as window.android.
        jallaren_usercenter_webview.addJavascriptInterface(jallarenUserCenterJs,"android");

        JSONObject extend = new JSONObject();
        try {
            extend.put("isPortrait", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The extend object serializes as {"isPortrait":true}, giving
        // <base>/tabs?access_token=<token>&language=<lang>&extend={"isPortrait":true}.
        String url = JallaRenSDKConstants.JallaRenSDK_USERCENTER_URL + "/tabs?access_token=" + accessToken + "&language=" + JallaRenLanguage.getLanguage(activity) + "&extend=" + extend;
        // Only the base path is logged, so the token stays out of the log.
        Log.d("kxd", "usercenter = "+ JallaRenSDKConstants.JallaRenSDK_USERCENTER_URL + "/tabs");
        jallaren_usercenter_webview.loadUrl(url);
    }

    private boolean isUserCenterUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(JallaRenSDKConstants.JallaRenSDK_USERCENTER_URL);
        return target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("kxd", "onKeyDown 1 ");
        // Back always closes the activity, even when the WebView has history to go back to.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Log.d("kxd", "onKeyDown KEYCODE_BACK 2 ");
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void selectImage() {
        compressPath = Environment.getExternalStorageDirectory().getPath() + "/QWB/temp";
        File baseFile = new File(compressPath);
        if (!baseFile.exists()) {
            baseFile.mkdirs();
        }
        // Deleting any existing compress.png makes the next compression write a new file.
        compressPath = compressPath + File.separator + "compress" + ".png";
        File file = new File(compressPath);

        if (file.exists()) {
            file.delete();//删除原文件
        }
    }

    /**
     * 创建用来存储图片的文件
     * @return 创建的图片文件
     * @throws IOException
     */
    private File createImageFile() throws IOException {

        String timeStamp = String.valueOf(1000L);
        String imageFileName = "img_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // createTempFile adds its own unique part between the prefix and ".jpg", so repeated calls
        // still get distinct files.
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("kxd", "usercenter onActivityResult, " + requestCode + ", " + resultCode);

        // Login request codes are checked first and return early, so file-chooser handling never
        // sees them.
        if(requestCode == JallaRenSDKConstants.JallaRenSDK_GOOGLE_LOGIN_IN_USERCENTER_REQUEST_CODE) {
            JallaRenGoogleLoginCtrl.instance().onActivityResult(requestCode, resultCode, intent);
            return;
        }

        if(requestCode == JallaRenSDKConstants.JallaRenSDK_FB_LOGIN_REQUEST_CODE) {
            JallaRenFbCtrl.instance().onActivityResult(requestCode, resultCode, intent);
            return;
        }

        // On Lollipop and later, any request code other than the chooser's, or a non-OK result,
        // still reaches the callback below with results null. The pending uploadMessageArray is
        // therefore answered empty and cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Uri[] results = null;
            if(requestCode == FILE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK){

                if(uploadMessageArray==null){
                    return;
                }

                // A camera shot usually comes back with no intent or no data. The file at filePath
                // is then compressed into compressPath, and a failed compression reports null.
                if (intent == null || intent.getData() == null) {
                    // 拍照返回时intent为空或不带data，使用拍摄的图片文件
                    if(cameraImagePath!=null) {
                        Uri photo = afterChosePic(filePath, compressPath);
                        results = photo == null ? null : new Uri[]{photo};
                    }
                } else {
                    String dataString = intent.getDataString();
                    // For content picks the data string is passed back as a single-element array.
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                        Log.d("tag", intent.toString());
                    }
                }
            }
            if(uploadMessageArray==null){
                return;
            }
            uploadMessageArray.onReceiveValue(results);
            uploadMessageArray = null;

        } else {
            // On older versions only the chooser code is handled; a cancelled result or an intent
            // with no data gives null.
            if (requestCode == FILE_CHOOSER_REQUEST_CODE) {

                if(uploadMessage==null){
                    return;
                }

                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;

            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        JallaRenTiktokApi.instance().onNewIntent(intent);
    }


    /**
     * Runs JallaRenFileUploadUtils.compressFile and turns the output file into a file Uri. Any
     * exception gives null, so the page receives no file.
     */
    private Uri afterChosePic(String originalPath, String compressPath) {
        File compressedImage = null;
        try {
            compressedImage = JallaRenFileUploadUtils.compressFile(originalPath, compressPath);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        //需要将临时路径转成uri
        return Uri.fromFile(compressedImage);
    }

}
