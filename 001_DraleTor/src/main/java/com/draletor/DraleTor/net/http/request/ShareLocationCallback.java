/*
 * Handles the reply to a request that resolves a share link into a list of user positions. The
 * body is parsed as an HttpBackBaseList of HttpBackShareLocation, and each element is copied into
 * a NetShareLocation for the listener. Failures take their message from the ApiUrls tables and
 * then go to the owning NetRequestManager, either as a token refresh or as a counted re-send. Only
 * userId, appId, appKey and the retry state are kept, because the re-send calls need nothing else.
 */
package com.draletor.DraleTor.net.http.request;

import com.google.gson.Gson;
import okhttp3.Call;
import okhttp3.Response;
import com.draletor.DraleTor.map.sdk.common.CollectionUtils;
import com.draletor.DraleTor.net.http.domain.back.HttpBackBaseList;
import com.draletor.DraleTor.net.http.domain.back.HttpBackShareLocation;
import com.draletor.DraleTor.net.http.domain.net.NetShareLocation;
import com.draletor.DraleTor.net.http.listener.forout.NetShareLocationListener;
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
 * 解析分享链接
 */
final class ShareLocationCallback extends Callback {
    final String userId;
    final NetShareLocationListener listener;
    /**
     * When false, a 170405 reply goes to owner.resolveShareQRHasRetry and stops here; when true,
     * that code is an ordinary failure.
     */
    final boolean tokenRetry;
    /**
     * The number of re-sends made so far; each re-send creates a callback with this value plus
     * one.
     */
    final int retryCount;
    final NetRequestManager owner;
    final String appId;
    final String appKey;


    ShareLocationCallback(NetRequestManager owner,NetShareLocationListener listener, boolean tokenRetry, String userId, int retryCount,String appId,String appKey) {
        this.owner=owner;
        this.listener = listener;
        this.tokenRetry = tokenRetry;
        this.userId = userId;
        this.retryCount = retryCount;
        this.appId=appId;
        this.appKey=appKey;
    }

    /**
     * Network-type exceptions are reported with a single fixed message and others with their
     * toString; none of them leads to a re-send.
     */
    @Override
    public final void onError(Call call, Exception exception, int i) {
        if (listener != null) {
            if (exception instanceof ConnectException
                    || exception instanceof UnknownHostException
                    || exception instanceof SocketTimeoutException || exception instanceof TimeoutException ) {
                listener.onFail("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25");
            } else {
                listener.onFail(exception.toString());
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onResponse(Object reply, int id) {
        // A null reply, as Gson returns for an empty body, ends the request with a fixed message
        // and no re-send.
        HttpBackBaseList backBase = (HttpBackBaseList) reply;
        if (backBase == null) {
            if (listener != null)
                listener.onFail("\u670d\u52a1\u5668\u65e0\u8fd4\u56de");
            return;
        }

        boolean isSuccess = false;
        String errorMessage = "\u8fd4\u56de\u7801\u65e0\u6807\u8bb0";

        int code = backBase.getCode();
        // Only code 1 with non-null data counts as success; the same code with null data goes
        // through the retry check.
        if(code == 1){
            if(backBase.getData() != null){
                isSuccess = true;
            } else {
                errorMessage = "\u8fd4\u56de\u7684\u6570\u636e\u4e3a\u7a7a";
            }
        } else if(code == 170405){
            if(!tokenRetry){
                owner.resolveShareQRHasRetry( userId, listener);
                return;
            } else {
                errorMessage = "token\u5931\u6548";
            }
        } else {
            // The general table is consulted before the share-specific one, so it decides the text
            // for codes present in both.
            String error = ApiUrls.errorMessages.get(code);
            if (error == null) {
                error = ApiUrls.shareErrorMessages.get(code);
            }
            if (error != null) {
                errorMessage = error;
            }
        }

        if(isSuccess){
            List<HttpBackShareLocation> shareLocations = backBase.getData();
            ArrayList<NetShareLocation> list = new ArrayList<>();
            // An empty list from the server is still a success, and the listener receives an empty
            // ArrayList.
            if(!CollectionUtils.isEmpty(shareLocations)){
                for(HttpBackShareLocation location : shareLocations){
                    NetShareLocation shareLocation = new NetShareLocation();
                    // The server's getUserid maps to setUserId and getBuildId to setBuildingId.
                    shareLocation.setUserId(location.getUserid());
                    shareLocation.setBuildingId(location.getBuildId());
                    shareLocation.setFloorId(location.getFloorId());
                    shareLocation.setX(location.getX());
                    shareLocation.setY(location.getY());
                    list.add(shareLocation);
                }
            }
            if(listener != null) listener.onSuccess(list);
        } else {
            // Every failure not handled by the token branch is re-sent until retryCount reaches
            // ApiUrls.maxRetries. For example, with a limit of 2 and a start at 0, two more
            // requests are sent, and the last callback reports errorMessage.
            if(retryCount < ApiUrls.maxRetries){
                owner.resolveShareQRHasRetryReal(tokenRetry,appId,appKey,userId, listener, retryCount + 1);
            } else {
                if(listener != null) listener.onFail(errorMessage);
            }
        }
    }

    @Override
    public final Object parseNetworkResponse(Response response, int i) throws IOException {
        // Reading string() consumes the response body, which Gson then parses with
        // ShareLocationListType.
        String body = response.body().string();
        return new Gson().fromJson(body, new ShareLocationListType().getType());
    }
}
