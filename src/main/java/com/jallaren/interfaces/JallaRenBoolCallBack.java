package com.jallaren.interfaces;

/**
 * Called once when a step has finished, with a yes/no answer.
 */
public interface JallaRenBoolCallBack {

    void finish(boolean result);
}
