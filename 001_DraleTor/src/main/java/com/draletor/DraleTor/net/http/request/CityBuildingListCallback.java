/*
 * Handles the server reply to a city's building-list request for one page and delivers a list of
 * NetCityBuildingBean to a NetCityBuildingListener. Gson parses the body in parseNetworkResponse.
 * onResponse checks the server code and maps each building's id, name, logo and coordinates. A
 * first token-expired reply is handed to NetRequestManager.getCityBuildingListWithNewToken with
 * the same city and page. Other failures are retried through getCityBuildingListHasRetry, carrying
 * all request fields and retryCount + 1, until ApiUrls.maxRetries is reached.
 */
package com.draletor.DraleTor.net.http.request;

import com.google.gson.Gson;
import okhttp3.Call;
import okhttp3.Response;
import com.draletor.DraleTor.map.sdk.common.CollectionUtils;
import com.draletor.DraleTor.net.http.domain.back.HttpBackBase;
import com.draletor.DraleTor.net.http.domain.back.HttpBackCityListBean;
import com.draletor.DraleTor.net.http.domain.back.HttpBackCityListData;
import com.draletor.DraleTor.net.http.domain.net.NetCityBuildingBean;
import com.draletor.DraleTor.net.http.listener.forout.NetCityBuildingListener;
import com.draletor.DraleTor.net.http.okutil.callback.Callback;
import com.draletor.DraleTor.net.http.urls.ApiUrls;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

final class CityBuildingListCallback extends Callback {
    final NetCityBuildingListener listener;
    /**
     * True for a request issued after a token refresh. It keeps a second token-expired reply from
     * starting another refresh.
     */
    final boolean isTokenRetry;
    final int retryCount;
    /**
     * appId, accessToken and version are not used here except as arguments of the retry request.
     * The new-token request does not receive them.
     */
    final String appId;
    final String version;
    final String accessToken;
    /**
     * The city and page identify the request. Both are passed to the token refresh and to every
     * retry, so a retry fetches the same page of the same city.
     */
    final int cityId;
    final int page;
    final NetRequestManager manager;


    CityBuildingListCallback(final NetRequestManager manager, NetCityBuildingListener listener,
                             boolean isTokenRetry, int cityId, int page,
                             int retryCount,String appId,String accessToken,String version) {
        super();
        this.manager = manager;
        this.listener = listener;
        this.isTokenRetry = isTokenRetry;
        this.cityId = cityId;
        this.page = page;
        this.retryCount = retryCount;
        this.appId = appId;
        this.accessToken = accessToken;
        this.version = version;
    }

    @Override
    public final void onError(final Call call, final Exception e, final int id) {
        // 网络异常
        if (this.listener != null) {
            // Connection, DNS and timeout exceptions map to "network connection failed", and the
            // rest map to their toString. This path never retries.
            if (e instanceof ConnectException || e instanceof UnknownHostException || e instanceof SocketTimeoutException || e instanceof TimeoutException) {
                this.listener.onFail("网络连接失败");
                return;
            }
            this.listener.onFail(e.toString());
        }
    }

    @Override
    public final void onResponse(Object reply, int id) {
        final HttpBackBase data = (HttpBackBase) reply;
        // A missing reply is a final failure ("no reply from server") with no retry.
        if (data == null) {
            // 回调服务器无返回数据
            if (this.listener != null) {
                this.listener.onFail("服务器无返回");
            }
        } else {
            boolean succeeded = false;
            // 服务器状态码
            String message = "返回码无标记";
            switch (data.getCode()) {
                // Code 1 with null data is treated as failure, with message "returned data is
                // empty".
                case 1: {
                    // 获取城市建筑列表成功
                    if (data.getData() != null) {
                        succeeded = true;
                        break;
                    }
                    // 返回数据为空
                    message = "返回的数据为空";
                    break;
                }

                // No building list exists under this city code. This is retried like other
                // failures before the listener hears of it.
                case 170201: {
                    // 该城市码下无建筑列表
                    message = "该城市码下无建筑列表";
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
                    NetRequestManager.getCityBuildingListWithNewToken(this.manager, this.cityId, this.page, this.listener);
                    return;
                }

                case 170000: {
                    // 传入的参数为空
                    message = "传入的参数为空";
                    break;
                }
            }

            if (succeeded) {
                // The data object wraps the list: a null wrapper or an empty buildInfolist both
                // give an empty, non-null result list rather than a failure.
                final HttpBackCityListData httpBackCityListData = (HttpBackCityListData) data.getData();
                ArrayList<NetCityBuildingBean> cityBuildingBeanList = new ArrayList<>();
                if (httpBackCityListData != null && !CollectionUtils.isEmpty(httpBackCityListData.getBuildInfolist())) {
                    for (HttpBackCityListBean httpBackCityListBean:httpBackCityListData.getBuildInfolist()) {
                        final NetCityBuildingBean netCityBuildingBean = new NetCityBuildingBean();
                        // buildId and buildNameCn become the id and name, and logo, longi and lati
                        // copy across as logo, longitude and latitude.
                        netCityBuildingBean.setBuildingId(httpBackCityListBean.getBuildId());
                        netCityBuildingBean.setBuildingName(httpBackCityListBean.getBuildNameCn());
                        netCityBuildingBean.setLogo(httpBackCityListBean.getLogo());
                        netCityBuildingBean.setLongitude(httpBackCityListBean.getLongi());
                        netCityBuildingBean.setLatitude(httpBackCityListBean.getLati());
                        cityBuildingBeanList.add(netCityBuildingBean);
                    }
                }

                if (this.listener != null) {
                    this.listener.onSuccess(cityBuildingBeanList);
                }
                return;
            }
            // Example: if maxRetries were 1, a callback at retryCount 0 re-sends once with 1. That
            // second callback reports onFail with the message from its own reply.
            if (this.retryCount < ApiUrls.maxRetries) {
                // 重试次数+1，重新请求
                NetRequestManager.getCityBuildingListHasRetry(this.manager, this.isTokenRetry,
                        this.appId, this.accessToken, this.version,
                        this.cityId, this.page, this.listener, this.retryCount + 1);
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
        // The whole body is read into a string and parsed into the type given by CityListType.
        // onResponse casts the result to HttpBackBase and its data to HttpBackCityListData.
        return new Gson().fromJson(response.body().string(), new CityListType().getType());
    }
}
