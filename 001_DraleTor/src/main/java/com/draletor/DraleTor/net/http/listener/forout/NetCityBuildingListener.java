package com.draletor.DraleTor.net.http.listener.forout;

import com.draletor.DraleTor.net.http.domain.net.NetCityBuildingBean;

import java.util.List;

/**
 * Hears the outcome of a request: one page of a city's buildings, or the reason it failed.
 */
public interface NetCityBuildingListener {

    /**
     * The list is empty, not null, when the page holds no buildings.
     */
    void onSuccess(List<NetCityBuildingBean> result);

    void onFail(String message);
}
