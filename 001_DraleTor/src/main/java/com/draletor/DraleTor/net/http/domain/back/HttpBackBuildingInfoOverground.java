/*
 * Read-only holder for one above-ground floor: an int floor id, an int floor number and a display
 * name, read through getters.
 */
package com.draletor.DraleTor.net.http.domain.back;

/**
 * A floor above ground.
 */
public class HttpBackBuildingInfoOverground {

    private int floorId;

    private int overgroundFloorNum;

    private String overgroundFloorName;

    public int getFloorId() {
        return floorId;
    }

    public int getOvergroundFloorNum() {
        return overgroundFloorNum;
    }

    public String getOvergroundFloorName() {
        return overgroundFloorName;
    }
}
