package com.draletor.DraleTor.net.http.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.draletor.DraleTor.net.http.listener.poi.PoiLogoListener;
import com.draletor.DraleTor.net.http.okutil.OkHttpUtils;
import com.draletor.DraleTor.net.http.okutil.callback.Callback;
import com.draletor.DraleTor.net.http.urls.ApiUrls;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The legend icons of a map's facilities, one per facility type, fetched from the asset host and
 * kept under the map's key. The 2D overlays know it as net.http.convert.LegendIconCache.
 */
public class LegendPhotoLoader {
    /**
     * Keys are the map key, a slash and the facility type. For example, key "m1" and type 3 give
     * "m1/3".
     */
    static final Map<String, Bitmap> bitmapCache = new HashMap<>();

    public static Bitmap getCachedBitmap(String key, int type) {
        return bitmapCache.get(key + "/" + type);
    }

    /**
     * Fetches the icon of each facility type (its path on the asset host) into the cache under
     * key; onComplete comes once every icon has arrived or failed.
     */
    public static void loadLegends(String key, Map<Integer, String> iconPaths, final PoiLogoListener listener) {
        // With no icons, no request would ever call back, so both calls happen here at once.
        if (iconPaths.isEmpty()) {
            listener.onEmpty();
            listener.onComplete();
            return;
        }
        // This is an array so the callbacks can count it down. Each icon counts once, whether it
        // arrives or fails, so three icons give onComplete after the third answer.
        final int[] waiting = {iconPaths.size()};
        for (Map.Entry<Integer, String> icon : iconPaths.entrySet()) {
            final String cacheKey = key + "/" + icon.getKey();
            OkHttpUtils.get().url(ApiUrls.assetHost + icon.getValue()).build().execute(new Callback<Bitmap>() {
                @Override
                public Bitmap parseNetworkResponse(Response response, int id) throws Exception {
                    byte[] bytes = response.body().bytes();
                    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // A failed icon still counts; otherwise onComplete would never come.
                    arrived();
                }

                @Override
                public void onResponse(Bitmap bitmap, int id) {
                    // A body that doesn't decode stores null, which reads the same as a missing
                    // icon.
                    bitmapCache.put(cacheKey, bitmap);
                    arrived();
                }

                private void arrived() {
                    if (--waiting[0] == 0) {
                        listener.onComplete();
                    }
                }
            });
        }
    }
}
