package com.draletor.DraleTor.net.http.domain.back;

/**
 * A route point; points of one group form one line.
 */
public class HttpBackPathPoint {

    private float x;

    private float y;

    /**
     * A missing group reads as 0, so those points join group 0's line.
     */
    private int group;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getGroup() {
        return group;
    }
}
