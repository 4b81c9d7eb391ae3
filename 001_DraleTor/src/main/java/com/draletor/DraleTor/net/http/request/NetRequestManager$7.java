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

/**
 * Callback for a keyword POI search inside one building.
 */
final class NetRequestManager$7 extends Callback {
    final /* synthetic */ NetPoiSearchListener val$listener;
    final /* synthetic */ boolean val$isTokenRetry;
    final /* synthetic */ String val$buildingId;
    final /* synthetic */ String val$keyword;
    final /* synthetic */ int val$retryCount;
    final /* synthetic */ String val$accessToken;
    final /* synthetic */ String val$version;
    final /* synthetic */ NetRequestManager val$manager;

    NetRequestManager$7(final NetRequestManager val$manager, NetPoiSearchListener val$listener, boolean val$isTokenRetry,
                        String val$buildingId, String val$keyword, int val$retryCount,
                        String val$accessToken, String val$version) {
        super();
        this.val$manager = val$manager;
        this.val$listener = val$listener;
        this.val$isTokenRetry = val$isTokenRetry;
        this.val$buildingId = val$buildingId;
        this.val$keyword = val$keyword;
        this.val$retryCount = val$retryCount;
        this.val$accessToken = val$accessToken;
        this.val$version = val$version;
    }

    @Override
    public final void onError(final Call call, final Exception e,final int n) {
        // 网络异常
        if (this.val$listener != null) {
            // Network-level failures are shown with one message, and any other exception is shown
            // through its toString.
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
        // A null parse result is reported without a retry.
        if (list == null) {
            // 回调服务器无返回数据
            if (this.val$listener != null) {
                this.val$listener.onFail("服务器无返回");
            }
        } else {
            boolean b = false;
            // 服务器状态码
            String s = "返回码无标记";
            // "No results found" (170602) is retried like the other errors before the listener
            // gets the message.
            switch (list.getCode()) {
                case 1: {
                    // POI搜索成功
                    if (list.getData() != null) {
                        b = true;
                        break;
                    }
                    // 返回数据为空
                    s = "返回的数据为空";
                    break;
                }

                case 170602: {
                    // 没有检索到结果
                    s = "没有检索到结果";
                    break;
                }

                case 170701: {
                    // 该版本已停用
                    s = "该版本已停用";
                    break;
                }

                case 170405: {
                    // Only one token refresh is allowed per request, and a second expired-token
                    // code here is treated as a failure.
                    if (this.val$isTokenRetry) {
                        // 已重新获取token后仍为失效的token
                        s = "token失效";
                        break;
                    }
                    // token失效
                    NetRequestManager.access$1800(this.val$manager, this.val$buildingId, this.val$keyword, this.val$listener);
                    return;
                }

                case 170000: {
                    // 传入的参数为空
                    s = "传入的参数为空";
                    break;
                }
            }

            if (b) {
                // MapDataConverter turns the raw list into the bean list handed to the listener.
                final List resultList = MapDataConverter.convertPoiSearchResults(list.getData());
                final List poiSearchBeanList = resultList;
                if (this.val$listener != null) {
                    this.val$listener.onSuccess(poiSearchBeanList);
                }
                return;
            }
            // Retries repeat the same building and keyword with the count one higher, up to
            // maxRetries.
            if (this.val$retryCount < ApiUrls.maxRetries) {
                // 重试次数+1，重新搜索
                NetRequestManager.access$600(this.val$manager, this.val$isTokenRetry, this.val$accessToken, this.val$version, this.val$buildingId, this.val$keyword, this.val$listener, this.val$retryCount + 1);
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
        // POISearchListType keeps the element type of the list so Gson does not deserialize the
        // items as generic maps.
        return (HttpBackBaseList) new Gson().fromJson(string,new POISearchListType(this).getType());
    }
}
