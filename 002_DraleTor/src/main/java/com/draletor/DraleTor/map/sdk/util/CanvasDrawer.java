package com.draletor.DraleTor.map.sdk.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.draletor.DraleTor.map.sdk.common.CollectionUtils;

import java.util.List;

/**
 * Drawing helpers built on top of {@link android.graphics.Canvas}.
 */
public final class CanvasDrawer {

    /**
     * Draws a filled polygon from the provided vertices.
     */
    public static void drawPolygon(Canvas canvas, Paint paint, List<PointF> mPointFList) {
        // Fewer than two vertices cannot form a polygon, so nothing is drawn; a null list is not
        // guarded here and throws.
        if (canvas == null || mPointFList.size() <= 1) return;
        Path mPath = new Path();
        for (int i = 0; i < mPointFList.size(); i++) {
            PointF mPointF = mPointFList.get(i);
            if (i == 0) {
                mPath.moveTo(mPointF.x, mPointF.y);
            }else {
                mPath.lineTo(mPointF.x,mPointF.y);
            }
        }
        // Closing the path joins the last vertex back to the first, so callers need not repeat the
        // first point.
        mPath.close();
        // With a null paint the path is still built but never drawn.
        if (paint != null) {
            canvas.drawPath(mPath, paint);
        }
    }

    /**
     * Draws a closed polygon mapped through the matrix, filled and outlined with the given paints.
     */
    public static void drawOutlinedPolygon(Canvas canvas, Matrix mMatrix, Paint mFillPaint, Paint mStrokePaint, List<PointF> mPointFList) {
        if (canvas == null || mMatrix == null || mPointFList == null || mPointFList.size() <= 1) return;
        Path mPath = new Path();
        for (int i = 0; i < mPointFList.size(); i++) {
            PointF mPointF = mPointFList.get(i);
            // Each vertex is mapped through the matrix before drawing, so the path is in screen
            // coordinates.
            float[] mFloats = GeometryUtil.mapPoint(mPointF.x,mPointF.y,mMatrix);
            if (i == 0) {
                mPath.moveTo(mFloats[0], mFloats[1]);
            }else {
                mPath.lineTo(mFloats[0], mFloats[1]);
            }
        }
        mPath.close();
        // Fill is drawn before stroke so the outline stays visible on top of the fill.
        if (mFillPaint != null) {
            canvas.drawPath(mPath, mFillPaint);
        }
        if (mStrokePaint != null) {
            canvas.drawPath(mPath, mStrokePaint);
        }
    }

    /**
     * Draws a circular marker with the supplied center and radius.
     */
    public static void drawPoint(Canvas canvas, Matrix mMatrix, Paint mPaint, PointF mPointF, float r) {
        // A zero or negative radius draws nothing.
        if (canvas == null
                || mPaint == null
                || mMatrix == null
                || mPointF == null
                || r <= 0) return;
        float[] mFloats = GeometryUtil.mapPoint(mPointF.x,mPointF.y,mMatrix);
        canvas.drawCircle(mFloats[0], mFloats[1], r, mPaint);
    }

    /**
     * Draws an open polyline after mapping each point through a matrix.
     */
    public static void drawPolyline(Canvas canvas, Matrix mMatrix, Paint mPaint, List<PointF> mPointFList) {
        if (canvas == null || mPaint == null || mMatrix == null || CollectionUtils.isEmpty(mPointFList) || mPointFList.size() < 2) return;
        Path mPath = new Path();
        for (int i = 0; i < mPointFList.size(); i++) {
            PointF mPointF = mPointFList.get(i);
            float[] mFloats = GeometryUtil.mapPoint(mPointF.x,mPointF.y,mMatrix);
            if (i == 0) {
                mPath.moveTo(mFloats[0], mFloats[1]);
            }else {
                mPath.lineTo(mFloats[0], mFloats[1]);
            }
        }
        // The path is left open, so the last point is not joined back to the first.
        canvas.drawPath(mPath, mPaint);
    }

    /**
     * Draws an open polyline from the supplied points without closing the path.
     */
    public static void drawScreenPolyline(Canvas canvas, Paint paint, List<PointF> pointFList) {
        if (canvas == null || paint == null || CollectionUtils.isEmpty(pointFList) || pointFList.size() < 2) return;
        Path mPath = new Path();
        for (int i = 0; i < pointFList.size(); i++) {
            PointF mPointF = pointFList.get(i);
            if (i == 0) {
                mPath.moveTo(mPointF.x, mPointF.y);
            }else {
                mPath.lineTo(mPointF.x,mPointF.y);
            }
        }
        canvas.drawPath(mPath, paint);
    }

    /**
     * Draws a bitmap anchored by a fractional point inside the image bounds.
     */
    public static void drawBitmap(Canvas canvas, Matrix mMatrix, PointF mPointF, Bitmap mBitmap, PointF mViewAnchor, Paint mBitmapPaint) {
        if (canvas == null || mMatrix == null || mPointF == null || mBitmap == null || mBitmap.isRecycled() || mViewAnchor == null || mBitmapPaint == null) return;
        float[] location = GeometryUtil.mapPoint(mPointF.x,mPointF.y,mMatrix);
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();

        // The anchor is a fraction of the bitmap size: anchor (0.5, 1) on a 40x20 bitmap shifts it
        // left by 20 and up by 20, putting the bottom-centre on the mapped point.
        canvas.drawBitmap(mBitmap, location[0] - w * mViewAnchor.x,location[1] - h * mViewAnchor.y , mBitmapPaint);
    }

    /**
     * Draws a text label so the supplied anchor point maps to the requested fractional position.
     */
    public static void drawText(Canvas canvas, Matrix mMatrix, Paint mPaint, String mText, float mAnchorX, float mAnchorY, float mAnchorWidthPercent, float mAnchorHeightPercent) {
        if (canvas == null || mPaint == null || mMatrix == null || mText == null) return;
        float mTextWidth = mPaint.measureText(mText);
        float mTextHeight = mPaint.getTextSize();
        float[] mFloats = GeometryUtil.mapPoint(mAnchorX, mAnchorY, mMatrix);
        // Text is drawn from its baseline, so adding textSize times (1 - anchorY) moves it down;
        // with anchorY 1 the baseline sits exactly on the mapped point.
        canvas.drawText(mText, mFloats[0] - mTextWidth * mAnchorWidthPercent, mFloats[1] + mTextHeight * (1 - mAnchorHeightPercent), mPaint);
    }

    /**
     * Draws multiple circles at the supplied collection of points using one matrix transform.
     */
    public static void drawPoints(Canvas canvas, Matrix mMatrix, Paint paint, List<PointF> mPointFList, float radius) {
        // A zero radius is accepted here, unlike drawPoint, which rejects it.
        if (canvas == null || paint == null || mMatrix == null || CollectionUtils.isEmpty(mPointFList) || radius < 0) return;
        for (PointF pointf : mPointFList) {
          float[] mFloats =   GeometryUtil.mapPoint(pointf.x,pointf.y,mMatrix);
            canvas.drawCircle(mFloats[0], mFloats[1], radius, paint);
        }

    }
}
