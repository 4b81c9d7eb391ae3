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

/**
 * Callback for one page of buildings in a city; cityId and page are kept so a retry or a token
 * refresh asks for the same page.
 */
final class NetRequestManager$4 extends Callback {
    final /* synthetic */ NetCityBuildingListener val$listener;
    final /* synthetic */ boolean val$isTokenRetry;
    final /* synthetic */ int val$retryCount;
    final /* synthetic */ String val$appId;
    final /* synthetic */ String val$version;
    final /* synthetic */ String val$accessToken;
    final /* synthetic */ int val$cityId;
    final /* synthetic */ int val$page;
    final /* synthetic */ NetRequestManager val$manager;


    NetRequestManager$4(final NetRequestManager val$manager, NetCityBuildingListener val$listener,
                        boolean val$isTokenRetry, int val$cityId, int val$page,
                        int val$retryCount,String val$appId,String val$accessToken,String val$version) {
        super();
        this.val$manager = val$manager;
        this.val$listener = val$listener;
        this.val$isTokenRetry = val$isTokenRetry;
        this.val$cityId = val$cityId;
        this.val$page = val$page;
        this.val$retryCount = val$retryCount;
        this.val$appId = val$appId;
        this.val$accessToken = val$accessToken;
        this.val$version = val$version;
    }

    @Override
    public final void onError(final Call call, final Exception e,final int n) {
        // 网络异常
        if (this.val$listener != null) {
            // Only connection, lookup and timeout exceptions get the fixed network message; every
            // other exception's toString reaches the listener.
            if (e instanceof ConnectException || e instanceof UnknownHostException || e instanceof SocketTimeoutException || e instanceof TimeoutException) {
                this.val$listener.onFail("网络连接失败");
                return;
            }
            this.val$listener.onFail(e.toString());
        }
    }

    @Override
    public final void onResponse(Object o,int n) {
        final HttpBackBase data = (HttpBackBase) o;
        // A null parse result fails at once with no retry.
        if (data == null) {
            // 回调服务器无返回数据
            if (this.val$listener != null) {
                this.val$listener.onFail("服务器无返回");
            }
        } else {
            boolean b = false;
            // 服务器状态码
            String s = "返回码无标记";
            // Even a definite answer such as "no buildings for this city code" is retried until
            // the limit, and only then reported with its message.
            switch (data.getCode()) {
                case 1: {
                    // 获取城市建筑列表成功
                    if (data.getData() != null) {
                        b = true;
                        break;
                    }
                    // 返回数据为空
                    s = "返回的数据为空";
                    break;
                }

                case 170201: {
                    // 该城市码下无建筑列表
                    s = "该城市码下无建筑列表";
                    break;
                }

                case 170701: {
                    // 该版本已停用
                    s = "该版本已停用";
                    break;
                }

                case 170405: {
                    // A second expired-token reply after a refresh falls through to the retry path
                    // instead of refreshing again.
                    if (this.val$isTokenRetry) {
                        // 已重新获取token后仍为失效的token
                        s = "token失效";
                        break;
                    }
                    // token失效
                    NetRequestManager.access$1500(this.val$manager, this.val$cityId, this.val$page, this.val$listener);
                    return;
                }

                case 170000: {
                    // 传入的参数为空
                    s = "传入的参数为空";
                    break;
                }
            }

            if (b) {
                final HttpBackCityListData httpBackCityListData = (HttpBackCityListData) data.getData();
                ArrayList<NetCityBuildingBean> cityBuildingBeanList = new ArrayList<>();
                // A missing data object or an empty buildInfolist both give an empty list rather
                // than a failure.
                if (httpBackCityListData != null && !CollectionUtils.isEmpty(httpBackCityListData.getBuildInfolist())) {
                    for (HttpBackCityListBean httpBackCityListBean:httpBackCityListData.getBuildInfolist()) {
                        final NetCityBuildingBean netCityBuildingBean = new NetCityBuildingBean();
                        netCityBuildingBean.setBuildingId(httpBackCityListBean.getBuildId());
                        netCityBuildingBean.setBuildingName(httpBackCityListBean.getBuildNameCn());
                        // The server logo is stored through setLoge under that name.
                        netCityBuildingBean.setLoge(httpBackCityListBean.getLogo());
                        netCityBuildingBean.setLongitude(httpBackCityListBean.getLongi());
                        netCityBuildingBean.setLatitude(httpBackCityListBean.getLati());
                        cityBuildingBeanList.add(netCityBuildingBean);
                    }
                }

                final ArrayList<NetCityBuildingBean> cityBuildingBeanListFinal = cityBuildingBeanList;
                if (this.val$listener != null) {
                    this.val$listener.onSuccess(cityBuildingBeanListFinal);
                }
                return;
            }
            // Every retry passes the same appId, token, version, city and page, with the count one
            // higher.
            if (this.val$retryCount < ApiUrls.maxRetries) {
                // 重试次数+1，重新请求
                NetRequestManager.access$300(this.val$manager, this.val$isTokenRetry,
                        this.val$appId, this.val$accessToken, this.val$version,
                        this.val$cityId, this.val$page, this.val$listener, this.val$retryCount + 1);
                return;
            }
            // 重新尝试请求次数已达最大、回调失败
            if (this.val$listener != null) {
                this.val$listener.onFail(s);
            }
        }
    }

    @Override
    public final Object parseNetworkResponse(Response response,int id) throws IOException {
        final String string = response.body().string();
        // The CityListType token gives Gson the full generic type of the nested
        // HttpBackCityListData.
        return (HttpBackBase) new Gson().fromJson(string,new CityListType(this).getType());
    }
}
