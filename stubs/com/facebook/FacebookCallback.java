// Stand-in for the Facebook SDK's FacebookCallback: exactly one of its methods is called per result.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
