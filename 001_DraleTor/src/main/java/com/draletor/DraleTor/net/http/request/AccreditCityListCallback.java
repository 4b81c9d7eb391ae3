/*
 * Handles the server reply to the opened-city list request and delivers the cities to a
 * NetAccreditCityListener. parseNetworkResponse turns the JSON body into a response object with
 * Gson. onResponse checks the server code and maps each city into a NetAccreditCityBean. A
 * token-expired code on a first attempt hands the request to
 * NetRequestManager.getAccreditCityListWithNewToken. Every other non-success code is re-sent
 * through getAccreditCityListHasRetry with retryCount raised by one until ApiUrls.maxRetries is
 * reached. Transport exceptions go to onError, which reports them without retrying.
 */
package com.draletor.DraleTor.net.http.request;

import com.google.gson.Gson;
import okhttp3.Call;
import okhttp3.Response;
import com.draletor.DraleTor.map.sdk.common.CollectionUtils;
import com.draletor.DraleTor.net.http.domain.back.HttpBackAccreditCity;
import com.draletor.DraleTor.net.http.domain.back.HttpBackBaseList;
import com.draletor.DraleTor.net.http.domain.net.NetAccreditCityBean;
import com.draletor.DraleTor.net.http.listener.forout.NetAccreditCityListener;
import com.draletor.DraleTor.net.http.okutil.callback.Callback;
import com.draletor.DraleTor.net.http.urls.ApiUrls;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

final class AccreditCityListCallback extends Callback {
    final NetAccreditCityListener listener;
    /**
     * Number of retries already made for this request. onResponse re-sends while this is below
     * ApiUrls.maxRetries and passes it on plus one.
     */
    final int retryCount;
    final String version;
    /**
     * True when this request was issued after a token refresh. A second token-expired code is then
     * treated as an ordinary failure instead of refreshing again, so refreshes cannot repeat
     * endlessly.
     */
    final boolean isTokenRetry;
    /**
     * accessToken and version are not read here; they are only handed unchanged to the retry
     * request.
     */
    final String accessToken;
    final NetRequestManager manager;

    AccreditCityListCallback(final NetRequestManager manager, NetAccreditCityListener listener,
                             boolean isTokenRetry, int retryCount,
                             String accessToken, String version) {
        super();
        this.manager = manager;
        this.listener = listener;
        this.isTokenRetry = isTokenRetry;
        this.retryCount = retryCount;
        this.accessToken = accessToken;
        this.version = version;
    }

    @Override
    public final void onError(final Call call, final Exception e, final int id) {
        // 网络异常
        if (this.listener != null) {
            // Refused connections, unresolved hosts and timeouts all become one "network
            // connection failed" message. Any other exception is reported by its toString text.
            // Nothing is retried from here, and nothing happens when the listener is null.
            if (e instanceof ConnectException || e instanceof UnknownHostException || e instanceof SocketTimeoutException || e instanceof TimeoutException) {
                this.listener.onFail("网络连接失败");
                return;
            }
            this.listener.onFail(e.toString());
        }
    }

    @Override
    public final void onResponse(Object reply, int id) {
        // A null reply fails at once with "no reply from server" and is not retried. Gson returns
        // null for an empty body, so an empty body also ends up here.
        final HttpBackBaseList list = (HttpBackBaseList) reply;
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
                // Success needs both code 1 and non-null data. Code 1 with null data counts as a
                // failure and is retried like the listed error codes.
                case 1: {
                    // 获取已开通城市列表成功
                    if (list.getData() != null) {
                        succeeded = true;
                        break;
                    }
                    // 返回数据为空
                    message = "返回的数据为空";
                    break;
                }

                case 170405: {
                    if (this.isTokenRetry) {
                        // 已重新获取token后仍为失效的token
                        message = "token失效";
                        break;
                    }
                    // token失效
                    NetRequestManager.getAccreditCityListWithNewToken(this.manager, this.listener);
                    return;
                }

                case 170000: {
                    // 传入的参数为空
                    message = "传入的参数为空";
                    break;
                }

                case 170502: {
                    // 当前版本不存在
                    message = "当前版本不存在";
                    break;
                }

                case 170701: {
                    // 该版本已停用
                    message = "该版本已停用";
                    break;
                }
            }

            if (succeeded) {
                final List data = list.getData();
                ArrayList<NetAccreditCityBean> allCityList = new ArrayList<>();
                if (data != null && !CollectionUtils.isEmpty(data)) {
                    // This is an unchecked cast: each element is expected to be an
                    // HttpBackAccreditCity, and any other element type throws ClassCastException
                    // inside the loop. An empty data list gives an empty, non-null result list.
                    for (HttpBackAccreditCity httpBackAccreditCity:(List<HttpBackAccreditCity>) data) {
                        final NetAccreditCityBean netAccreditCityBean = new NetAccreditCityBean();
                        // regionId and regionName become the city id and name, and nameStr fills
                        // the pinyin field.
                        netAccreditCityBean.setCityId(httpBackAccreditCity.getRegionId());
                        netAccreditCityBean.setCityName(httpBackAccreditCity.getRegionName());
                        netAccreditCityBean.setCityPinYin(httpBackAccreditCity.getNameStr());
                        netAccreditCityBean.setLongitude(httpBackAccreditCity.getLongi());
                        netAccreditCityBean.setLatitude(httpBackAccreditCity.getLati());
                        allCityList.add(netAccreditCityBean);
                    }
                }
                if (this.listener != null) {
                    this.listener.onSuccess(allCityList);
                }
                return;
            }
            // Example: with maxRetries of 2 and a first callback at retryCount 0, requests run
            // with counts 0, 1 and 2. Only the callback at 2 reports failure, using the message
            // from that last reply. isTokenRetry is carried over, so a retry after a refresh still
            // will not refresh again.
            if (this.retryCount < ApiUrls.maxRetries) {
                // 重试次数+1，重新请求
                NetRequestManager.getAccreditCityListHasRetry(this.manager, this.isTokenRetry, this.accessToken, this.version, this.listener, this.retryCount + 1);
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
        // The body string can be consumed only once. onResponse casts the result to
        // HttpBackBaseList, so the type from AccreditCityListType must produce that class.
        return new Gson().fromJson(response.body().string(), new AccreditCityListType().getType());
    }
}
