package com.gartavia.callback;

/**
 * Real-name check result. The only container leaves the check empty and never calls it.
 */
public interface OnJuHeShiMingCallBack {
}
