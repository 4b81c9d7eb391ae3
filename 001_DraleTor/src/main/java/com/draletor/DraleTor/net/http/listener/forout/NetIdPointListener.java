package com.draletor.DraleTor.net.http.listener.forout;

import com.draletor.DraleTor.net.http.domain.net.NetPoiPointBean;

import java.util.List;

/**
 * Hears the outcome of a request: the facility points found, or the reason it failed.
 */
public interface NetIdPointListener {

    /**
     * The points use NetPoiPointBean, the same type as keyword-search results.
     */
    void onSuccess(List<NetPoiPointBean> result);

    void onFail(String message);
}
