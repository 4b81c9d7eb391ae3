package com.draletor.DraleTor.net.http.domain.back;

import java.util.List;

/**
 * One page of a city's buildings.
 */
public class HttpBackCityListData {

    /**
     * Null, not empty, when the reply omits it.
     */
    private List<HttpBackCityListBean> buildInfolist;

    public List<HttpBackCityListBean> getBuildInfolist() {
        return buildInfolist;
    }
}
