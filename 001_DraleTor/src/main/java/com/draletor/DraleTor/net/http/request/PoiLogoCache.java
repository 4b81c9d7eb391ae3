/*
 * Keeps a shared map of POI logo bitmaps, keyed by a caller-chosen prefix joined to the POI id,
 * and fills it over HTTP. loadLogos first counts the POIs that have no cached entry. It then
 * treats each of those as finished at once when it has no logo URL, or issues a GET whose callback
 * decodes the body, caches it and counts it. onComplete fires when that count reaches the number
 * missing. getCachedBitmap reads the same map, and evictOverlayBitmaps removes a layer's entries
 * using the same key scheme.
 */
package com.draletor.DraleTor.net.http.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import okhttp3.Call;
import okhttp3.Response;
import com.draletor.DraleTor.map.sdk.common.CollectionUtils;
import com.draletor.DraleTor.map.sdk.domain.GraphStore;
import com.draletor.DraleTor.map.sdk.domain.overlayData.GraphStoreLayer;
import com.draletor.DraleTor.net.http.domain.back.HttpBackPOIName;
import com.draletor.DraleTor.net.http.listener.poi.PoiLogoListener;
import com.draletor.DraleTor.net.http.okutil.OkHttpUtils;
import com.draletor.DraleTor.net.http.okutil.callback.Callback;
import com.draletor.DraleTor.net.http.urls.ApiUrls;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoiLogoCache {
    private static PoiLogoCache instance;
    /**
     * Static, so every caller shares it; a key is prefix plus id, e.g. "logo" + 12 gives "logo12".
     */
    static Map<String, Bitmap> bitmapCache;
    /**
     * Reset at the start of each loadLogos call and bumped once per missing POI, whether it had no
     * URL or its fetch succeeded or failed.
     */
    int loadedCount;// 已经加载的图片数量
    /**
     * Comma-joined ids of POIs lacking a cached bitmap; only used to count them.
     */
    String missingIds = "";// 缺失的商家图片对应的id组成的字符串

    /**
     * Double-checked lazy creation under the class lock.
     */
    public static PoiLogoCache getInstance() {
        if (instance == null) {
            synchronized (PoiLogoCache.class) {
                if (instance == null) {
                    instance = new PoiLogoCache();
                }
            }
        }
        return instance;
    }

    // 从缓存中取得商家的logo的图片
    public static Bitmap getCachedBitmap(String keyPrefix, int poiId) {
        if (bitmapCache == null) {
            bitmapCache = new HashMap<String, Bitmap>();
        }
        // Returns null both when the id was never loaded and when a decode stored null.
        return bitmapCache.get(keyPrefix + poiId);
    }

    /**
     * 加载商家的logo图片
     *
     * @param keyPrefix 缓存键的前缀
     * @param names 商家数据
     */
    public synchronized final void loadLogos(final String keyPrefix,
                                             List<HttpBackPOIName> names,
                                             final PoiLogoListener listener) {

        // If names is empty, onEmpty and then onComplete are each called once, and nothing is
        // loaded.
        if (CollectionUtils.isEmpty(names)) {
            listener.onEmpty();
        }

        // Reset before the early returns so the counter never carries over from an earlier call.
        loadedCount = 0;
        if (bitmapCache == null) {
            bitmapCache = new HashMap<String, Bitmap>();
        }

        if (CollectionUtils.isEmpty(names)) {
            listener.onComplete();
            return;
        }

        // 初始化缺失的图片的ID,因为所有的图片都是从名称数据中对应的logo地址来的，所以缺失的图片的ID也是从
        // 名称数据对应的logo地址组成的Url中缺失的
        missingIds = "";
        for (HttpBackPOIName name : names) {
            int poiId = name.getPoiId();
            Bitmap bitmap = bitmapCache.get(keyPrefix + poiId);
            if (bitmap == null) {
                missingIds += "," + poiId;
            }
        }
        if (CollectionUtils.isEmpty(missingIds)) {
            // 无需加载
            listener.onComplete();
            return;
        }
        // Drops the leading comma from the joined list, e.g. ",7,9" becomes "7,9", which split
        // then turns into two ids.
        missingIds = missingIds.substring(1, missingIds.length());

        final String[] ids = missingIds.split(",");
        if (ids.length == 0) {
            listener.onComplete();
            return;
        }
        // Completion is counted against the number of POIs missing a cached bitmap, and the loop
        // below skips the ones already cached. Each missing one either bumps loadedCount or starts
        // a request that bumps it later.
        final int length = ids.length;
        // 加载需要缺失的图片，循环加载所有缺失的图片
        for (HttpBackPOIName name : names) {
            // Same key test as the first scan, so this loop visits exactly the POIs that were
            // counted into length.
            if (bitmapCache.get(keyPrefix + name.getPoiId()) != null) {
                continue;
            }
            // A POI with no logo URL is counted as done without a request; if it is the last one,
            // onComplete fires here on the calling thread.
            if (CollectionUtils.isEmpty(name.getLogoUrl())) {
                loadedCount++;
                if (loadedCount == length) {
                    listener.onComplete();
                }
            } else {
                final String key = keyPrefix + name.getPoiId();
                // Request URL is the asset host followed by the POI's logo path.
                OkHttpUtils.get()
                        .url(ApiUrls.assetHost + name.getLogoUrl())
                        .build()
                        .execute(new Callback<Bitmap>() {

                            @Override
                            public Bitmap parseNetworkResponse(
                                    Response response, int id) throws Exception {
                                // Reads the whole body into memory before decoding.
                                byte[] bytes = response.body().bytes();
                                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // A failed fetch still counts toward completion so the listener is
                                // notified; nothing is cached, so the POI stays missing on the
                                // next call.
                                loadedCount++;
                                if (loadedCount == length) {
                                    listener.onComplete();
                                }

                            }

                            @Override
                            public void onResponse(Bitmap response, int id) {
                                // Stores under the key captured before the request; if decoding
                                // produced null, later lookups still treat this POI as missing.
                                bitmapCache.put(key, response);
                                loadedCount++;
                                if (loadedCount == length) {
                                    listener.onComplete();
                                }
                            }
                        });
            }
        }
    }

    /**
     * 清除图层中商家的Logo缓存
     *
     * @param keyPrefix       缓存键的前缀
     * @param graphStoreLayer 商家图层数据
     */
    public static void evictOverlayBitmaps(String keyPrefix,
                                           GraphStoreLayer graphStoreLayer) {
        if (graphStoreLayer != null) {
            List<GraphStore> stores = graphStoreLayer.getStores();
            for (int i = 0; stores != null && i < stores.size(); i++) {
                GraphStore store = stores.get(i);
                // Only removes keys actually present, building each key from the store id the same
                // way loadLogos builds it from the POI id.
                if (!CollectionUtils.isEmpty(bitmapCache)
                        && store != null
                        && bitmapCache.containsKey(keyPrefix + String.valueOf(store.getId()))) {
                    bitmapCache.remove(keyPrefix + String.valueOf(store.getId()));
                }
            }
        }
    }

}
