package com.draletor.DraleTor.map.sdk.overlay;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

import com.draletor.DraleTor.map.sdk.enums.OverlayType;

/**
 * desc: 地图覆盖物基类,主要满足覆盖物展示及响应地图事件
 */

 public abstract class BaseOverlay{

     /**
      * Overlays start visible; subclasses may switch this off to skip drawing.
      */
     public boolean visible = true;

    public OverlayType overlayType;

    public abstract void start();

    public abstract void pause();

    public abstract void resume();

    public abstract void release();

    public abstract boolean onTap(MotionEvent e);

    /**
     * A 3D tap or long press in normalised device coordinates; the 2D overlays
     * take none.
     */
    public boolean onTap(float x, float y) { return false; }

    public abstract boolean onLongPress(MotionEvent e);

    public boolean onLongPress(float x, float y) { return false; }

    public abstract void onDragMove(MotionEvent e);

    /**
     * zoom is the current map scale and rotation the map rotation in degrees; the matrix maps map
     * coordinates to screen pixels.
     */
    public abstract void draw(Canvas canvas, Matrix matrix, float zoom, float rotation);
}
