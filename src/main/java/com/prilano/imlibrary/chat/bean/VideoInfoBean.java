/*
 * Holds one chat video's values. Duration and rotation are given when it is made and stay public
 * and writable. The video and cover paths are set afterwards and stay null until then.
 */
package com.prilano.imlibrary.chat.bean;

/**
 * A video of the chat: its file, its cover, its length in ms and the rotation it plays with.
 */
public class VideoInfoBean {
    public long duration;
    public float rotation;
    private String videoUrl;
    private String videoCoverUrl;

    public VideoInfoBean(int duration, float rotation) {
        this.duration = duration;
        this.rotation = rotation;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoCoverUrl() {
        return videoCoverUrl;
    }

    public void setVideoCoverUrl(String videoCoverUrl) {
        this.videoCoverUrl = videoCoverUrl;
    }
}
