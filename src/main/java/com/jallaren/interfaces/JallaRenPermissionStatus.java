package com.jallaren.interfaces;

/**
 * Answer to a permission request: granted or refused.
 */
public interface JallaRenPermissionStatus {

    void agreed();

    void refused();
}
