package com.draletor.DraleTor.net.http.listener.forout;

import com.draletor.DraleTor.net.http.domain.net.NetBuildingDetailBean;

/**
 * Hears the outcome of a request: a building's detail, or the reason it failed.
 */
public interface NetBuildingDetailListener {

    /**
     * When BuildingDetailCallback sends result, its floor lists are empty rather than null.
     */
    void onSuccess(NetBuildingDetailBean result);

    void onFail(String message);
}
