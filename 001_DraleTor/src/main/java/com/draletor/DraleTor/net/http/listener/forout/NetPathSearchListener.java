package com.draletor.DraleTor.net.http.listener.forout;

import android.graphics.PointF;

import java.util.List;
import java.util.Map;

/**
 * Hears the outcome of a request: a route (per path section, its lines of points), or the
 * reason it failed.
 */
public interface NetPathSearchListener {

    /**
     * Each key is one path section. Its value holds that section's lines, each a list of points.
     */
    void onSuccess(Map<String, List<List<PointF>>> result);

    void onFail(String message);
}
