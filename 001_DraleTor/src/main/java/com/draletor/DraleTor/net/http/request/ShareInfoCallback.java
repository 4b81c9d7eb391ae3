/*
 * Handles the reply to a request for share information about a floor position (x, y) and a
 * channel. It turns the HttpBackShareInfo in a successful reply into a NetShareInfo for the
 * listener. A failing reply takes its message from the ApiUrls tables, then either goes to the
 * owning NetRequestManager for a token refresh or is re-sent with a higher retryCount. appId and
 * appKey are used only when building that re-send.
 */
package com.draletor.DraleTor.net.http.request;

import com.google.gson.Gson;
import okhttp3.Call;
import okhttp3.Response;
import com.draletor.DraleTor.net.http.domain.back.HttpBackBase;
import com.draletor.DraleTor.net.http.domain.back.HttpBackShareInfo;
import com.draletor.DraleTor.net.http.domain.net.NetShareInfo;
import com.draletor.DraleTor.net.http.listener.forout.NetShareInfoListener;
import com.draletor.DraleTor.net.http.okutil.callback.Callback;
import com.draletor.DraleTor.net.http.urls.ApiUrls;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

/**
 * 获取分享位置信息
 */
final class ShareInfoCallback extends Callback {
    final String userId;
    final String token;
    final int floorId;
    final float x;
    final float y;
    final String channel;
    final NetShareInfoListener listener;
    /**
     * When false, the first 170405 reply is handed to owner.findShareQRHasRetry without using the
     * retry count; when true, it is treated as a failure with its own message.
     */
    final boolean tokenRetry;
    final int retryCount;
    final NetRequestManager owner;
    final String appId;
    /**
     * appId and appKey go only to findShareQRHasRetryReal; the token-refresh call does not take
     * them.
     */
    final String appKey;


    ShareInfoCallback(NetRequestManager owner,NetShareInfoListener listener, boolean tokenRetry, String userId, String token, int floorId, float x, float y, String channel, int retryCount,String appId,String appKey) {
        this.owner=owner;
        this.listener = listener;
        this.tokenRetry = tokenRetry;
        this.userId = userId;
        this.token = token;
        this.floorId = floorId;
        this.x = x;
        this.y = y;
        this.channel = channel;
        this.retryCount = retryCount;
        this.appId=appId;
        this.appKey=appKey;

    }

    /**
     * Connection, unknown-host and timeout exceptions are folded into one fixed message; any other
     * exception is reported by its toString. No re-send is attempted.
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
        // A null reply, which Gson gives for an empty body, is reported at once and is never
        // re-sent.
        HttpBackBase backBase = (HttpBackBase) reply;
        if (backBase == null) {
            if (listener != null)
                listener.onFail("\u670d\u52a1\u5668\u65e0\u8fd4\u56de");
            return;
        }

        boolean isSuccess = false;
        String errorMessage = "\u8fd4\u56de\u7801\u65e0\u6807\u8bb0";

        int code = backBase.getCode();
        // Only code 1 with non-null data is success, so shareInfo below is never null when its getters
        // are called.
        if(code == 1){
            if(backBase.getData() != null){
                isSuccess = true;
            } else {
                errorMessage = "\u8fd4\u56de\u7684\u6570\u636e\u4e3a\u7a7a";
            }
        } else if(code == 170405){
            if(!tokenRetry){
                owner.findShareQRHasRetry(userId, token, floorId, x, y, channel, listener);
                return;
            } else {
                errorMessage = "token\u5931\u6548";
            }
        } else {
            // ApiUrls.errorMessages is checked first, so for a code in both tables its text wins
            // over shareErrorMessages. A code in neither table keeps the default message.
            String error = ApiUrls.errorMessages.get(code);
            if (error == null) {
                error = ApiUrls.shareErrorMessages.get(code);
            }
            if (error != null) {
                errorMessage = error;
            }
        }

        if(isSuccess){
            HttpBackShareInfo shareInfo = (HttpBackShareInfo) backBase.getData();
            // The fields are copied one by one; the server's imgUrl becomes imageUrl on the
            // outgoing object.
            NetShareInfo netShareInfo = new NetShareInfo();
            netShareInfo.setTimestamp(shareInfo.getTimestamp());
            netShareInfo.setDesc(shareInfo.getDesc());
            netShareInfo.setTitle(shareInfo.getTitle());
            netShareInfo.setImageUrl(shareInfo.getImgUrl());
            netShareInfo.setLink(shareInfo.getLink());
            if(listener != null) listener.onSuccess(netShareInfo);
        } else {
            // A failure is re-sent while retryCount is below ApiUrls.maxRetries. For example, with
            // a limit of 3, the counts run 1, 2, 3, and the callback at 3 reports errorMessage.
            if(retryCount < ApiUrls.maxRetries){
                owner.findShareQRHasRetryReal(tokenRetry,appId,appKey,userId, token, floorId, x, y, channel, listener, retryCount + 1);
            } else {
                if(listener != null) listener.onFail(errorMessage);
            }
        }
    }

    @Override
    public final Object parseNetworkResponse(Response response, int i) throws IOException {
        // string() consumes the body; Gson then parses it with the type from ShareInfoType.
        String body = response.body().string();
        return new Gson().fromJson(body, new ShareInfoType().getType());
    }

}
