/*
 * Every request follows the same chain of calls. A public entry reads the current token and
 * version, plus the user id for the facility, path and share requests, and starts a first attempt
 * with isTokenRetry false and a retry count of 0. A HasRetry method builds the GET through api and
 * hands its own callback the same arguments plus those two values. The refresh variant, whichever
 * method calls refreshToken, then calls that HasRetry method again with isTokenRetry true and the
 * count back at 0. The accessToken and userId fields are the only state these calls share.
 */
package com.draletor.DraleTor.net.http.request;

import android.content.Context;
import android.graphics.PointF;

import com.draletor.DraleTor.map.sdk.common.SignatureHelper;
import com.draletor.DraleTor.net.http.domain.back.HttpBackBase;
import com.draletor.DraleTor.net.http.listener.forout.NetAccreditCityListener;
import com.draletor.DraleTor.net.http.listener.forout.NetBuildingDetailListener;
import com.draletor.DraleTor.net.http.listener.forout.NetCityBuildingListener;
import com.draletor.DraleTor.net.http.listener.forout.NetIdPointListener;
import com.draletor.DraleTor.net.http.listener.forout.NetPathSearchListener;
import com.draletor.DraleTor.net.http.listener.forout.NetPoiDetailListener;
import com.draletor.DraleTor.net.http.listener.forout.NetPoiSearchListener;
import com.draletor.DraleTor.net.http.listener.forout.NetShareInfoListener;
import com.draletor.DraleTor.net.http.listener.forout.NetShareLocationListener;
import com.draletor.DraleTor.net.http.okutil.OkHttpUtils;
import com.draletor.DraleTor.net.http.okutil.callback.Callback;
import com.draletor.DraleTor.net.http.urls.ApiUrls;
import com.google.gson.Gson;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The SDK user's entry to the provider's HTTP API, one method per request; each listener gets
 * the converted reply or a failure message. Every request carries the access token. A reply that
 * the token has expired (170405) makes the request's callback ask here, once, for a new token
 * from the sign-in, which issues one for the app's key, package and signing certificate's SHA-1;
 * the request is then sent again with whatever the sign-in gave.
 */
public class NetRequestManager {
    /**
     * Read only by refreshToken, for the package name and the signing certificate's SHA-1.
     */
    private final Context context;
    /**
     * Sent with the sign-in, the city building request and both share requests.
     */
    private final String appId;
    /**
     * Sent with the sign-in and both share requests.
     */
    private final String appKey;
    /**
     * Always ApiUrls.SDK_VERSION; api adds it to every request and refreshToken to the sign-in.
     */
    private final String version = ApiUrls.SDK_VERSION;
    /**
     * Starts null and is written only by refreshToken, after a reply with code 1 whose data is a
     * String. Public entries read it when called; refresh variants read it once the refresh has
     * finished, so a failed refresh resends the old value.
     */
    private String accessToken;
    /**
     * Null until setUserId runs. findPointsFloorHasRetry and findPathWithNewToken read it again
     * when the retry runs, so a setUserId in between changes the retried request's user.
     */
    private String userId;

    /**
     * Makes no request; unless a refresh has already run, the first request hands a null token to
     * the builder.
     */
    public NetRequestManager(Context context, String appId, String appKey) {
        this.context = context;
        this.appId = appId;
        this.appKey = appKey;
    }

    /** The user that the facility, path and share requests are made for. */
    public void setUserId(String userId) {
        // Affects requests started after this call and the refresh variants that re-read the
        // field.
        this.userId = userId;
    }

    /** Asks the sign-in for a token, keeps it if one is given, then runs next either way. */
    private void refreshToken(final Runnable next) {
        // The sign-in is built without api, so it carries no token. Each call sends its own
        // sign-in; overlapping refreshes are not merged, and whichever reply arrives last sets the
        // field.
        OkHttpUtils.get().url(ApiUrls.baseUrl + ApiUrls.TOKEN)
                .addParams("appId", appId)
                .addParams("appKey", appKey)
                .addParams("packageName", context.getPackageName())
                .addParams("sha1", SignatureHelper.getSignatureSha1(context))
                .addParams("version", version)
                .build()
                .execute(new Callback<HttpBackBase>() {
                    // Reads the whole body as JSON into a raw HttpBackBase on the network thread;
                    // a parse exception reaches onError.
                    @Override
                    public HttpBackBase parseNetworkResponse(Response response, int id) throws Exception {
                        return new Gson().fromJson(response.body().string(), HttpBackBase.class);
                    }

                    // On a failed sign-in, a non-2xx status or a parse exception the token stays
                    // as it was, and next still resends the request with isTokenRetry true.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        next.run();
                    }

                    // Runs on the main thread, so the field write and next both happen there.
                    @Override
                    public void onResponse(HttpBackBase reply, int id) {
                        // A null reply, any code other than 1, or data that is not a String
                        // instance leaves the old token in place; next runs in every case.
                        if (reply != null && reply.getCode() == 1 && reply.getData() instanceof String) {
                            accessToken = (String) reply.getData();
                        }
                        next.run();
                    }
                });
    }

    /**
     * Reads ApiUrls.baseUrl at each call, so a changed base address applies to later requests.
     * Callers add their own params after token and version.
     */
    private OkHttpUtils.GetBuilder api(String path, String token) {
        return OkHttpUtils.get().url(ApiUrls.baseUrl + path)
                .addParams("token", token)
                .addParams("version", version);
    }

    // Accredited cities

    public void getAccreditCityList(NetAccreditCityListener listener) {
        // Passes the field values as they are now, so a refresh finishing later does not change
        // this attempt's token.
        getAccreditCityListHasRetry(this, false, accessToken, version, listener, 0);
    }

    /**
     * Static and given the manager explicitly; the callback receives the token this attempt was
     * sent with, along with isTokenRetry and retryCount.
     */
    static void getAccreditCityListHasRetry(NetRequestManager manager, boolean isTokenRetry, String accessToken,
                                            String version, NetAccreditCityListener listener, int retryCount) {
        manager.api(ApiUrls.ACCREDIT_CITY_LIST, accessToken).build()
                .execute(new AccreditCityListCallback(manager, listener, isTokenRetry, retryCount, accessToken,
                        version));
    }

    /**
     * The lambda reads manager.accessToken only after refreshToken finishes, so it picks up the
     * new token or, if none came, the old one.
     */
    static void getAccreditCityListWithNewToken(NetRequestManager manager, NetAccreditCityListener listener) {
        manager.refreshToken(() -> getAccreditCityListHasRetry(manager, true, manager.accessToken, manager.version,
                listener, 0));
    }

    // A city's buildings by page

    public void getCityBuildingList(int cityId, int page, NetCityBuildingListener listener) {
        // appId comes from the field; cityId and page become decimal strings, e.g. page 2 is sent
        // as "2".
        getCityBuildingListHasRetry(this, false, appId, accessToken, version, cityId, page, listener, 0);
    }

    static void getCityBuildingListHasRetry(NetRequestManager manager, boolean isTokenRetry, String appId,
                                            String accessToken, String version, int cityId, int page,
                                            NetCityBuildingListener listener, int retryCount) {
        manager.api(ApiUrls.CITY_BUILDING_LIST, accessToken)
                .addParams("appId", appId)
                .addParams("cityId", String.valueOf(cityId))
                .addParams("page", String.valueOf(page))
                .build()
                .execute(new CityBuildingListCallback(manager, listener, isTokenRetry, cityId, page, retryCount, appId,
                        accessToken, version));
    }

    /**
     * Keeps cityId and page, so the retried request asks for the same page of the same city.
     */
    static void getCityBuildingListWithNewToken(NetRequestManager manager, int cityId, int page,
                                                NetCityBuildingListener listener) {
        manager.refreshToken(() -> getCityBuildingListHasRetry(manager, true, manager.appId, manager.accessToken,
                manager.version, cityId, page, listener, 0));
    }

    // Building detail with floors

    public void getBuildingDetail(String buildingId, NetBuildingDetailListener listener) {
        // buildingId goes into the query as given.
        getBuildingDetailHasRetry(this, false, accessToken, version, buildingId, listener, 0);
    }

    static void getBuildingDetailHasRetry(NetRequestManager manager, boolean isTokenRetry, String accessToken,
                                          String version, String buildingId, NetBuildingDetailListener listener,
                                          int retryCount) {
        manager.api(ApiUrls.BUILDING_DETAIL, accessToken)
                .addParams("buildingId", buildingId)
                .build()
                .execute(new BuildingDetailCallback(manager, listener, isTokenRetry, buildingId, retryCount,
                        accessToken, version));
    }

    /**
     * Keeps buildingId; only the token can differ from the failed attempt.
     */
    static void getBuildingDetailWithNewToken(NetRequestManager manager, String buildingId,
                                              NetBuildingDetailListener listener) {
        manager.refreshToken(() -> getBuildingDetailHasRetry(manager, true, manager.accessToken, manager.version,
                buildingId, listener, 0));
    }

    // POI detail

    public void getPoiDetail(String poiId, String buildingId, int floor, NetPoiDetailListener listener) {
        // floor is an int sent as its decimal text; poiId and buildingId go unchanged.
        getPoiDetailHasRetry(this, false, accessToken, version, poiId, buildingId, floor, listener, 0);
    }

    static void getPoiDetailHasRetry(NetRequestManager manager, boolean isTokenRetry, String accessToken,
                                     String version, String poiId, String buildingId, int floor,
                                     NetPoiDetailListener listener, int retryCount) {
        manager.api(ApiUrls.POI_DETAIL, accessToken)
                .addParams("poiId", poiId)
                .addParams("buildingId", buildingId)
                .addParams("floor", String.valueOf(floor))
                .build()
                .execute(new PoiDetailCallback(manager, listener, isTokenRetry, poiId, buildingId, floor,
                        retryCount, accessToken, version));
    }

    /**
     * Keeps the POI, building and floor of the failed attempt.
     */
    static void getPoiDetailWithNewToken(NetRequestManager manager, String poiId, String buildingId, int floor,
                                         NetPoiDetailListener listener) {
        manager.refreshToken(() -> getPoiDetailHasRetry(manager, true, manager.accessToken, manager.version, poiId,
                buildingId, floor, listener, 0));
    }

    // POI search

    public void searchPoi(String buildingId, String keyword, NetPoiSearchListener listener) {
        // keyword goes into the query as given.
        searchPoiHasRetry(this, false, accessToken, version, buildingId, keyword, listener, 0);
    }

    static void searchPoiHasRetry(NetRequestManager manager, boolean isTokenRetry, String accessToken, String version,
                                  String buildingId, String keyword, NetPoiSearchListener listener, int retryCount) {
        manager.api(ApiUrls.POI_SEARCH, accessToken)
                .addParams("buildingId", buildingId)
                .addParams("keyword", keyword)
                .build()
                .execute(new PoiSearchCallback(manager, listener, isTokenRetry, buildingId, keyword, retryCount,
                        accessToken, version));
    }

    /**
     * Keeps buildingId and keyword, so the same search is repeated.
     */
    static void searchPoiWithNewToken(NetRequestManager manager, String buildingId, String keyword,
                                      NetPoiSearchListener listener) {
        manager.refreshToken(() -> searchPoiHasRetry(manager, true, manager.accessToken, manager.version, buildingId,
                keyword, listener, 0));
    }

    // Facility points by category

    public void findPointByCategory(String buildingId, String poiId, int floorId, NetIdPointListener listener) {
        // Unlike the static pairs above, this and the later requests are instance methods and add
        // the userId field.
        findPointByCategoryHasRetry(false, buildingId, poiId, userId, accessToken, floorId, listener, 0);
    }

    /**
     * IdPointCallback gets tokenRetry, retryCount and every query value of this attempt.
     */
    void findPointByCategoryHasRetry(boolean tokenRetry, String buildingId, String poiId, String userId,
                                     String token, int floorId, NetIdPointListener listener, int retryCount) {
        api(ApiUrls.ID_POINT_CATEGORY, token)
                .addParams("userId", userId)
                .addParams("buildingId", buildingId)
                .addParams("poiId", poiId)
                .addParams("floorId", String.valueOf(floorId))
                .build()
                .execute(new IdPointCallback(this, listener, tokenRetry, userId, token, floorId, retryCount,
                        buildingId, poiId));
    }

    /**
     * Uses the userId it was given, not the field, and the field token as read after the refresh.
     */
    void findPointsHasRetry(String buildingId, String poiId, String userId, String token, int floorId,
                            NetIdPointListener listener) {
        refreshToken(() -> findPointByCategoryHasRetry(true, buildingId, poiId, userId, accessToken, floorId,
                listener, 0));
    }

    // Facility points of a floor

    public void findPointByCategoryFloor(String buildingId, int floorId, NetIdPointListener listener) {
        // Reads userId and accessToken from the fields at call time.
        findPointByCategoryFloorHasRetry(false, userId, accessToken, buildingId, floorId, listener, 0);
    }

    void findPointByCategoryFloorHasRetry(boolean tokenRetry, String userId, String token, String buildingId,
                                          int floorId, NetIdPointListener listener, int retryCount) {
        api(ApiUrls.ID_POINT_FLOOR, token)
                .addParams("userId", userId)
                .addParams("buildingId", buildingId)
                .addParams("floorId", String.valueOf(floorId))
                .build()
                .execute(new IdPointByFloorCallback(this, listener, tokenRetry, buildingId, floorId, retryCount,
                        userId, token));
    }

    /**
     * Has no userId parameter: the lambda reads the field when the retry runs, not the user of the
     * failed attempt.
     */
    void findPointsFloorHasRetry(String buildingId, int floorId, NetIdPointListener listener) {
        refreshToken(() -> findPointByCategoryFloorHasRetry(true, userId, accessToken, buildingId, floorId,
                listener, 0));
    }

    // Path search across floors

    public void findPath(String fromId, String toId, int floorId, PointF fromPoint, String type, int toFloorId,
                         PointF toPoint, NetPathSearchListener listener) {
        // Snapshots userId and accessToken; the points are passed through for formatting below.
        findPathHasRetry(false, userId, accessToken, fromId, toId, floorId, fromPoint, type, toFloorId, toPoint,
                listener, 0);
    }

    void findPathHasRetry(boolean tokenRetry, String userId, String token, String fromId, String toId, int floorId,
                          PointF fromPoint, String type, int toFloorId, PointF toPoint,
                          NetPathSearchListener listener, int retryCount) {
        // A point is sent as "x,y" from its float fields, e.g. PointF(12.5f, 3f) gives "12.5,3.0";
        // a null point hands null to addParams.
        api(ApiUrls.PATH_SEARCH, token)
                .addParams("userId", userId)
                .addParams("fromId", fromId)
                .addParams("toId", toId)
                .addParams("floorId", String.valueOf(floorId))
                .addParams("fromPoint", fromPoint == null ? null : fromPoint.x + "," + fromPoint.y)
                .addParams("type", type)
                .addParams("toFloorId", String.valueOf(toFloorId))
                .addParams("toPoint", toPoint == null ? null : toPoint.x + "," + toPoint.y)
                .build()
                .execute(new PathSearchCallback(this, listener, tokenRetry, fromId, toId, floorId, fromPoint, type,
                        toFloorId, toPoint, retryCount, userId, token));
    }

    /**
     * All route arguments are kept from the failed attempt; userId and the token are read from the
     * fields when the retry runs.
     */
    void findPathWithNewToken(String fromId, String toId, int floorId, PointF fromPoint, String type, int toFloorId,
                              PointF toPoint, NetPathSearchListener listener) {
        refreshToken(() -> findPathHasRetry(true, userId, accessToken, fromId, toId, floorId, fromPoint, type,
                toFloorId, toPoint, listener, 0));
    }

    // Create a location share

    public void findShareQR(int floorId, float x, float y, String channel, NetShareInfoListener listener) {
        // x and y are floats sent through String.valueOf, e.g. 0.5f is sent as "0.5".
        findShareQRHasRetryReal(false, appId, appKey, userId, accessToken, floorId, x, y, channel, listener, 0);
    }

    void findShareQRHasRetryReal(boolean tokenRetry, String appId, String appKey, String userId, String token,
                                 int floorId, float x, float y, String channel, NetShareInfoListener listener,
                                 int retryCount) {
        api(ApiUrls.SHARE_INFO, token)
                .addParams("appId", appId)
                .addParams("appKey", appKey)
                .addParams("userId", userId)
                .addParams("floorId", String.valueOf(floorId))
                .addParams("x", String.valueOf(x))
                .addParams("y", String.valueOf(y))
                .addParams("channel", channel)
                .build()
                .execute(new ShareInfoCallback(this, listener, tokenRetry, userId, token, floorId, x, y, channel,
                        retryCount, appId, appKey));
    }

    /**
     * userId comes from the failed attempt; appId, appKey and the token from the fields after the
     * refresh.
     */
    void findShareQRHasRetry(String userId, String token, int floorId, float x, float y, String channel,
                             NetShareInfoListener listener) {
        refreshToken(() -> findShareQRHasRetryReal(true, appId, appKey, userId, accessToken, floorId, x, y,
                channel, listener, 0));
    }

    // Resolve a shared location

    public void resolveShareQR(String userId, NetShareLocationListener listener) {
        // Takes the user id as an argument and does not read the userId field.
        resolveShareQRHasRetryReal(false, appId, appKey, userId, listener, 0);
    }

    /**
     * Has no token parameter: it reads accessToken itself when sending, so a retry after
     * refreshToken sends the refreshed value without passing it along.
     */
    void resolveShareQRHasRetryReal(boolean tokenRetry, String appId, String appKey, String userId,
                                    NetShareLocationListener listener, int retryCount) {
        api(ApiUrls.SHARE_LOCATION, accessToken)
                .addParams("appId", appId)
                .addParams("appKey", appKey)
                .addParams("userId", userId)
                .build()
                .execute(new ShareLocationCallback(this, listener, tokenRetry, userId, retryCount, appId, appKey));
    }

    /**
     * The retry keeps this userId and takes appId and appKey from the fields.
     */
    void resolveShareQRHasRetry(String userId, NetShareLocationListener listener) {
        refreshToken(() -> resolveShareQRHasRetryReal(true, appId, appKey, userId, listener, 0));
    }
}
