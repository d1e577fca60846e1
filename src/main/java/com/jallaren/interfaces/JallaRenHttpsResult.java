package com.jallaren.interfaces;

/**
 * Result of a JallaRenHttpsApi request: the response body, or null on a network error or a
 * non-200 status. It has one method so that callers can pass a lambda.
 */
public interface JallaRenHttpsResult {

    /**
     * A null message means no usable response; callers check for it before parsing.
     */
    void result(String message);
}
