package com.draletor.DraleTor.map.sdk.util;

import android.util.Base64;

import com.draletor.DraleTor.map.sdk.enums.BitmapType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the SDK's built-in bitmaps, which are missing art: each BitmapType is a plain
 * placeholder PNG, one solid shape, shipped as the resource /bitmaps/{type}.png. It hands each
 * one out Base64-encoded, the form BitmapDecoder reads.
 */
public final class BitmapResourceProvider {

    /**
     * Null until init runs, so getEncodedBitmap before init throws NullPointerException.
     */
    private static Map<BitmapType, String> bitmaps;

    /**
     * Reads the placeholder PNGs once; later calls keep what was read.
     */
    public static synchronized void init() {
        if (bitmaps != null) {
            return;
        }
        bitmaps = new EnumMap<>(BitmapType.class);
        for (BitmapType type : BitmapType.values()) {
            try (InputStream in = BitmapResourceProvider.class.getResourceAsStream("/bitmaps/" + type.name() + ".png")) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read gives -1 at the end of the stream; it gives 0 only for an empty buffer,
                // which this is not.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                bitmaps.put(type, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
            } catch (IOException e) {
                // The map is assigned before the loop, so after this failure it stays partly
                // filled and later init calls return early.
                throw new IllegalStateException("Missing bitmap resource for " + type, e);
            }
        }
    }

    public static synchronized String getEncodedBitmap(BitmapType bitmapType) {
        return bitmaps.get(bitmapType);
    }
}
