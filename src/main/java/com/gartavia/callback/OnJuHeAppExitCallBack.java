package com.gartavia.callback;

/**
 * Exit request: JuHeGameExit when the game shows its own exit dialog, JuHeChannelSDKExit when the
 * channel SDK shows one.
 */
public interface OnJuHeAppExitCallBack {
    /**
     * JuHeSdk.doJuHeAppExit calls the container on the UI thread, so a dialog can be built here.
     */
    void JuHeGameExit();

    void JuHeChannelSDKExit();
}
