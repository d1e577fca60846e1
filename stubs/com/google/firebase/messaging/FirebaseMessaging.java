// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: getToken() completes with a registration token made up
// once (a random UUID kept for the life of the process); no push messages arrive.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static FirebaseMessaging instance;
    private static String token;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        synchronized (FirebaseMessaging.class) {
            if (token == null) {
                // Made up; the real token comes from the server.
                token = UUID.randomUUID().toString();
            }
        }
        return Task.forResult(token);
    }

    public void setAutoInitEnabled(boolean enable) {
        Log.d(TAG, "setAutoInitEnabled " + enable);
    }
}
