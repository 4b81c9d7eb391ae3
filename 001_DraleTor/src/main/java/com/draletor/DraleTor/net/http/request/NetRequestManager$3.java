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

/**
 * Callback for the accredited-city list request; it holds the request arguments so a retry or a
 * token refresh can reissue the same call.
 */
final class NetRequestManager$3 extends Callback {
    final /* synthetic */ NetAccreditCityListener val$listener;
    final /* synthetic */ int val$retryCount;
    final /* synthetic */ String val$version;
    final /* synthetic */ boolean val$isTokenRetry;
    final /* synthetic */ String val$accessToken;
    final /* synthetic */ NetRequestManager val$manager;

    NetRequestManager$3(final NetRequestManager val$manager, NetAccreditCityListener val$listener,
                        boolean val$isTokenRetry, int val$retryCount,
                        String val$accessToken, String val$version) {
        super();
        this.val$manager = val$manager;
        this.val$listener = val$listener;
        this.val$isTokenRetry = val$isTokenRetry;
        this.val$retryCount = val$retryCount;
        this.val$accessToken = val$accessToken;
        this.val$version = val$version;
    }

    @Override
    public final void onError(final Call call, final Exception e,final int n) {
        // 网络异常
        if (this.val$listener != null) {
            // Connection, host-lookup and timeout failures all show one fixed message, and any
            // other exception is passed on as its toString. Nothing is reported when the listener
            // is null.
            if (e instanceof ConnectException || e instanceof UnknownHostException || e instanceof SocketTimeoutException || e instanceof TimeoutException) {
                this.val$listener.onFail("网络连接失败");
                return;
            }
            this.val$listener.onFail(e.toString());
        }
    }

    @Override
    public final void onResponse(Object o,int n) {
        final HttpBackBaseList list = (HttpBackBaseList) o;
        // A null parse result is reported as "no server reply" and is never retried.
        if (list == null) {
            // 回调服务器无返回数据
            if (this.val$listener != null) {
                this.val$listener.onFail("服务器无返回");
            }
        } else {
            boolean b = false;
            // 服务器状态码
            String s = "返回码无标记";
            // Codes that are not listed keep the default message and go to the retry path, the
            // same as the listed error codes.
            switch (list.getCode()) {
                case 1: {
                    // 获取已开通城市列表成功
                    if (list.getData() != null) {
                        b = true;
                        break;
                    }
                    // 返回数据为空
                    s = "返回的数据为空";
                    break;
                }

                case 170405: {
                    // After one token refresh, another expired-token code counts as an ordinary
                    // failure, which stops the refresh from looping forever.
                    if (this.val$isTokenRetry) {
                        // 已重新获取token后仍为失效的token
                        s = "token失效";
                        break;
                    }
                    // token失效
                    NetRequestManager.access$1400(this.val$manager, this.val$listener);
                    return;
                }

                case 170000: {
                    // 传入的参数为空
                    s = "传入的参数为空";
                    break;
                }

                case 170502: {
                    // 当前版本不存在
                    s = "当前版本不存在";
                    break;
                }

                case 170701: {
                    // 该版本已停用
                    s = "该版本已停用";
                    break;
                }
            }

            if (b) {
                final List data = list.getData();
                ArrayList<NetAccreditCityBean> allCityList = new ArrayList<>();
                // A non-null but empty list still succeeds, and the listener gets an empty list.
                if (data != null && !CollectionUtils.isEmpty(data)) {
                    for (HttpBackAccreditCity httpBackAccreditCity:(List<HttpBackAccreditCity>) data) {
                        final NetAccreditCityBean netAccreditCityBean = new NetAccreditCityBean();
                        netAccreditCityBean.setCityId(httpBackAccreditCity.getRegionId());
                        netAccreditCityBean.setCityName(httpBackAccreditCity.getRegionName());
                        netAccreditCityBean.setCityPinYin(httpBackAccreditCity.getNameStr());
                        netAccreditCityBean.setLongitude(httpBackAccreditCity.getLongi());
                        netAccreditCityBean.setLatitude(httpBackAccreditCity.getLati());
                        allCityList.add(netAccreditCityBean);
                    }
                }
                final ArrayList<NetAccreditCityBean> allCityListFinal = allCityList;
                if (this.val$listener != null) {
                    this.val$listener.onSuccess(allCityListFinal);
                }
                return;
            }
            // The retry keeps the same token flag and adds one to the count. With maxRetries of 3
            // the request is sent up to four times, counts 0 through 3.
            if (this.val$retryCount < ApiUrls.maxRetries) {
                // 重试次数+1，重新请求
                NetRequestManager.access$200(this.val$manager, this.val$isTokenRetry, this.val$accessToken, this.val$version, this.val$listener, this.val$retryCount + 1);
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
        // The anonymous TypeToken subclass keeps the generic list type, so Gson builds
        // HttpBackBaseList elements of the right class.
        return (HttpBackBaseList) new Gson().fromJson(string,new AccreditCityListType(this).getType());
    }
}
