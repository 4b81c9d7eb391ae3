/*
 * Handles the reply to a route query between two points, which may lie on different floors. The
 * body is parsed as an HttpBackBase holding an HttpBackPath. On success, each named entry of the
 * path becomes a list of polylines, built by grouping its points by their group number, and the
 * listener gets a map from name to lines. On failure, the owning NetRequestManager is asked for a
 * token refresh or a counted re-send, and the fields keep every request argument so that either
 * call can repeat the query exactly.
 */
package com.draletor.DraleTor.net.http.request;

import android.graphics.PointF;

import com.google.gson.Gson;
import okhttp3.Call;
import okhttp3.Response;
import com.draletor.DraleTor.map.sdk.common.CollectionUtils;
import com.draletor.DraleTor.net.http.domain.back.HttpBackBase;
import com.draletor.DraleTor.net.http.domain.back.HttpBackPath;
import com.draletor.DraleTor.net.http.domain.back.HttpBackPathPoint;
import com.draletor.DraleTor.net.http.listener.forout.NetPathSearchListener;
import com.draletor.DraleTor.net.http.okutil.callback.Callback;
import com.draletor.DraleTor.net.http.urls.ApiUrls;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * 路径查询
 */
final class PathSearchCallback extends Callback {
    final String fromId;
    final String toId;
    final int floorId;
    /**
     * fromPoint and toPoint are passed on unchanged to the re-send calls; this callback never
     * reads their coordinates.
     */
    final PointF fromPoint;
    final String type;
    final int toFloorId;
    final PointF toPoint;
    final String userId;
    final String token;
    final NetPathSearchListener listener;
    /**
     * Decides whether a 170405 reply can still trigger a token refresh; see the 170405 case below.
     */
    final boolean tokenRetry;
    /**
     * The number of re-sends so far, starting from whatever the owner passes in; it is checked
     * against ApiUrls.maxRetries.
     */
    final int retryCount;
    final NetRequestManager owner;

    PathSearchCallback(NetRequestManager owner,NetPathSearchListener listener, boolean tokenRetry, String fromId, String toId, int floorId, PointF fromPoint, String type, int toFloorId, PointF toPoint, int retryCount,String userId,String token) {
        this.owner=owner;
        this.listener = listener;
        this.tokenRetry = tokenRetry;
        this.fromId = fromId;
        this.toId = toId;
        this.floorId = floorId;
        this.fromPoint = fromPoint;
        this.type = type;
        this.toFloorId = toFloorId;
        this.toPoint = toPoint;
        this.retryCount = retryCount;
        this.userId=userId;
        this.token=token;
    }

    /**
     * Exceptions that signal no connection, an unknown host or a timeout get one fixed message;
     * others are passed on as their toString. No re-send happens here.
     */
    @Override
    public final void onError(Call call, Exception exception, int i) {
        if (listener != null) {
            if (exception instanceof ConnectException
                    || exception instanceof UnknownHostException
                    || exception instanceof SocketTimeoutException || exception instanceof TimeoutException) {
                listener.onFail("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25");
            } else {
                listener.onFail(exception.toString());
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onResponse(Object reply, int id) {
        // The cast holds because parseNetworkResponse always uses PathType. A null reply, which
        // Gson yields for an empty body, goes straight to onFail.
        HttpBackBase backBase = (HttpBackBase) reply;
        if (backBase == null) {
            if (listener != null)
                listener.onFail("\u670d\u52a1\u5668\u65e0\u8fd4\u56de");
            return;
        }

        boolean isSuccess = false;
        // Codes that no case lists, including those reaching default, keep this message.
        String errorMessage = "\u8fd4\u56de\u7801\u65e0\u6807\u8bb0";
        switch (backBase.getCode()) {
            case 1:
                // Success needs both code 1 and non-null data; code 1 without data goes to the
                // retry path.
                if (backBase.getData() != null) {
                    isSuccess = true;
                } else {
                    errorMessage = "\u8fd4\u56de\u7684\u6570\u636e\u4e3a\u7a7a";
                }
                break;
            case 170405:
                // The first 170405 reply asks owner.findPathWithNewToken for a new token and the
                // query again, skipping the retry counter; if tokenRetry is already set, it is
                // treated as an ordinary failure.
                if (tokenRetry) {
                    errorMessage = "token\u5931\u6548";
                    break;
                } else {
                    owner.findPathWithNewToken(fromId, toId, floorId, fromPoint, type, toFloorId, toPoint, listener);
                    return;
                }
            case 170000:
                errorMessage = "\u4f20\u5165\u7684\u53c2\u6570\u4e3a\u7a7a";
                break;
            case 170701:
                errorMessage = "\u8be5\u7248\u672c\u5df2\u505c\u7528";
                break;
            case 170806:
                errorMessage = "\u8d77\u70b9poi\u67e5\u8be2\u7ed3\u679c\u4e3a\u7a7a";
                break;
            case 170807:
                errorMessage = "\u7ed3\u675fpoi\u67e5\u8be2\u7ed3\u679c\u4e3a\u7a7a";
                break;
            case 170808:
                errorMessage = "\u8def\u7f51\u8282\u70b9\u67e5\u8be2\u7ed3\u679c\u7a7a";
                break;
            case 170809:
                errorMessage = "\u8def\u7f51\u8def\u6bb5\u67e5\u8be2\u7ed3\u679c\u7a7a";
                break;
            case 170803:
                errorMessage = "\u6ca1\u6709\u67e5\u8be2\u5230\u8def\u5f84";
                break;
            default:
                break;
        }

        if (isSuccess) {
            // The data is cast to HttpBackPath; when the path or its map is null, the listener
            // still gets success with an empty map.
            HttpBackPath path = (HttpBackPath) backBase.getData();
            HashMap<String, List<List<PointF>>> results = new HashMap<>();
            if (path != null && path.getPath() != null) {
                Map<String, List<HttpBackPathPoint>> groupMap = path.getPath();
                for (String key : groupMap.keySet()) {
                    // Keys that CollectionUtils.isEmpty reports as empty are left out of the
                    // result entirely.
                    if (CollectionUtils.isEmpty(key))
                        continue;
                    List<List<PointF>> linesResult = new ArrayList<>();
                    List<HttpBackPathPoint> value = groupMap.get(key);
                    // A key with a null or empty point list still gets an entry, mapped to an
                    // empty list of lines.
                    if (!CollectionUtils.isEmpty(value)) {
                        // 按 group 把点分成多条线
                        Map<Integer, List<PointF>> lines = new HashMap<>();
                        for (HttpBackPathPoint point : value) {
                            // Null points are skipped so that getGroup is never called on them.
                            if (point == null)
                                continue;
                            int group = point.getGroup();
                            List<PointF> points = lines.get(group);
                            if (points == null) {
                                points = new ArrayList<>();
                                lines.put(group, points);
                                linesResult.add(points);
                            }
                            points.add(new PointF(point.getX(), point.getY()));
                        }
                    }
                    results.put(key, linesResult);
                }
            }
            if (listener != null)
                listener.onSuccess(results);
        } else {
            // Every non-success that did not return early, including a token failure once
            // tokenRetry is set, is re-sent with retryCount + 1 until the limit is reached; then
            // errorMessage is reported once.
            if (retryCount < ApiUrls.maxRetries) {
                owner. findPathHasRetry(tokenRetry, userId, token, fromId, toId, floorId, fromPoint, type, toFloorId, toPoint, listener, retryCount + 1);
            } else {
                if (listener != null)
                    listener.onFail(errorMessage);
            }
        }
    }


    @Override
    public final Object parseNetworkResponse(Response response, int i) throws IOException {
        // The whole body is read into one string, which consumes it, before Gson parses it.
        String body = response.body().string();
        return new Gson().fromJson(body, new PathType().getType());
    }
}
