package com.draletor.DraleTor.net.http.request;

import com.google.gson.Gson;
import okhttp3.Call;
import okhttp3.Response;
import com.draletor.DraleTor.net.http.domain.back.HttpBackBase;
import com.draletor.DraleTor.net.http.domain.back.HttpBackPOIDetail;
import com.draletor.DraleTor.net.http.domain.net.NetPoiDetailBean;
import com.draletor.DraleTor.net.http.listener.forout.NetPoiDetailListener;
import com.draletor.DraleTor.net.http.okutil.callback.Callback;
import com.draletor.DraleTor.net.http.urls.ApiUrls;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

/**
 * Callback for a POI detail request; poiId, buildingId and floor are kept for a retry or a token
 * refresh.
 */
final class NetRequestManager$6 extends Callback {
    final /* synthetic */ int val$retryCount;
    final /* synthetic */ NetPoiDetailListener val$listener;
    final /* synthetic */ String val$version;
    final /* synthetic */ boolean val$isTokenRetry;
    final /* synthetic */ String val$poiId;
    final /* synthetic */ String val$buildingId;
    final /* synthetic */ int val$floor;
    final /* synthetic */ String val$accessToken;
    final /* synthetic */ NetRequestManager val$manager;

    NetRequestManager$6(final NetRequestManager val$manager, NetPoiDetailListener val$listener, boolean val$isTokenRetry,
                        String val$poiId, String val$buildingId, int val$floor,
                        int val$retryCount, String val$accessToken, String val$version) {
        super();
        this.val$manager = val$manager;
        this.val$listener = val$listener;
        this.val$isTokenRetry = val$isTokenRetry;
        this.val$poiId = val$poiId;
        this.val$buildingId = val$buildingId;
        this.val$floor = val$floor;
        this.val$retryCount = val$retryCount;
        this.val$accessToken = val$accessToken;
        this.val$version = val$version;
    }

    @Override
    public final void onError(final Call call, final Exception e,final int n) {
        // 网络异常
        if (this.val$listener != null) {
            // Connection, lookup and timeout exceptions share one message, and the rest are
            // reported through toString.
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
        // A null parse result fails at once without a retry.
        if (data == null) {
            // 回调服务器无返回数据
            if (this.val$listener != null) {
                this.val$listener.onFail("服务器无返回");
            }
        } else {
            boolean b = false;
            // 服务器状态码
            String s = "返回码无标记";
            // Codes not listed here keep the default message and are retried like the known
            // errors, including "no POI with this id".
            switch (data.getCode()) {
                case 1: {
                    // 获取POI详情成功
                    if (data.getData() != null) {
                        b = true;
                        break;
                    }
                    // 返回数据为空
                    s = "返回的数据为空";
                    break;
                }

                case 170000: {
                    // 传入的参数为空
                    s = "传入的参数为空";
                    break;
                }

                case 170405: {
                    // When a refreshed token is rejected again the request fails normally, which
                    // stops the token refresh from repeating.
                    if (this.val$isTokenRetry) {
                        // 已重新获取token后仍为失效的token
                        s = "token失效";
                        break;
                    }
                    // token失效
                    NetRequestManager.access$1700(this.val$manager, this.val$poiId, this.val$buildingId, this.val$floor, this.val$listener);
                    return;
                }

                case 170701: {
                    // 该版本已停用
                    s = "该版本已停用";
                    break;
                }

                case 170601: {
                    // 无此id的POI
                    s = "无此id的POI";
                    break;
                }
            }

            if (b) {
                final HttpBackPOIDetail poiDetailBean = (HttpBackPOIDetail)data.getData();
                final NetPoiDetailBean poiDetailResult;
                if (poiDetailBean == null) {
                    poiDetailResult = null;
                } else {
                    poiDetailResult = new NetPoiDetailBean();
                    poiDetailResult.setPoiName(poiDetailBean.getPoiName());
                    // Some server field names differ from the bean's: tel becomes poiTel and
                    // photoPath becomes poiLogoUrl.
                    poiDetailResult.setPoiTel(poiDetailBean.getTel());
                    poiDetailResult.setPoiLogoUrl(poiDetailBean.getPhotoPath());
                    poiDetailResult.setPoiAddress(poiDetailBean.getAddr());
                    poiDetailResult.setPoiIntro(poiDetailBean.getIntro());
                    poiDetailResult.setPoiRemark(poiDetailBean.getRemark());
                    poiDetailResult.setPoiBigType(poiDetailBean.getPoiBigtype());
                    poiDetailResult.setPoiSmallType(poiDetailBean.getPoiSmalltype());
                }

                final NetPoiDetailBean netPoiDetailBean = poiDetailResult;
                if (this.val$listener != null) {
                    this.val$listener.onSuccess(netPoiDetailBean);
                }
                return;
            }
            // The count goes up by one on each retry, and onFail runs only when the count reaches
            // maxRetries.
            if (this.val$retryCount < ApiUrls.maxRetries) {
                // 重试次数+1，重新获取POI详情
                NetRequestManager.access$500(this.val$manager, this.val$isTokenRetry, this.val$accessToken, this.val$version, this.val$poiId, this.val$buildingId, this.val$floor, this.val$listener, this.val$retryCount + 1);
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
        // POIDetailType keeps the generic type so that getData() deserializes as
        // HttpBackPOIDetail.
        return (HttpBackBase) new Gson().fromJson(string,new POIDetailType(this).getType());
    }
}
