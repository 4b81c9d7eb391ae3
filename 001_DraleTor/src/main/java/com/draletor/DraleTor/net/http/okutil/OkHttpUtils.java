/*
 * Builds GET requests and sends them through one shared OkHttpClient, handing each outcome to a
 * Callback on the Android main thread. get() gives a GetBuilder that gathers a URL and ordered
 * query parameters, build() makes a RequestCall, and execute() enqueues it. parseNetworkResponse
 * runs on OkHttp's worker thread, and only its result or the error is posted to the main thread.
 */
package com.draletor.DraleTor.net.http.okutil;

import android.os.Handler;
import android.os.Looper;

import com.draletor.DraleTor.net.http.okutil.callback.Callback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A thin wrapper over OkHttp: {@code OkHttpUtils.get().url(u).addParams(k, v).build().execute(cb)}
 * sends a GET with the parameters in the query and hands the reply to the callback.
 */
public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static class GetBuilder {
        private String url;
        /**
         * LinkedHashMap keeps parameters in insertion order, and adding the same key twice
         * replaces the value but keeps its first position.
         */
        private final Map<String, String> params = new LinkedHashMap<>();

        public GetBuilder url(String url) {
            this.url = url;
            return this;
        }

        public GetBuilder addParams(String key, String value) {
            params.put(key, value);
            return this;
        }

        public RequestCall build() {
            // HttpUrl.get throws IllegalArgumentException unless url is a well-formed http or
            // https URL, so url() must be set before build().
            HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.addQueryParameter(param.getKey(), param.getValue());
            }
            return new RequestCall(new Request.Builder().url(builder.build()).build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        /** Enqueues the request; the callback's onResponse or onError runs on the main thread. */
        public <T> void execute(final Callback<T> callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    main.post(() -> callback.onError(call, e, 0));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // The reply is closed when this block ends, so the parser must read the body
                    // here and not later on the main thread.
                    try (Response reply = response) {
                        // A non-2xx status is turned into an IOException, so a 404, for example,
                        // goes to onError through the catch rather than to the parser.
                        if (!reply.isSuccessful()) {
                            throw new IOException("request failed, response's code is: " + reply.code());
                        }
                        T result = callback.parseNetworkResponse(reply, 0);
                        main.post(() -> callback.onResponse(result, 0));
                    } catch (Exception e) {
                        main.post(() -> callback.onError(call, e, 0));
                    }
                }
            });
        }
    }
}
