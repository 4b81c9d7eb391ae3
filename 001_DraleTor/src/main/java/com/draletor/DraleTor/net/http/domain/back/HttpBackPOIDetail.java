/*
 * Read-only holder for a POI's detail as the reply gives it: name, phone, photo path, address,
 * intro, remark and two type strings.
 */
package com.draletor.DraleTor.net.http.domain.back;

/**
 * A POI's detail.
 */
public class HttpBackPOIDetail {

    private String poiName;

    private String tel;

    private String photoPath;

    private String addr;

    private String intro;

    private String remark;

    /**
     * The two type fields are plain strings, and any of the eight fields is null when left
     * unfilled.
     */
    private String poiBigtype;

    private String poiSmalltype;

    public String getPoiName() {
        return poiName;
    }

    public String getTel() {
        return tel;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public String getAddr() {
        return addr;
    }

    public String getIntro() {
        return intro;
    }

    public String getRemark() {
        return remark;
    }

    public String getPoiBigtype() {
        return poiBigtype;
    }

    public String getPoiSmalltype() {
        return poiSmalltype;
    }
}
