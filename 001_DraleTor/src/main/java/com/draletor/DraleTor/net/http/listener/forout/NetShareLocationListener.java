package com.draletor.DraleTor.net.http.listener.forout;

import com.draletor.DraleTor.net.http.domain.net.NetShareLocation;

import java.util.List;

/**
 * Hears the outcome of a request: the shared locations, or the reason it failed.
 */
public interface NetShareLocationListener {

    /**
     * Each entry carries a user's building, floor and x, y position.
     */
    void onSuccess(List<NetShareLocation> result);

    void onFail(String message);
}
