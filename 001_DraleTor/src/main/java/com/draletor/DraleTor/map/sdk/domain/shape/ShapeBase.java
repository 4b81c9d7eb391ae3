package com.draletor.DraleTor.map.sdk.domain.shape;

/**
 * What the 3D view keeps for one overlayer: its id and type code.
 */
public abstract class ShapeBase {

    private String overlayerId;

    /**
     * The overlayer's type code, such as 1001 for a point.
     */
    private int type;

    public void setOverlayerId(String overlayerId) {
        this.overlayerId = overlayerId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
