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

    public abstract boolean onTouchDown(MotionEvent e);

    /**
     * A 3D tap (onScroll) or long press (onFling) in normalised device coordinates; the 2D overlays
     * take none.
     */
    public boolean onScroll(float distanceX, float distanceY) { return false; }

    public abstract boolean onTouchMove(MotionEvent e);

    public boolean onFling(float velocityX, float velocityY) { return false; }

    public abstract void onTouchUp(MotionEvent e);

    /**
     * k is the current map scale and angle the map rotation in degrees; the matrix maps map
     * coordinates to screen pixels.
     */
    public abstract void draw(Canvas canvas, Matrix matrix, float k, float angle);
}
