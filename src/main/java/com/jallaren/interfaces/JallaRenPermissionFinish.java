package com.jallaren.interfaces;

/**
 * Called when a permission request is not needed or has finished.
 */
public interface JallaRenPermissionFinish {

    void onComplete();
}
