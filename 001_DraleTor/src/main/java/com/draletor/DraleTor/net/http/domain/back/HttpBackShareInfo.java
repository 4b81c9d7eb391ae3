/*
 * Read-only holder for a created share: a long timestamp plus description, title, image URL and
 * link strings, read through getters only.
 */
package com.draletor.DraleTor.net.http.domain.back;

/**
 * A created location share.
 */
public class HttpBackShareInfo {

    private long timestamp;

    private String desc;

    private String title;

    private String imgUrl;

    private String link;

    public long getTimestamp() {
        return timestamp;
    }

    public String getDesc() {
        return desc;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLink() {
        return link;
    }
}
