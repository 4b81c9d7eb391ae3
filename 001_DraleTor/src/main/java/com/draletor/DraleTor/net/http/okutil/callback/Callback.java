package com.draletor.DraleTor.net.http.okutil.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * What a request hands its reply to: parseNetworkResponse reads the body on the network thread,
 * then onResponse gets its result on the main thread; a failed request, a status other than 2xx
 * or an exception while parsing goes to onError instead.
 */
public abstract class Callback<T> {

    /**
     * This runs off the main thread. Anything it throws is passed to onError. OkHttpUtils always
     * passes id 0.
     */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
