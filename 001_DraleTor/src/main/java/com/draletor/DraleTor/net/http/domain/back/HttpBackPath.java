package com.draletor.DraleTor.net.http.domain.back;

import java.util.List;
import java.util.Map;

/**
 * A route: its points per path section (floor).
 */
public class HttpBackPath {

    /**
     * Iteration follows the Map implementation, which need not match the route order. The field is
     * null when absent.
     */
    private Map<String, List<HttpBackPathPoint>> path;

    public Map<String, List<HttpBackPathPoint>> getPath() {
        return path;
    }
}
