/*
 * Read-only holder for one below-ground floor: an int floor id, an int floor number and a display
 * name, read through getters only.
 */
package com.draletor.DraleTor.net.http.domain.back;

/**
 * A floor below ground.
 */
public class HttpBackBuildingInfoUnderground {

    private int floorId;

    private int undergroundFloorNum;

    private String undergroundFloorName;

    public int getFloorId() {
        return floorId;
    }

    public int getUndergroundFloorNum() {
        return undergroundFloorNum;
    }

    public String getUndergroundFloorName() {
        return undergroundFloorName;
    }
}
