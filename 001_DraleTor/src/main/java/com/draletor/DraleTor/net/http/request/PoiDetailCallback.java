/*
 * Handles the server reply to a POI-detail request and delivers a NetPoiDetailBean to a
 * NetPoiDetailListener. The POI is identified by poi id, building id and floor.
 * parseNetworkResponse deserializes the body with Gson. onResponse switches on the server code
 * and, on success, copies the POI's descriptive fields into the result bean. A first token-expired
 * reply goes to NetRequestManager.getPoiDetailWithNewToken. Other failure codes are re-sent
 * through getPoiDetailHasRetry with retryCount + 1 while it stays below ApiUrls.maxRetries.
 */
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

final class PoiDetailCallback extends Callback {
    /**
     * Retries already spent on this POI, compared against ApiUrls.maxRetries before each re-send.
     */
    final int retryCount;
    final NetPoiDetailListener listener;
    final String version;
    /**
     * Marks a request made after a token refresh. A repeated token-expired code then ends in the
     * "token invalid" message instead of another refresh.
     */
    final boolean isTokenRetry;
    /**
     * poiId, buildingId and floor together form the request key. All three are passed to the token
     * refresh and to each retry.
     */
    final String poiId;
    final String buildingId;
    final int floor;
    /**
     * accessToken and version are only forwarded to the retry request.
     */
    final String accessToken;
    final NetRequestManager manager;

    PoiDetailCallback(final NetRequestManager manager, NetPoiDetailListener listener, boolean isTokenRetry,
                      String poiId, String buildingId, int floor,
                      int retryCount, String accessToken, String version) {
        super();
        this.manager = manager;
        this.listener = listener;
        this.isTokenRetry = isTokenRetry;
        this.poiId = poiId;
        this.buildingId = buildingId;
        this.floor = floor;
        this.retryCount = retryCount;
        this.accessToken = accessToken;
        this.version = version;
    }

    @Override
    public final void onError(final Call call, final Exception e, final int id) {
        // 网络异常
        if (this.listener != null) {
            // Network-type exceptions share one "network connection failed" message, and others
            // report their toString. No retry is attempted here.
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
        // A null reply ends the request at once with "no reply from server".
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
                // Code 1 succeeds only with non-null data. Otherwise the "returned data is empty"
                // message is set and the request is retried.
                case 1: {
                    // 获取POI详情成功
                    if (data.getData() != null) {
                        succeeded = true;
                        break;
                    }
                    // 返回数据为空
                    message = "返回的数据为空";
                    break;
                }

                case 170000: {
                    // 传入的参数为空
                    message = "传入的参数为空";
                    break;
                }

                case 170405: {
                    if (this.isTokenRetry) {
                        // 已重新获取token后仍为失效的token
                        message = "token失效";
                        break;
                    }
                    // token失效
                    NetRequestManager.getPoiDetailWithNewToken(this.manager, this.poiId, this.buildingId, this.floor, this.listener);
                    return;
                }

                case 170701: {
                    // 该版本已停用
                    message = "该版本已停用";
                    break;
                }

                // No POI has this id. It is retried up to the limit before the listener is told.
                case 170601: {
                    // 无此id的POI
                    message = "无此id的POI";
                    break;
                }
            }

            if (succeeded) {
                // succeeded implies non-null data, so poiDetailResult is normally a filled bean.
                // The null branch passes null to onSuccess only if getData() changed between the
                // two calls.
                final HttpBackPOIDetail poiDetailBean = (HttpBackPOIDetail)data.getData();
                final NetPoiDetailBean poiDetailResult;
                if (poiDetailBean == null) {
                    poiDetailResult = null;
                } else {
                    poiDetailResult = new NetPoiDetailBean();
                    poiDetailResult.setPoiName(poiDetailBean.getPoiName());
                    // tel becomes the phone field, and photoPath becomes the logo URL. Address,
                    // intro, remark and the big and small type copy across by name.
                    poiDetailResult.setPoiTel(poiDetailBean.getTel());
                    poiDetailResult.setPoiLogoUrl(poiDetailBean.getPhotoPath());
                    poiDetailResult.setPoiAddress(poiDetailBean.getAddr());
                    poiDetailResult.setPoiIntro(poiDetailBean.getIntro());
                    poiDetailResult.setPoiRemark(poiDetailBean.getRemark());
                    poiDetailResult.setPoiBigType(poiDetailBean.getPoiBigtype());
                    poiDetailResult.setPoiSmallType(poiDetailBean.getPoiSmalltype());
                }

                if (this.listener != null) {
                    this.listener.onSuccess(poiDetailResult);
                }
                return;
            }
            // Example: with maxRetries of 2, a callback at retryCount 1 re-sends with 2. The
            // callback at 2 then reports the message for its own reply code.
            if (this.retryCount < ApiUrls.maxRetries) {
                // 重试次数+1，重新获取POI详情
                NetRequestManager.getPoiDetailHasRetry(this.manager, this.isTokenRetry, this.accessToken, this.version, this.poiId, this.buildingId, this.floor, this.listener, this.retryCount + 1);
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
        // The full body is read as a string and parsed into the type from POIDetailType.
        // onResponse casts the result to HttpBackBase and its data to HttpBackPOIDetail.
        return new Gson().fromJson(response.body().string(), new POIDetailType().getType());
    }
}
