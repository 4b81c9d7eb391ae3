package com.draletor.DraleTor.net.http.domain.back;

/**
 * A POI's name and style keys as the provider's API gives them for a floor; the map parsers
 * label the plans with them by poiId.
 */
public class HttpBackPOIName {

    /**
     * poiId is an int here but a String in HttpBackPOIPoint, so matching the two needs a
     * conversion. Setters let code build or fill one directly.
     */
    private int poiId;

    private String poiName;

    private String poiType;

    private String poiStypeId;

    private String logoUrl;

    public int getPoiId() {
        return poiId;
    }

    public void setPoiId(int poiId) {
        this.poiId = poiId;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getPoiType() {
        return poiType;
    }

    public void setPoiType(String poiType) {
        this.poiType = poiType;
    }

    public String getPoiStypeId() {
        return poiStypeId;
    }

    public void setPoiStypeId(String poiStypeId) {
        this.poiStypeId = poiStypeId;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }
}
