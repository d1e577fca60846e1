package com.jallaren.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toast, posted to the main thread so it can be called from any thread.
 */
public class JallaRenToast {

    public static void showMsg(final Context context, final String msg) {
        // Toasts need a Looper thread. Posting to the main looper makes a call from a worker
        // thread work too, and even on the main thread the toast comes later.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
