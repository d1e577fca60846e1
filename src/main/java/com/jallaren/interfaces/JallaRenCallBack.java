package com.jallaren.interfaces;

/**
 * Called once when a step has finished; msg may be null.
 */
public interface JallaRenCallBack {

    void finish(String msg);
}
