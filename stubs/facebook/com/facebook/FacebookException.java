// Plain stand-in for the Facebook Android SDK's sign-in, for runs on this machine (not the SDK).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
