/*
 * Handles the server reply to a POI keyword search within one building and delivers the converted
 * results to a NetPoiSearchListener. parseNetworkResponse parses the body with Gson into a
 * list-shaped response. onResponse checks the server code and leaves the item conversion to
 * MapDataConverter.convertPoiSearchResults. A first token-expired reply is handed to
 * NetRequestManager.searchPoiWithNewToken with the same building and keyword. Other failures are
 * retried through searchPoiHasRetry until retryCount reaches ApiUrls.maxRetries.
 */
package com.draletor.DraleTor.net.http.request;

import com.google.gson.Gson;
import okhttp3.Call;
import okhttp3.Response;
import com.draletor.DraleTor.net.http.domain.back.HttpBackBaseList;
import com.draletor.DraleTor.net.http.listener.forout.NetPoiSearchListener;
import com.draletor.DraleTor.net.http.okutil.callback.Callback;
import com.draletor.DraleTor.net.http.urls.ApiUrls;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.TimeoutException;

final class PoiSearchCallback extends Callback {
    final NetPoiSearchListener listener;
    /**
     * Set on requests made after a token refresh, so a second token-expired code fails instead of
     * refreshing again.
     */
    final boolean isTokenRetry;
    /**
     * buildingId and keyword form the search. Both are passed unchanged to the refresh and to
     * every retry.
     */
    final String buildingId;
    final String keyword;
    final int retryCount;
    /**
     * accessToken and version are only forwarded into the retry request.
     */
    final String accessToken;
    final String version;
    final NetRequestManager manager;

    PoiSearchCallback(final NetRequestManager manager, NetPoiSearchListener listener, boolean isTokenRetry,
                      String buildingId, String keyword, int retryCount,
                      String accessToken, String version) {
        super();
        this.manager = manager;
        this.listener = listener;
        this.isTokenRetry = isTokenRetry;
        this.buildingId = buildingId;
        this.keyword = keyword;
        this.retryCount = retryCount;
        this.accessToken = accessToken;
        this.version = version;
    }

    @Override
    public final void onError(final Call call, final Exception e, final int id) {
        // 网络异常
        if (this.listener != null) {
            // Timeouts, refused connections and unknown hosts report "network connection failed",
            // and other exceptions report their toString. There is no retry from here.
            if (e instanceof ConnectException || e instanceof UnknownHostException || e instanceof SocketTimeoutException || e instanceof TimeoutException) {
                this.listener.onFail("网络连接失败");
                return;
            }
            this.listener.onFail(e.toString());
        }
    }

    @Override
    public final void onResponse(Object reply, int id) {
        final HttpBackBaseList list = (HttpBackBaseList) reply;
        // A null reply fails at once with "no reply from server" and is not retried.
        if (list == null) {
            // 回调服务器无返回数据
            if (this.listener != null) {
                this.listener.onFail("服务器无返回");
            }
        } else {
            boolean succeeded = false;
            // 服务器状态码
            String message = "返回码无标记";
            switch (list.getCode()) {
                case 1: {
                    // POI搜索成功
                    if (list.getData() != null) {
                        succeeded = true;
                        break;
                    }
                    // 返回数据为空
                    message = "返回的数据为空";
                    break;
                }

                // "No results found" is treated like any other failure. The same search is
                // repeated until the retry limit, and only then does onFail report this message.
                case 170602: {
                    // 没有检索到结果
                    message = "没有检索到结果";
                    break;
                }

                case 170701: {
                    // 该版本已停用
                    message = "该版本已停用";
                    break;
                }

                case 170405: {
                    if (this.isTokenRetry) {
                        // 已重新获取token后仍为失效的token
                        message = "token失效";
                        break;
                    }
                    // token失效
                    NetRequestManager.searchPoiWithNewToken(this.manager, this.buildingId, this.keyword, this.listener);
                    return;
                }

                case 170000: {
                    // 传入的参数为空
                    message = "传入的参数为空";
                    break;
                }
            }

            if (succeeded) {
                // The raw data list is handed to MapDataConverter, and its return value goes to
                // onSuccess as an untyped List.
                final List poiSearchBeanList = MapDataConverter.convertPoiSearchResults(list.getData());
                if (this.listener != null) {
                    this.listener.onSuccess(poiSearchBeanList);
                }
                return;
            }
            // Example: with maxRetries of 2 and a first callback at 0, searches run with counts 0,
            // 1 and 2. Only the callback at 2 calls onFail, using that reply's message.
            if (this.retryCount < ApiUrls.maxRetries) {
                // 重试次数+1，重新搜索
                NetRequestManager.searchPoiHasRetry(this.manager, this.isTokenRetry, this.accessToken, this.version, this.buildingId, this.keyword, this.listener, this.retryCount + 1);
                return;
            }
            // 重新尝试请求次数已达最大、回调失败
            if (this.listener != null) {
                this.listener.onFail(message);
            }
        }
    }

    @Override
    public final Object parseNetworkResponse(Response response,int id) throws IOException {
        // The body is consumed as a string and parsed into the type from POISearchListType.
        // onResponse then casts the result to HttpBackBaseList.
        return new Gson().fromJson(response.body().string(), new POISearchListType().getType());
    }
}
