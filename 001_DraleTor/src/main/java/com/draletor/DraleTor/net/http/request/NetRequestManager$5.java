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

/**
 * Callback for a building-detail request keyed by buildingId.
 */
final class NetRequestManager$5 extends Callback {
    final /* synthetic */ NetBuildingDetailListener val$listener;
    final /* synthetic */ String val$buildingId;
    final /* synthetic */ boolean val$isTokenRetry;
    final /* synthetic */ int val$retryCount;
    final /* synthetic */ String val$version;
    final /* synthetic */ String val$accessToken;
    final /* synthetic */ NetRequestManager val$manager;

    NetRequestManager$5(final NetRequestManager val$manager, NetBuildingDetailListener val$listener,
                        boolean val$isTokenRetry, String val$buildingId,
                        int val$retryCount, String val$accessToken, String val$version) {
        super();
        this.val$manager = val$manager;
        this.val$listener = val$listener;
        this.val$isTokenRetry = val$isTokenRetry;
        this.val$buildingId = val$buildingId;
        this.val$retryCount = val$retryCount;
        this.val$accessToken = val$accessToken;
        this.val$version = val$version;
    }

    @Override
    public final void onError(final Call call, final Exception e,final int n) {
        // 网络异常
        if (this.val$listener != null) {
            // Network-level exceptions are collapsed into one message; other exceptions are
            // reported as their toString.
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
        // A null parse result is not retried.
        if (data == null) {
            // 回调服务器无返回数据
            if (this.val$listener != null) {
                this.val$listener.onFail("服务器无返回");
            }
        } else {
            boolean b = false;
            // 服务器状态码
            String s = "返回码无标记";
            // Code 1 with data is the only success. Every other outcome, including "no building
            // with this id", is retried before the message is reported.
            switch (data.getCode()) {
                case 1: {
                    // 获取建筑详情成功
                    if (data.getData() != null) {
                        b = true;
                        break;
                    }
                    // 返回数据为空
                    s = "返回的数据为空";
                    break;
                }

                case 170701: {
                    // 该版本已停用
                    s = "该版本已停用";
                    break;
                }

                case 170302: {
                    // 无此id的建筑属性
                    s = "无此id的建筑属性";
                    break;
                }

                case 170405: {
                    // isTokenRetry marks a request already sent with a new token, so an expired
                    // token now is a final error and not a second refresh.
                    if (this.val$isTokenRetry) {
                        // 已重新获取token后仍为失效的token
                        s = "token失效";
                        break;
                    }
                    // token失效
                    NetRequestManager.access$1600(this.val$manager, this.val$buildingId, this.val$listener);
                    return;
                }

                case 170000: {
                    // 传入的参数为空
                    s = "传入的参数为空";
                    break;
                }
            }

            if (b) {
                // b is true only when getData() was non-null, so the null branch below is there
                // only for safety.
                final HttpBackBuildingInfo buildingInfoBean = (HttpBackBuildingInfo)data.getData();
                final NetBuildingDetailBean result;
                if (buildingInfoBean == null) {
                    result = null;
                } else {
                    result = new NetBuildingDetailBean();
                    result.setBuildingId(buildingInfoBean.getBuildId());
                    result.setBuildingName(buildingInfoBean.getBuildNameCn());
                    result.setFloorCount(buildingInfoBean.getFloorCnt());
                    result.setDefaultFloor(buildingInfoBean.getDefaultFloor());
                    result.setBuildingAddress(buildingInfoBean.getBuildAddr());
                    result.setBuildingProvince(buildingInfoBean.getpName());
                    result.setBuildingCity(buildingInfoBean.getcName());
                    result.setBuildingCounty(buildingInfoBean.getaName());
                    List<HttpBackBuildingInfoOverground> overgroundList = buildingInfoBean.getOvergroundFloor();
                    List<NetBuildingDetailFloorBean> netBuildingDetailOvergroundFloorBeans = new ArrayList<>();
                    // Either floor list may be missing or empty, and both then give an empty list,
                    // never null, so the listener can iterate without checks.
                    if (!CollectionUtils.isEmpty(overgroundList)) {
                        for (HttpBackBuildingInfoOverground httpBackBuildingInfoOverground:overgroundList) {
                            final NetBuildingDetailFloorBean netBuildingDetailFloorBean = new NetBuildingDetailFloorBean();
                            netBuildingDetailFloorBean.setFloorId(httpBackBuildingInfoOverground.getFloorId());
                            // Above-ground and below-ground floors go into the same floor bean
                            // type, but they stay in separate lists, so the sign convention of the
                            // floor number comes from the server.
                            netBuildingDetailFloorBean.setFloorNum(httpBackBuildingInfoOverground.getOvergroundFloorNum());
                            netBuildingDetailFloorBean.setFloorName(httpBackBuildingInfoOverground.getOvergroundFloorName());
                            netBuildingDetailOvergroundFloorBeans.add(netBuildingDetailFloorBean);
                        }
                    }
                    result.setOvergroundList(netBuildingDetailOvergroundFloorBeans);
                    List<HttpBackBuildingInfoUnderground> undergroundList = buildingInfoBean.getUndergroundFloor();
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

                final NetBuildingDetailBean netBuildingDetailBean = result;
                if (this.val$listener != null) {
                    this.val$listener.onSuccess(netBuildingDetailBean);
                }
                return;
            }
            // Each retry sends the same token and version, with the count one higher. The request
            // runs at most maxRetries + 1 times.
            if (this.val$retryCount < ApiUrls.maxRetries) {
                // 重试次数+1，重新获取建筑详情
                NetRequestManager.access$400(this.val$manager, this.val$isTokenRetry, this.val$accessToken, this.val$version, this.val$buildingId, this.val$listener, this.val$retryCount + 1);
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
        // BuildingInfoType keeps the generic type so Gson can deserialize getData() as
        // HttpBackBuildingInfo.
        return (HttpBackBase) new Gson().fromJson(string,new BuildingInfoType(this).getType());
    }
}
