package com.gartavia.callback;

/**
 * Result of an extended API call: a success or a failure, each with a message.
 */
public interface JuHeCommonCb {
    /**
     * JuHeRefundDialog calls this with "close" each time it is dismissed.
     */
    void onJuHeSuccess(String msg);

    void onJuHeFail(String msg);
}
