package com.draletor.DraleTor.net.http.listener.forout;

import com.draletor.DraleTor.net.http.domain.net.NetShareInfo;

/**
 * Hears the outcome of a request: a created location share, or the reason it failed.
 */
public interface NetShareInfoListener {

    void onSuccess(NetShareInfo result);

    /**
     * message is display text, not an exception, so callers cannot tell kinds of failure apart by
     * type.
     */
    void onFail(String message);
}
