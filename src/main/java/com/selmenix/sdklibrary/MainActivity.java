/*
 * Hosts the Unity player and passes each lifecycle event, activity result, permission result, back
 * press and new intent to the JuHeSdk singleton. Every override calls the superclass first and the
 * SDK second, so the Unity side handles each event before the SDK sees it. onCreate also hands the
 * saved state and this activity to SdkBridge, after the SDK has been told of the activity.
 */
package com.selmenix.sdklibrary;

import android.content.Intent;
import android.os.Bundle;

import com.gartavia.juhesdk.JuHeSdk;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JuHeSdk.getInstance().onCreate(this);
        SdkBridge.InitBundle(savedInstanceState,this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        JuHeSdk.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        JuHeSdk.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JuHeSdk.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JuHeSdk.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The SDK is told of destruction only after the superclass has run its own teardown.
        super.onDestroy();
        JuHeSdk.getInstance().onDestroy(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        JuHeSdk.getInstance().onStop(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //聚合SDK -- onActivityResult()方法处理
        JuHeSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The superclass handles back first; if that finishes the activity, the SDK is still
        // notified afterward.
        super.onBackPressed();
        JuHeSdk.getInstance().onBackPressed(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike the lifecycle calls, only the intent is passed on, not the activity.
        JuHeSdk.getInstance().onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //聚合SDK -- onRequestPermissionsResult()方法处理
        JuHeSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns SdkBridge.DoTest's result for the same two arguments, unchanged.
     */
    public int DoTest(int x,int y){
        return SdkBridge.DoTest(x,y);
    }
}
