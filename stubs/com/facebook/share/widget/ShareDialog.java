// Stand-in for the Facebook SDK's ShareDialog: nothing is shared by itself. show(content) starts an activity for result
// with the dialog's request code; the result Intent, handed to CallbackManager.onActivityResult, goes to the registered
// FacebookCallback: EXTRA_ERROR gives onError, RESULT_OK gives onSuccess, anything else gives onCancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    /** Action of the Intent started for the share. */
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    /** Extra of the started Intent: the link shared (String). */
    public static final String EXTRA_CONTENT_URL = "facebook.share.content_url";
    /** Extra of the result Intent: an error message. */
    public static final String EXTRA_ERROR = "facebook.share.error";

    private final Activity activity;
    /**
     * Stays 0 here unless set; the Facebook SDK starts from its own share request code.
     */
    private int requestCode;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(requestCode, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result());
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtra(EXTRA_CONTENT_URL, String.valueOf(content.getContentUrl()));
        activity.startActivityForResult(intent, requestCode);
    }
}
