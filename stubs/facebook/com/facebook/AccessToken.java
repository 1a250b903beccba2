// Plain stand-in for the Facebook Android SDK's sign-in, for runs on this machine (not the SDK).
package com.facebook;

import org.json.JSONObject;

// Holds the signed-in account (id, name, email, birthday) that GraphRequest answers with.
public class AccessToken {
    final JSONObject me;

    public AccessToken(JSONObject me) {
        this.me = me;
    }
}
