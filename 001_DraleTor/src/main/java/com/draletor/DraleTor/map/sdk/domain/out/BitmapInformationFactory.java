package com.draletor.DraleTor.map.sdk.domain.out;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Draws a view, such as a label, into a bitmap.
 */
public final class BitmapInformationFactory {

    private BitmapInformationFactory() {
    }

    /**
     * Measures and lays the view out at its own size and draws it; null when it has no size.
     */
    public static BitmapInformation fromView(View view) {
        // UNSPECIFIED with size 0 sets no limit, so the view measures at the size it wants.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        // Bitmap.createBitmap throws for a zero or negative size, so such a view gives null.
        if (width <= 0 || height <= 0) {
            return null;
        }
        // The view is laid out before drawing so it draws at its measured size.
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapInformation(bitmap);
    }
}
