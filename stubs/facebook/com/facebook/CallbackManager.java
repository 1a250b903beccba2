// Plain stand-in for the Facebook Android SDK's sign-in, for runs on this machine (not the SDK).
package com.facebook;

import android.content.Intent;

// LoginButton calls its callback itself, so there is no activity result to hand on.
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
