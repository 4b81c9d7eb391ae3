/*
 * Draws three screen overlays on the map view: a north arrow pinned to a corner or to a chosen
 * point, a scale bar whose label follows the zoom, and a location pointer that glides between
 * successively tracked points. updateCompassPosition works out the arrow's position and angle and
 * caches them in a placement, which draw reuses until a setter forces a recompute. trackPoint
 * queues points, and animateBetween moves the pointer from one point to the next over 500 ms,
 * chaining the next step from the animation's end callback. A handler on the constructing thread
 * turns redraw and animation-start requests into calls on that thread. A background executor polls
 * the orientation sensors and requests redraws when the heading moves.
 */
package com.draletor.DraleTor.map.sdk.overlay;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.draletor.DraleTor.map.sdk.overlay.BaseOverlay;
import com.draletor.DraleTor.map.sdk.util.BitmapDecoder;
import com.draletor.DraleTor.map.sdk.util.CanvasDrawer;
import com.draletor.DraleTor.map.sdk.common.CollectionUtils;
import com.draletor.DraleTor.map.sdk.common.GeometryUtils;
import com.draletor.DraleTor.map.sdk.common.PaintHelper;
import com.draletor.DraleTor.map.sdk.domain.compass.CompassPlacement;
import com.draletor.DraleTor.map.sdk.domain.overlayData.MapOrientation;
import com.draletor.DraleTor.map.sdk.enums.BitmapType;
import com.draletor.DraleTor.map.sdk.enums.CompassType;
import com.draletor.DraleTor.map.sdk.enums.OverlayType;
import com.draletor.DraleTor.map.sdk.view.MapMainView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * desc: 指南针 尺子 定位物 覆盖物
 */

public final class CompassOverlay extends BaseOverlay {
    private MapMainView mapView;
    private Bitmap arrowBitmap;
    /**
     * Arrow centre in view pixels. For the corner types updateCompassPosition overwrites it, and
     * onTap hit-tests around it.
     */
    private float compassX;
    private float compassY;
    /**
     * Map rotation from setMapRotation, baked into each new placement; start resets it to 0.
     */
    private float angle;
    private CompassType compassType;
    /**
     * Placement last computed for compassType; draw reads it only after updateCompassPosition
     * reports a valid layout.
     */
    private CompassPlacement compassPlacement;
    private Map<CompassType, CompassPlacement> compassPlacements;
    private Paint paint;
    private boolean compassShown;
    /**
     * True once a placement has been computed, which lets draw skip the recompute on each frame.
     * Only the UserDefined out-of-bounds case sets it back to false.
     */
    private boolean layoutValid;
    /**
     * Latest gravity or accelerometer reading; both sensor types write into this same array.
     */
    private final float[] accelValues = new float[3];
    private final float[] magneticValues = new float[3];
    /**
     * The 3x3 rotation matrix and the azimuth, pitch and roll angles in radians, both filled by
     * updateOrientation.
     */
    private final float[] rotationMatrix = new float[9];
    private final float[] orientationValues = new float[3];
    /**
     * Whether the host is resumed; trackPoint registers sensors only while this is true.
     */
    private boolean resumed;
    /**
     * Gate for drawing the pointer. It is cleared by pause, release and reset, so a known
     * touchPoint stays hidden until resume, or trackPoint while resumed, sets it again.
     */
    private boolean hasTarget;
    /**
     * Current pointer position in the coordinates the map matrix maps from; draw converts it to
     * screen pixels on each frame.
     */
    private PointF touchPoint;
    /**
     * Bound to the Looper of the thread that runs the constructor. release sets it to null, so no
     * further redraws or animation starts are posted.
     */
    Handler handler;
    private final float dragThreshold = 15;
    private ValueAnimator animator;
    /**
     * Queue of tracked points. Its head is the point the pointer rests at or is moving from, and
     * later entries wait for their animation step.
     */
    private List<PointF> points;
    private List<List<PointF>> trajectories;
    /**
     * True while a step is in progress; new points are then only queued, and the end callback
     * picks them up.
     */
    private boolean animationRunning;
    private final int ANIMATION_DURATION = 500;
    private Bitmap pointerBitmap;
    private boolean scaleBarVisible = false;
    /**
     * Custom scale bar offsets from the left edge and from the bottom edge, in pixels; 0 or a
     * value outside the view falls back to the default.
     */
    private int scaleBarX;//尺子初始化位置
    private int scaleBarY;
    private SensorManager sensorManager;
    /**
     * Set even when a sensor is missing, so registerSensors does not retry on each call and
     * unregisterSensors still resets it.
     */
    private boolean sensorsRegistered;
    private boolean sensorsActive;
    /**
     * Heading in degrees at the last redraw it triggered; starts at 0.
     */
    private double lastAzimuth;
    private ScheduledExecutorService executor;
    private final int MSG_REDRAW = 1;
    private final int MSG_REDRAW_LATER = 2;
    private final int MSG_START_ANIMATION = 3;
    /**
     * Copies each reading into the shared arrays, which the periodic task started in
     * registerSensors reads later.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
                System.arraycopy(event.values, 0, CompassOverlay.this.accelValues, 0, CompassOverlay.this.accelValues.length);
            } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                System.arraycopy(event.values, 0, CompassOverlay.this.accelValues, 0, CompassOverlay.this.accelValues.length);
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                System.arraycopy(event.values, 0, CompassOverlay.this.magneticValues, 0, CompassOverlay.this.magneticValues.length);
            }

        }
    };

    /**
     * Must run on a thread with a Looper, because the Handler is created without one and binds to
     * the current thread's.
     */
    public CompassOverlay(MapMainView mapMainView) {
        this.mapView = mapMainView;
        super.visible = true;
        super.overlayType = OverlayType.Display;
        this.handler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Both redraw messages just refresh the view. Starting the animator here keeps it
                // on the handler's thread, and ValueAnimator needs that thread to have a Looper.
                switch (msg.what) {
                    case MSG_REDRAW:
                        mapView.refresh();
                        return;
                    case MSG_REDRAW_LATER:
                        mapView.refresh();
                        return;
                    case MSG_START_ANIMATION:
                        animator.start();
                        return;
                    default:
                        return;
                }
            }
        };
    }

    /**
     * Marks the overlay resumed without registering sensors; the next trackPoint call registers
     * them.
     */
    public final void markActive() {
        resumed = true;
    }

    public final boolean isCompassShown() {
        return compassShown;
    }

    /**
     * Takes effect on the next draw; no refresh is requested here.
     */
    public final void hideCompass() {
        compassShown = false;
    }

    /**
     * A null bitmap is ignored. If no position was chosen it falls back to the LeftTop corner,
     * then forces a layout so the placement uses the new bitmap size. It does not make the compass
     * shown.
     */
    public final void setArrowBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (compassType == null) {
            compassType = CompassType.LeftTop;//默认位置
        }
        arrowBitmap = bitmap;
        updateCompassPosition(true);
    }

    /**
     * 指南针展示
     *
     * @param type 位置枚举
     * @param x    位置参数
     * @param y    位置参数
     */
    public final void showCompass(CompassType type, float x, float y) {
        // x and y matter only for UserDefined; for the corner types updateCompassPosition replaces
        // them.
        compassShown = true;
        compassType = type;
        compassX = x;
        compassY = y;
        updateCompassPosition(true);
        mapView.refresh();
    }

    /**
     * 比例尺展示状态
     */
    public final void setScaleBarVisible(boolean barVisible) {
        scaleBarVisible = barVisible;
        mapView.refresh();
    }

    /**
     * 比例尺可见性表识
     */
    public final boolean isScaleBarVisible() {
        return scaleBarVisible;
    }

    /**
     * 比例尺显示位置
     *
     * @param x
     * @param y
     */
    public final void setScaleBarPosition(int x, int y) {
        // Only stores the values; the bar moves on the next draw, and draw ignores values outside
        // the view.
        scaleBarX = x;
        scaleBarY = y;
    }

    /**
     * 方向盘靠边排布管理
     */
    private boolean updateCompassPosition(boolean force) {
        int width;
        int height;
        // Without force, the cached result is returned once a layout has succeeded. It returns
        // false without touching the cache when no type is set or the view has not been measured
        // (width or height 0).
        if (!force && layoutValid) {
            return layoutValid;
        }
        if (compassPlacements == null) {
            compassPlacements = new HashMap<CompassType, CompassPlacement>();
        }
        if (compassType == null) {
            return false;
        }
        width = mapView.getWidth();
        height = mapView.getHeight();
        if (width == 0 || height == 0) {
            return false;
        }
        // Decodes the default north arrow only when no bitmap was supplied. If decoding fails the
        // method returns false and the compass stays hidden.
        if (arrowBitmap == null) {
            /**
             * 根据图片类型 decode指定的图像
             */
            arrowBitmap = BitmapDecoder.decodeBitmap(BitmapType.NorthPoint);
        }

        if (arrowBitmap != null) {
            int bitmapWidth = arrowBitmap.getWidth();
            int bitmapHeight = arrowBitmap.getHeight();
            compassPlacement = compassPlacements.get(compassType);
            // Corners sit 70 px in from both edges; for example, RightBotton on a 1080 x 1920 view
            // sets compassX, compassY to (1010, 1850).
            switch (compassType) {
                case LeftTop:
                    compassX = 70;
                    compassY = 70;
                    compassPlacement = new CompassPlacement(70,70,bitmapWidth,
                            bitmapHeight,this.angle);
                    compassPlacements.put(compassType,compassPlacement);
                    break;
                case RightTop:
                    compassX = width - 70;
                    compassY = 70;
                    compassPlacement = new CompassPlacement(width - 70,70,bitmapWidth,
                            bitmapHeight,this.angle);
                    compassPlacements.put(compassType,compassPlacement);
                    break;
                case LeftBotton:
                    compassX = 70;
                    compassY = height - 70;
                    compassPlacement = new CompassPlacement(70,height - 70,bitmapWidth,
                            bitmapHeight,this.angle);
                    compassPlacements.put(compassType,compassPlacement);
                    break;
                case RightBotton:
                    compassX = width - 70;
                    compassY = height - 70;
                    compassPlacement = new CompassPlacement(width - 70,height - 70,bitmapWidth,
                            bitmapHeight,this.angle);
                    compassPlacements.put(compassType,compassPlacement);
                    break;
                case UserDefined:
                    // A user-defined point outside the view has no placement, so the layout is
                    // marked invalid and the compass is not drawn.
                    if (compassX < 0 || compassX > width ||
                            compassY < 0 || compassY > height) {
                        layoutValid = false;
                        return false;
                    }
                    compassPlacement = new CompassPlacement(compassX, compassY, bitmapWidth, bitmapHeight, this.angle);
                    compassPlacements.put(compassType,compassPlacement);
                    break;
                default:
                    return false;
            }
            layoutValid = true;
            return true;
        }
        return false;
    }

    /**
     * 罗盘指向当前地图旋转的角度
     */
    public final void setMapRotation(MapOrientation orientation) {
        // A null orientation is ignored. Otherwise the angle is stored and the placement is
        // rebuilt with it.
        if (orientation == null) {
            return;
        }
        angle = orientation.getAngle();
        updateCompassPosition(true);
    }
    @Override
    public final void start() {
        // Clears any tracked state, then prepares the pointer bitmap at half its decoded size.
        angle = 0;
        this.reset();
        Context context = mapView.getContext();
        int density = context.getResources().getDisplayMetrics().densityDpi;
        Bitmap bitmap = BitmapDecoder.decodeBitmap(BitmapType.Location_2d_h);
        Matrix matrix = new Matrix();
        matrix.setScale(0.5f, 0.5f);
        pointerBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
    }
    @Override
    public final void pause() {
        // Stops sensor updates and hides the pointer. touchPoint is kept so resume can show it
        // again.
        resumed = false;
        unregisterSensors();
        hasTarget = false;
    }
    @Override
    public final void resume() {
        resumed = true;
        // Re-enables the pointer and sensors only if a point was already placed.
        if (touchPoint != null) {
            hasTarget = true;
            registerSensors();
        }
    }

    /**
     * 根据像素坐标添加定位点，指向性标识
     * @param target 像素坐标-该位置像素坐标系下
     */
    public final synchronized void trackPoint(PointF target) {
        // Points that arrive before the map is ready are dropped, as are null points.
        if (mapView == null || !mapView.isMapReady()) {
            return;
        }
        if (target == null) {
            return;
        }
        if (resumed) {
            registerSensors();
            hasTarget = true;
        }
        // The lists are created lazily on the first point.
        if (points == null) {
            points = new ArrayList<>();
        }
        if (trajectories == null) {
            trajectories = new ArrayList<>();
        }
        addPoint(target, true);
    }

    /**
     * 重置指南针绑定点,缓存点以及方向指示物
     */
    public final synchronized void reset() {
        hasTarget = false;
        // Points are cleared before the animator is cancelled. Android also reports a cancel
        // through onAnimationEnd, and with an empty queue that callback only clears
        // animationRunning instead of starting another step.
        if (points != null) {
            points.clear();
        }
        if (animator != null) {
            animator.cancel();
        }
        touchPoint = null;
    }

    /**
     * Advances the point queue. Trace: A alone is shown at once and stays as the head; adding B
     * removes A and animates A to B, leaving [B]; a C arriving meanwhile is only queued; when A to
     * B ends, [B, C] starts B to C; when a step ends with one point left, that point becomes the
     * resting position.
     */
    private void addPoint(PointF target, boolean isNewPoint) {
        Matrix drawMatrix;
        // isNewPoint is true for a newly tracked point and false when an animation step has ended.
        if (isNewPoint) {
            points.add(target);
            if (animationRunning) {
                return;
            }
            if (points.size() >= 2) {
                animationRunning = true;
                PointF curPoint = points.remove(0);//取出最早的一个点
                // A copy of the current map matrix is taken so the step keeps one fixed mapping
                // even if the map moves during it.
                drawMatrix = mapView.getMapMatrix();
                animateBetween(curPoint, points.get(0), new Matrix(drawMatrix)); //上下两个点
                return;
            }
            setTouchPoint(target);
        } else if (points.size() >= 2) {
            PointF curPoint = points.remove(0);
            drawMatrix = mapView.getMapMatrix();
            animateBetween(curPoint, points.get(0), new Matrix(drawMatrix));
        } else {
            animationRunning = false;
            if (!CollectionUtils.isEmpty(points)) {
                setTouchPoint(points.get(0));
            }
        }
    }

    private void animateBetween(final PointF p1, final PointF p2, final Matrix matrix) {
        final long startTime = System.currentTimeMillis();
        float f1 = p1.x;
        float f2 = p1.y;
        float f3 = p2.x;
        float f4 = p2.y;
        // Identical points need no animation, so the queue advances at once.
        if (f1 == f3 && f2 == f4) {
            addPoint(null, false);
            return;
        }
        float xDelta = Math.abs(f1 - f3);
        float yDelta = Math.abs(f2 - f4);
        // Interpolation happens in screen space: both points go through the matrix snapshot, and
        // each frame's position is mapped back through its inverse.
        final float[] values1 = GeometryUtils.mapPoint(p1.x, p1.y, matrix);
        float[] values2 = GeometryUtils.mapPoint(p2.x, p2.y, matrix);
        final float xVal1 = values1[0];
        final float yVal1 = values1[1];
        final float xVal2 = values2[0];
        final float yVal2 = values2[1];
        if (xDelta > yDelta) {
            xDelta = xVal1;
            yDelta = xVal2;
        } else {
            xDelta = yVal1;
            yDelta = yVal2;
        }
        this.animator = ValueAnimator.ofFloat(new float[]{xDelta, yDelta});
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator p1) {
                // While the view's mode is anything but 0 the frame is skipped, leaving the
                // pointer where it was.
                if (mapView.getMode() != 0) {
                    return;
                }
                // Progress comes from wall-clock time since the step was set up, clamped to 0..1.
                // For example, 250 ms in gives 0.5, which places the pointer halfway between the
                // two screen points.
                float percent = ((float) (System.currentTimeMillis() - startTime)) / 500.0f;
                if (percent < 0.0f) {
                    percent = 0.0f;
                } else if (percent > 1.0f) {
                    percent = 1.0f;
                }
                float x = xVal1 + ((xVal2 - xVal1) * percent);
                float y = yVal1 + ((yVal2 - yVal1) * percent);
                // Mapped back so touchPoint stays in map coordinates and draw can apply the live
                // matrix.
                float[] values = GeometryUtils.inverseMapPoint(x, y, matrix);
                setTouchPoint(new PointF(values[0], values[1]));
            }
        });
        this.animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                addPoint(null, false);
            }
        });
        this.animator.setDuration(500);
        // The start is posted rather than called directly, and any pending start is removed first
        // so only one is queued.
        if (this.handler != null) {
            this.handler.removeMessages(MSG_START_ANIMATION);
            this.handler.sendEmptyMessage(MSG_START_ANIMATION);
        }
    }

    private void setTouchPoint(PointF target) {
        if (target == null) {
            return;
        }
        // A copy is stored so later changes to the caller's point do not move the pointer. Redraws
        // are coalesced by dropping any pending redraw message first.
        this.touchPoint = new PointF(target.x, target.y);
        if (this.handler != null) {
            this.handler.removeMessages(MSG_REDRAW);
            this.handler.sendEmptyMessage(MSG_REDRAW);
        }
    }
    @Override
    public final void release() {
        unregisterSensors();
        hasTarget = false;
        if (handler != null) {
            handler.removeMessages(MSG_REDRAW);
            handler.removeMessages(MSG_REDRAW_LATER);
            handler.removeMessages(MSG_START_ANIMATION);
            handler = null;
        }
    }
    @Override
    public final boolean onTap(MotionEvent e) {
        // The hit box is the arrow bitmap's size centred on compassX, compassY. The halves use
        // integer division, so an odd 61 px width gives a 30 px half.
        if (compassShown && arrowBitmap != null) {
            int width = arrowBitmap.getWidth();
            int height = arrowBitmap.getHeight();/**检测点在指定的矩形中*/
            if (new RectF(compassX - ((float) (width / 2)), compassY - ((float) (height / 2)),
                    compassX + ((float) (width / 2)), compassY + ((float) (height / 2))).contains(e.getX(), e.getY()) && mapView.getWidth() > 0) {
                // Rotation needed to return north up: the arrow is drawn at the map rotation plus the
                // larger of the compass angle and the north offset, so that sum is turned back.
                float startAngle = mapView.getMapRotation() + (angle > mapView.getNorthOffset() ? angle : mapView.getNorthOffset());
                // A negative sum gets 360 added, so -30 becomes 330; the map is then turned by the
                // opposite amount about the view centre.
                if (startAngle < 0.0f) {
                    startAngle += 360.0f;
                }
                mapView.rotateMap(mapView.getWidth() / 2, mapView.getHeight() / 2, -startAngle);
                return true;
            }
        }
        return false;
    }

    /**
     * This overlay does not handle 3D taps, long presses or drags.
     */
    @Override
    public final boolean onTap(float x, float y) {
        return false;
    }

    @Override
    public final boolean onLongPress(MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onLongPress(float x, float y) {
        return false;
    }

    @Override
    public final void onDragMove(MotionEvent e) {
    }

    @Override
    public final void draw(Canvas canvas, Matrix matrix, float zoom, float rotation) {
        final int textPadding = 40;
        if (compassShown) {
            // The cached placement already holds the compass angle; the current map rotation is
            // added about the placement centre on each frame.
            if (updateCompassPosition(false)) {
                if (paint == null) {
                    paint = PaintHelper.createFillPaint();
                }
                Matrix placementMatrix = new Matrix(compassPlacement.getMatrix());
                placementMatrix.postRotate(rotation, compassPlacement.getCenterX(), compassPlacement.getCenterY());/**绕中心点旋转*/
                canvas.drawBitmap(arrowBitmap, placementMatrix, paint);
            }
        }
        if (scaleBarVisible) {
            int width = mapView.getWidth();
            int height = mapView.getHeight();
            if (width != 0 && height != 0) {
                // Sizes are scaled from a 1080 px wide reference. On a 2160 px view the bar is 364
                // x 40 px, 72 px from the left and 464 px above the bottom.
                float sizeRatio = ((float) width) / 1080.0f;
                final int defaultX = 36;
                int barX = (int) (defaultX * sizeRatio);/**设置默认的比例尺位置*/
                int defaultY = 232;
                int barY = (int) (defaultY * sizeRatio);
                final int defaultLength = 182;
                int barWidth = (int) (defaultLength * sizeRatio);
                int defaultHeight = 20;
                int barHeight = (int) (defaultHeight * sizeRatio);
                // Custom values must lie strictly inside the view; 0 keeps the default.
                if (scaleBarX > 0 && scaleBarX < width) {
                    barX = scaleBarX;
                }
                if (scaleBarY > 0 && scaleBarY < height) {
                    barY = scaleBarY;
                }
                // The y values count up from the bottom edge; the points trace the left side, the
                // bottom and the right side of the bar.
                PointF upperLeft = new PointF(barX, height - barY - barHeight);
                PointF lowerLeft = new PointF(barX, height - barY);
                PointF lowerRight = new PointF(barX + barWidth, height - barY);
                PointF upperRight = new PointF(barX + barWidth, height - barY - barHeight);
                List<PointF> rulerPoints = new ArrayList<>();
                rulerPoints.add(upperLeft);
                rulerPoints.add(lowerLeft);
                rulerPoints.add(lowerRight);
                rulerPoints.add(upperRight);/**依次连接各点*/
                Paint linePaint = PaintHelper.createStrokePaint();
                linePaint.setColor(Color.BLACK);
                linePaint.setStrokeWidth(3.0f);
                CanvasDrawer.drawScreenPolyline(canvas, linePaint, rulerPoints);
                // Bar length in pixels divided by the zoom gives metres, truncated to two decimals,
                // e.g. 182 px at zoom 50 shows 3.64 m.
                float meters = (int) (barWidth * 100 / zoom) / 100.0f;/**保留两位小数*/
                Paint textPaint = PaintHelper.createFillPaint();
                textPaint.setColor(Color.BLACK);
                textPaint.setTextSize(28.0f * sizeRatio);
                // The label starts 40 reference px to the right of the bar's left end, with its
                // baseline 15 px above the bar's lower edge.
                canvas.drawText(meters + " m", barX + textPadding * sizeRatio, height - barY - 15, textPaint);
            }
        }
        // pointerBitmap is created in start, so drawing a target depends on start having run.
        if (touchPoint != null && hasTarget) {
            /**绘制定位指示物*/
            Paint fillPaint = PaintHelper.createFillPaint();
            float[] screenPoint = GeometryUtils.mapPoint(touchPoint.x, touchPoint.y, matrix);
            canvas.drawBitmap(pointerBitmap, screenPoint[0] - pointerBitmap.getWidth() / 2, screenPoint[1] - pointerBitmap.getHeight() / 2, fillPaint);
        }
    }

    /**
     * Combines the latest gravity and magnetic readings into a rotation matrix and derives the
     * orientation from it; index 0 is the azimuth in radians.
     */
    public final void updateOrientation() {
        SensorManager.getRotationMatrix(this.rotationMatrix, null, this.accelValues, this.magneticValues);
        SensorManager.getOrientation(this.rotationMatrix, this.orientationValues);
    }

    private synchronized void registerSensors() {
        if (sensorsRegistered) {
            return;
        }
        if (sensorManager == null) {
            // "sensor" is the value of Context.SENSOR_SERVICE.
            sensorManager = (SensorManager) mapView.getContext().getSystemService("sensor");
        }
        // The accelerometer is preferred; gravity is used only when it is missing.
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        }
        Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // If either sensor is absent, nothing is registered and no polling starts, but the flag is
        // still set so later calls return early.
        if (accelerometer == null || magnetometer == null) {
            sensorsRegistered = true;
        } else {
            // From API 19 the four-argument overload adds a maximum report latency in
            // microseconds, here 2, so readings arrive without batching delay.
            if (Build.VERSION.SDK_INT <= 18) {
                sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
            } else {
                sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL, 2);
                sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_NORMAL, 2);
            }
            executor = Executors.newSingleThreadScheduledExecutor();
            // After 200 ms, and then every 100 ms, recomputes the heading on the executor thread.
            executor.scheduleAtFixedRate(new Runnable() {
                @Override
                public final void run() {
                    CompassOverlay.this.updateOrientation();
                    double azimuth = (double) ((CompassOverlay.this.orientationValues[0] * 180.0f) / 3.141592653589793d);
                    // Redraws only when a pointer is shown and the heading has moved more than 5
                    // degrees since the last redraw. For example, with 10 stored, 14 is ignored,
                    // while 16 triggers a refresh and becomes the new reference.
                    if (Math.abs(azimuth - lastAzimuth) > 5.0d && CompassOverlay.this.hasTarget && CompassOverlay.this.touchPoint != null) {
                        lastAzimuth = azimuth;
                        CompassOverlay.this.mapView.refresh();
                    }
                }
            }, 200, 100, TimeUnit.MILLISECONDS);
            sensorsRegistered = true;
            sensorsActive = true;
        }
    }

    private synchronized void unregisterSensors() {
        if (!sensorsRegistered) {
            return;
        }
        // Shutting down the executor ends the periodic heading task; a later registerSensors
        // creates a new one.
        if (executor != null) {
            executor.shutdown();
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        sensorsRegistered = false;
        sensorsActive = false;
    }
}
