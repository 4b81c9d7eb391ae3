/*
 * Read-only holder for a building's detail: id, name, floor count, default floor, address parts,
 * and two floor lists, one of HttpBackBuildingInfoOverground and one of
 * HttpBackBuildingInfoUnderground entries.
 */
package com.draletor.DraleTor.net.http.domain.back;

import java.util.List;

/**
 * A building's detail with its floors above and below ground.
 */
public class HttpBackBuildingInfo {

    private String buildId;

    private String buildNameCn;

    /**
     * floorCnt is stored apart from the two lists, and nothing here checks that it equals their
     * combined size.
     */
    private int floorCnt;

    private int defaultFloor;

    private String buildAddr;

    private String pName;

    private String cName;

    private String aName;

    /**
     * Either list stays null when nothing fills it, and the getters hand out this same list, so a
     * caller's changes show here.
     */
    private List<HttpBackBuildingInfoOverground> overgroundFloor;

    private List<HttpBackBuildingInfoUnderground> undergroundFloor;

    public String getBuildId() {
        return buildId;
    }

    public String getBuildNameCn() {
        return buildNameCn;
    }

    public int getFloorCnt() {
        return floorCnt;
    }

    public int getDefaultFloor() {
        return defaultFloor;
    }

    public String getBuildAddr() {
        return buildAddr;
    }

    public String getpName() {
        return pName;
    }

    public String getcName() {
        return cName;
    }

    public String getaName() {
        return aName;
    }

    public List<HttpBackBuildingInfoOverground> getOvergroundFloor() {
        return overgroundFloor;
    }

    public List<HttpBackBuildingInfoUnderground> getUndergroundFloor() {
        return undergroundFloor;
    }
}
