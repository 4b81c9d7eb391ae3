package com.draletor.DraleTor.net.http.listener.forout;

import com.draletor.DraleTor.net.http.domain.net.NetPoiDetailBean;

/**
 * Hears the outcome of a request: a POI's detail, or the reason it failed.
 */
public interface NetPoiDetailListener {

    /**
     * Any field of result may be null, and every field is a String.
     */
    void onSuccess(NetPoiDetailBean result);

    void onFail(String message);
}
