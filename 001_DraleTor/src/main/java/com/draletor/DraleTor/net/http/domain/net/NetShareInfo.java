/*
 * Mutable bean for a created location share, the value NetShareInfoListener hands to onSuccess: a
 * long timestamp and description, title, image URL and link strings, each with a plain getter and
 * setter.
 */
package com.draletor.DraleTor.net.http.domain.net;

/**
 * A created location share: what to show and the link to send.
 */
public class NetShareInfo {

    /**
     * timestamp is a long with no unit set here, and it stays 0 until setTimestamp is called.
     */
    private long timestamp;

    private String desc;

    private String title;

    private String imageUrl;

    private String link;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
