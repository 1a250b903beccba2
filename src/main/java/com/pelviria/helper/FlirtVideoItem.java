/*
 * A plain holder for one flirt video: the owning user's id, the video URL and its preview image
 * URL, set and read through unchecked getters and setters.
 */
package com.pelviria.helper;

public class FlirtVideoItem {
    private String userId;
    private String videoUrl;
    private String imageUrl;

    public FlirtVideoItem() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
