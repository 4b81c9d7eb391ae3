/*
 * Handles the server reply to a building-detail request and delivers one NetBuildingDetailBean to
 * a NetBuildingDetailListener. parseNetworkResponse deserializes the body with Gson. onResponse
 * then switches on the server code. On success, the building's fields and its overground and
 * underground floor lists are copied into the result bean. A token-expired code on a first attempt
 * is handed to NetRequestManager.getBuildingDetailWithNewToken. Other failure codes are retried
 * through getBuildingDetailHasRetry with the same building id until retryCount reaches
 * ApiUrls.maxRetries. Transport exceptions are reported through onError without any retry.
 */
package com.draletor.DraleTor.net.http.request;

import com.google.gson.Gson;
import okhttp3.Call;
import okhttp3.Response;
import com.draletor.DraleTor.map.sdk.common.CollectionUtils;
import com.draletor.DraleTor.net.http.domain.back.HttpBackBase;
import com.draletor.DraleTor.net.http.domain.back.HttpBackBuildingInfo;
import com.draletor.DraleTor.net.http.domain.back.HttpBackBuildingInfoOverground;
import com.draletor.DraleTor.net.http.domain.back.HttpBackBuildingInfoUnderground;
import com.draletor.DraleTor.net.http.domain.net.NetBuildingDetailBean;
import com.draletor.DraleTor.net.http.domain.net.NetBuildingDetailFloorBean;
import com.draletor.DraleTor.net.http.listener.forout.NetBuildingDetailListener;
import com.draletor.DraleTor.net.http.okutil.callback.Callback;
import com.draletor.DraleTor.net.http.urls.ApiUrls;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

final class BuildingDetailCallback extends Callback {
    final NetBuildingDetailListener listener;
    /**
     * Identifies the requested building. It is passed to both the new-token request and every
     * retry, so the same building is asked for again.
     */
    final String buildingId;
    /**
     * Set when this request follows a token refresh. A further token-expired code then fails
     * through the normal retry path instead of refreshing once more.
     */
    final boolean isTokenRetry;
    /**
     * Retries already spent on this building. The retry call passes retryCount + 1, and retrying
     * stops once it is no longer below ApiUrls.maxRetries.
     */
    final int retryCount;
    final String version;
    /**
     * accessToken and version are only forwarded into the retry request.
     */
    final String accessToken;
    final NetRequestManager manager;

    BuildingDetailCallback(final NetRequestManager manager, NetBuildingDetailListener listener,
                           boolean isTokenRetry, String buildingId,
                           int retryCount, String accessToken, String version) {
        super();
        this.manager = manager;
        this.listener = listener;
        this.isTokenRetry = isTokenRetry;
        this.buildingId = buildingId;
        this.retryCount = retryCount;
        this.accessToken = accessToken;
        this.version = version;
    }

    @Override
    public final void onError(final Call call, final Exception e, final int id) {
        // 网络异常
        if (this.listener != null) {
            // Network-level exceptions are reduced to one "network connection failed" text. Others
            // are reported by toString. No retry happens from this path, and a null listener is
            // left uninformed.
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
        // A null reply is reported at once as "no reply from server", without retrying.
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
                // Code 1 counts as success only with non-null data. Otherwise the "returned data
                // is empty" message is set and the request is retried.
                case 1: {
                    // 获取建筑详情成功
                    if (data.getData() != null) {
                        succeeded = true;
                        break;
                    }
                    // 返回数据为空
                    message = "返回的数据为空";
                    break;
                }

                case 170701: {
                    // 该版本已停用
                    message = "该版本已停用";
                    break;
                }

                // No building attribute exists for this id. It is still retried like any other
                // failure, so a bad id costs up to maxRetries extra requests before onFail.
                case 170302: {
                    // 无此id的建筑属性
                    message = "无此id的建筑属性";
                    break;
                }

                // Only the first token-expired reply triggers a refresh. A reply that already
                // follows a refresh becomes the "token invalid" failure.
                case 170405: {
                    if (this.isTokenRetry) {
                        // 已重新获取token后仍为失效的token
                        message = "token失效";
                        break;
                    }
                    // token失效
                    NetRequestManager.getBuildingDetailWithNewToken(this.manager, this.buildingId, this.listener);
                    return;
                }

                case 170000: {
                    // 传入的参数为空
                    message = "传入的参数为空";
                    break;
                }
            }

            if (succeeded) {
                // succeeded is true only when getData() was non-null, so the null branch below is
                // there only for safety.
                final HttpBackBuildingInfo buildingInfoBean = (HttpBackBuildingInfo)data.getData();
                final NetBuildingDetailBean result;
                if (buildingInfoBean == null) {
                    result = null;
                } else {
                    result = new NetBuildingDetailBean();
                    // The building's id, Chinese name, floor count, default floor and address are
                    // copied across. pName, cName and aName fill the province, city and county.
                    result.setBuildingId(buildingInfoBean.getBuildId());
                    result.setBuildingName(buildingInfoBean.getBuildNameCn());
                    result.setFloorCount(buildingInfoBean.getFloorCnt());
                    result.setDefaultFloor(buildingInfoBean.getDefaultFloor());
                    result.setBuildingAddress(buildingInfoBean.getBuildAddr());
                    result.setBuildingProvince(buildingInfoBean.getpName());
                    result.setBuildingCity(buildingInfoBean.getcName());
                    result.setBuildingCounty(buildingInfoBean.getaName());
                    List<HttpBackBuildingInfoOverground> overgroundList = buildingInfoBean.getOvergroundFloor();
                    // The floor list is created before the emptiness check. This way a non-null
                    // result always carries non-null floor lists, which are empty when the server
                    // sent none.
                    List<NetBuildingDetailFloorBean> netBuildingDetailOvergroundFloorBeans = new ArrayList<>();
                    if (!CollectionUtils.isEmpty(overgroundList)) {
                        for (HttpBackBuildingInfoOverground httpBackBuildingInfoOverground:overgroundList) {
                            final NetBuildingDetailFloorBean netBuildingDetailFloorBean = new NetBuildingDetailFloorBean();
                            // Overground and underground floors share NetBuildingDetailFloorBean.
                            // They are told apart only by which of the two lists they are added
                            // to.
                            netBuildingDetailFloorBean.setFloorId(httpBackBuildingInfoOverground.getFloorId());
                            netBuildingDetailFloorBean.setFloorNum(httpBackBuildingInfoOverground.getOvergroundFloorNum());
                            netBuildingDetailFloorBean.setFloorName(httpBackBuildingInfoOverground.getOvergroundFloorName());
                            netBuildingDetailOvergroundFloorBeans.add(netBuildingDetailFloorBean);
                        }
                    }
                    result.setOvergroundList(netBuildingDetailOvergroundFloorBeans);
                    List<HttpBackBuildingInfoUnderground> undergroundList = buildingInfoBean.getUndergroundFloor();
                    // The underground floors are built the same way, taking their number and name
                    // from the underground-specific getters.
                    List<NetBuildingDetailFloorBean> netBuildingDetailUndergroundFloorBeans = new ArrayList<>();
                    if (!CollectionUtils.isEmpty(undergroundList)) {
                        for (HttpBackBuildingInfoUnderground httpBackBuildingInfoUnderground:undergroundList) {
                            final NetBuildingDetailFloorBean netBuildingDetailFloorBean = new NetBuildingDetailFloorBean();
                            netBuildingDetailFloorBean.setFloorId(httpBackBuildingInfoUnderground.getFloorId());
                            netBuildingDetailFloorBean.setFloorName(httpBackBuildingInfoUnderground.getUndergroundFloorName());
                            netBuildingDetailFloorBean.setFloorNum(httpBackBuildingInfoUnderground.getUndergroundFloorNum());
                            netBuildingDetailUndergroundFloorBeans.add(netBuildingDetailFloorBean);
                        }
                    }
                    result.setUndergroundList(netBuildingDetailUndergroundFloorBeans);
                }

                if (this.listener != null) {
                    this.listener.onSuccess(result);
                }
                return;
            }
            // Example: with maxRetries of 3 and the first callback at 0, up to three more requests
            // follow with counts 1, 2 and 3. The callback at 3 calls onFail with the message from
            // its own reply code.
            if (this.retryCount < ApiUrls.maxRetries) {
                // 重试次数+1，重新获取建筑详情
                NetRequestManager.getBuildingDetailHasRetry(this.manager, this.isTokenRetry, this.accessToken, this.version, this.buildingId, this.listener, this.retryCount + 1);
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
        // The response body is read fully into a string. onResponse expects the result to be an
        // HttpBackBase whose data is an HttpBackBuildingInfo, so the type from BuildingInfoType
        // must match.
        return new Gson().fromJson(response.body().string(), new BuildingInfoType().getType());
    }
}
