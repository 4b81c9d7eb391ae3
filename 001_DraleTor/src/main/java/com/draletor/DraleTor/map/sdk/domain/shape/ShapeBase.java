package com.draletor.DraleTor.map.sdk.domain.shape;

/**
 * What the 3D view keeps for one overlayer: its id (name) and type code.
 */
public abstract class ShapeBase {

    private String name;

    private int type;

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
