/*
 * Handles the reply to a point query keyed by building and poiId. It parses the body with
 * IdPointCategoryListType but reads it as an HttpBackBaseList, then converts the data with
 * MapDataConverter.convertIdPoints. On failure it either asks the owning NetRequestManager for a
 * token refresh or re-sends the query, until ApiUrls.maxRetries is reached. userId and token are
 * kept only so that those follow-up calls can rebuild the request.
 */
package com.draletor.DraleTor.net.http.request;

import com.google.gson.Gson;
import okhttp3.Call;
import okhttp3.Response;
import com.draletor.DraleTor.net.http.domain.back.HttpBackBaseList;
import com.draletor.DraleTor.net.http.listener.forout.NetIdPointListener;
import com.draletor.DraleTor.net.http.okutil.callback.Callback;
import com.draletor.DraleTor.net.http.urls.ApiUrls;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * 相关位置点查询
 */
final class IdPointCallback extends Callback {
    final int floorId;
    final String buildingId;
    final String poiId;
    final String userId;
    final String token;
    final NetIdPointListener listener;
    /**
     * False lets one 170405 reply go to owner.findPointsHasRetry; true makes that code an ordinary
     * failure.
     */
    final boolean tokenRetry;
    final int retryCount;
    final NetRequestManager owner;

    IdPointCallback(NetRequestManager owner,NetIdPointListener listener, boolean tokenRetry, String userId, String token, int floorId, int retryCount,String buildingId,String poiId) {
        this.owner=owner;
        this.listener = listener;
        this.tokenRetry = tokenRetry;
        this.userId = userId;
        this.token = token;
        this.floorId = floorId;
        this.retryCount = retryCount;
        this.buildingId=buildingId;
        this.poiId=poiId;
    }

    /**
     * Network-level exceptions map to one fixed message and others to their toString; onError
     * never re-sends, whatever retryCount is.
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
        // A null reply, such as Gson returns for an empty body, ends here with a fixed message and
        // no re-send.
        HttpBackBaseList backBase = (HttpBackBaseList) reply;
        if (backBase == null) {
            if (listener != null)
                listener.onFail("\u670d\u52a1\u5668\u65e0\u8fd4\u56de");
            return;
        }

        boolean isSuccess = false;
        // This default stays for any code that none of the cases names.
        String errorMessage = "\u8fd4\u56de\u7801\u65e0\u6807\u8bb0";

        switch (backBase.getCode()) {
            case 1:
                // A code of 1 with null data is counted as a failure, so it goes through the retry
                // check below.
                if(backBase.getData() != null){
                    isSuccess = true;
                } else {
                    errorMessage = "\u8fd4\u56de\u7684\u6570\u636e\u4e3a\u7a7a";
                }
                break;
            case 170405:
                // Returning here skips the retry counter, so a token refresh does not shorten the
                // later retry budget.
                if(tokenRetry){
                    errorMessage = "token\u5931\u6548";
                    break;
                } else {
                    owner.findPointsHasRetry(buildingId, poiId, userId, token, floorId, listener);//token过期 重新获取
                    return;
                }
            case 170000:
                errorMessage = "\u4f20\u5165\u7684\u53c2\u6570\u4e3a\u7a7a";
                break;
            case 170701:
                errorMessage = "\u8be5\u7248\u672c\u5df2\u505c\u7528";
                break;
            case 170804:
                errorMessage = "\u6ca1\u6709\u67e5\u5230\u6b64\u7c7b\u516c\u5171\u8bbe\u65bd";
                break;
            case 170805:
                errorMessage = "\u8bf7\u6c42\u7684\u7c7b\u578b\u4e0d\u6b63\u786e";
                break;
        }

        if(isSuccess){
            List results = MapDataConverter.convertIdPoints(backBase.getData());
            if(listener != null) listener.onSuccess(results);
        } else {
            // Each re-send builds a new callback with retryCount + 1. For example, with a limit of
            // 1, a callback at 0 re-sends once, and the one at 1 reports errorMessage.
            if(retryCount < ApiUrls.maxRetries){
                owner.findPointByCategoryHasRetry(tokenRetry,buildingId,poiId,userId, token, floorId, listener, retryCount + 1);
            } else {
                if(listener != null) listener.onFail(errorMessage);
            }
        }
    }

    @Override
    public final Object parseNetworkResponse(Response response, int i) throws IOException {
        String body = response.body().string();
        // Reading string() consumes the body, and Gson builds the result from the type that
        // IdPointCategoryListType gives.
        return new Gson().fromJson(body, new IdPointCategoryListType().getType());
    }
}
