package com.draletor.DraleTor.map.sdk.domain.out;

import android.graphics.Bitmap;

/**
 * A bitmap drawn for the map, such as a label or an icon.
 */
public class BitmapInformation {

    /**
     * Keeps the reference passed in; the bitmap is not copied.
     */
    private Bitmap mBitmap;

    public Bitmap getmBitmap() {
        return mBitmap;
    }

    public BitmapInformation(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }
}
