/*
 * Holds one video entry, a key and a URL, each read and written through its own getter and setter.
 */
package com.alvanex.model;

/**
 * One entry of a business's Videos node: the key and the video URL.
 */
public class VideoModel {
    private String id, url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
