// Plain stand-in for the Facebook Android SDK's sign-in, for runs on this machine (not the SDK).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
