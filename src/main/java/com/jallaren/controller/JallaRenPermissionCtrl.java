/*
 * Requests the notification permission on Android 13 and later, and storage permission after an
 * explanatory dialog, then reports the outcome through callbacks stored on a lazily created shared
 * instance. Each request method saves its activity and callback in fields. The host must forward
 * its permission results to onRequestPermissionsResult, which matches them by request code 40 or
 * 99 to the saved callback.
 */
package com.jallaren.controller;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jallaren.interfaces.JallaRenPermissionFinish;
import com.jallaren.interfaces.JallaRenPermissionStatus;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.tools.JallaRenUtils;

/**
 * @name JallaRenPermissionCtrl
 * @describe this class is used to request notification and storage permissions
 */
public class JallaRenPermissionCtrl {

    /**
     * Returns the same instance on every call, so the callback fields below are overwritten by
     * each new request.
     */
    public static JallaRenPermissionCtrl instance(){
        if(permissionCtrl==null){
            permissionCtrl = new JallaRenPermissionCtrl();
        }
        return permissionCtrl;
    }

    public static JallaRenPermissionCtrl permissionCtrl;

    /**
     * Holds only the notification permission, which is requested with code 40.
     */
    private String[] push_permissions = {Manifest.permission.POST_NOTIFICATIONS};

    private Activity activity;
    /**
     * Read when a code-40 result arrives; null means no notification request has stored a callback
     * yet.
     */
    private JallaRenPermissionFinish permissionFinished;
    private JallaRenPermissionStatus status;

    /**
     * @name requestPermission
     * @describe 意图方法，  处理 targetSdkVersion >= 33 时 android 13 及以上系统的通知权限
     * @param activity current activity
     * @param finish called when no request is needed or the request has finished
     */
    public void requestPermission(final Activity activity, final JallaRenPermissionFinish finish){
        this.activity = activity;
        permissionFinished = finish;

        // Both the app's target SDK and the device's SDK must be at least 33 for a request to be
        // made; otherwise onComplete is called at once.
        int targetSdk = activity.getApplicationInfo().targetSdkVersion;
        Log.d("kxd", "jallaren targetSdkVersion = "+targetSdk);
        // >= 13 sdk
        if(targetSdk >= Build.VERSION_CODES.TIRAMISU){
            // check current system version whether >= 13
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.TIRAMISU){
                Log.d("kxd", "jallaren checkPermission   3");
                int status = ContextCompat.checkSelfPermission(activity, push_permissions[0]);
                // If the permission is not granted, the request uses code 40 and onComplete waits
                // for onRequestPermissionsResult; if it is already granted, the call completes
                // immediately.
                if(status!= PackageManager.PERMISSION_GRANTED){
                    // permission has not granted
                    ActivityCompat.requestPermissions(activity, push_permissions, 40);
                }else{
                    finish.onComplete();
                }
            }else{
                Log.d("kxd", "jallaren checkPermission   2");
                finish.onComplete();
            }
        }else{
            Log.d("kxd", "jallaren checkPermission   1");
            finish.onComplete();
        }

    }

    /**
     * Checks only the first permission from the storage list. If it is missing, a non-cancellable
     * dialog showing alert is displayed, whose only button requests the whole list with code 99;
     * otherwise agreed is called immediately.
     */
    public void requestStoragePermission(final Activity activity, String alert, JallaRenPermissionStatus status){

        this.activity = activity;
        this.status = status;
        final String[] permissions = JallaRenUtils.getStoragePermisssion(activity);
        Log.d("kxd", "jallaren targetSdkVersion = "+activity.getApplicationInfo().targetSdkVersion);
        int permissionStatus = ContextCompat.checkSelfPermission(activity, permissions[0]);
        if(permissionStatus!= PackageManager.PERMISSION_GRANTED){
            // permission has not granted
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(JallaRenRes.getString(activity, "jallaren_storage_title"));
            builder.setMessage(alert);
            builder.setCancelable(false);
            builder.setPositiveButton(JallaRenRes.getString(activity, "jallaren_confirm"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(activity, permissions, 99);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }else{
            status.agreed();
        }

    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
        Log.e("kxd", "jallaren requestCode = "+requestCode+", permissions.num = "+permissions.length+", grantResults.num = "+grantResults.length);

        // Code 40 completes whether or not notifications were granted.
        if(requestCode == 40){
            if(permissionFinished==null){
                return;
            }
            permissionFinished.onComplete();
        }else if(requestCode == 99){
            // Ignored when no storage request has stored a callback.
            if(status == null){
                return;
            }
            // An empty grantResults array, which Android delivers when the request is interrupted,
            // counts as refused.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                status.agreed();
            } else {
                status.refused();
            }
        }

    }


}
