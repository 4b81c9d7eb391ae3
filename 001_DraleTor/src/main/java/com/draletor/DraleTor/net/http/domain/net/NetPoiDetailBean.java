/*
 * Mutable bean for a POI's detail, the value NetPoiDetailListener hands to onSuccess: name, phone,
 * logo URL, address, intro, remark and two type strings, each with a plain getter and setter.
 */
package com.draletor.DraleTor.net.http.domain.net;

/**
 * A POI's detail.
 */
public class NetPoiDetailBean {

    private String poiName;

    /**
     * poiTel is a String, so any number format, including leading zeros or a plus sign, is kept as
     * given.
     */
    private String poiTel;

    /**
     * poiLogoUrl is stored as given, and this class neither loads nor validates it.
     */
    private String poiLogoUrl;

    private String poiAddress;

    private String poiIntro;

    private String poiRemark;

    /**
     * poiBigType and poiSmallType are free strings, and nothing here requires the small type to
     * belong to the big one.
     */
    private String poiBigType;

    private String poiSmallType;

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getPoiTel() {
        return poiTel;
    }

    public void setPoiTel(String poiTel) {
        this.poiTel = poiTel;
    }

    public String getPoiLogoUrl() {
        return poiLogoUrl;
    }

    public void setPoiLogoUrl(String poiLogoUrl) {
        this.poiLogoUrl = poiLogoUrl;
    }

    public String getPoiAddress() {
        return poiAddress;
    }

    public void setPoiAddress(String poiAddress) {
        this.poiAddress = poiAddress;
    }

    public String getPoiIntro() {
        return poiIntro;
    }

    public void setPoiIntro(String poiIntro) {
        this.poiIntro = poiIntro;
    }

    public String getPoiRemark() {
        return poiRemark;
    }

    public void setPoiRemark(String poiRemark) {
        this.poiRemark = poiRemark;
    }

    public String getPoiBigType() {
        return poiBigType;
    }

    public void setPoiBigType(String poiBigType) {
        this.poiBigType = poiBigType;
    }

    public String getPoiSmallType() {
        return poiSmallType;
    }

    public void setPoiSmallType(String poiSmallType) {
        this.poiSmallType = poiSmallType;
    }
}
