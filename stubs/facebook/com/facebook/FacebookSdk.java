// Plain stand-in for the Facebook Android SDK's sign-in, for runs on this machine (not the SDK).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
