package com.draletor.DraleTor.map.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.draletor.DraleTor.map.sdk.enums.BitmapType;

/**
 * Decodes built-in Base64-encoded bitmap resources into {@link Bitmap} instances.
 */
public final class BitmapDecoder {

    /**
     * Decodes the requested internal bitmap resource into a bitmap.
     *
     * @param bitmapType resource identifier.
     * @return decoded bitmap instance.
     */
    public static Bitmap decodeBitmap(BitmapType bitmapType) {
        // The provider is initialised on every call, so it must tolerate repeated initialisation
        // before an encoded resource is read.
        BitmapResourceProvider.init();
        String base64Bitmap = BitmapResourceProvider.getEncodedBitmap(bitmapType);
        byte[] imageByteArray = Base64.decode(base64Bitmap, Base64.DEFAULT);
        // Decoding covers the whole decoded byte array from offset zero.
        return BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
    }
}
