package com.draletor.DraleTor.net.http.listener.forout;

import com.draletor.DraleTor.net.http.domain.net.NetPoiPointBean;

import java.util.List;

/**
 * Hears the outcome of a request: the POIs a keyword search found, or the reason it failed.
 */
public interface NetPoiSearchListener {

    /**
     * The results share the NetPoiPointBean type with facility-point requests.
     */
    void onSuccess(List<NetPoiPointBean> result);

    void onFail(String message);
}
