/*
 * Mutable video record; thumb starts at the same fixed image URL in every instance.
 */
package com.pelviria.helper;

public class UserVideoHelper {

    public String id ;
    public String url ;
    public String thumb = "https://chatbackend.example/gtalk/video/video-overlay.png";

    public UserVideoHelper() {
    }
}
