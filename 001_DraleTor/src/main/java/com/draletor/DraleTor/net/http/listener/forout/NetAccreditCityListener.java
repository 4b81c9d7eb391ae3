package com.draletor.DraleTor.net.http.listener.forout;

import com.draletor.DraleTor.net.http.domain.net.NetAccreditCityBean;

import java.util.List;

/**
 * Hears the outcome of a request: the cities where indoor maps are available, or the reason it failed.
 */
public interface NetAccreditCityListener {

    /**
     * AccreditCityListCallback passes a list that may be empty but is never null.
     */
    void onSuccess(List<NetAccreditCityBean> result);

    void onFail(String message);
}
