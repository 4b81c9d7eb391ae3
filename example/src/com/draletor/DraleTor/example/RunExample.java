package com.draletor.DraleTor.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.draletor.DraleTor.map.sdk.view.MapMainView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Runs the example in its host, Robolectric (mvn -q test -Pexample): starts the Activity, taps the
 * Books store, saves what the map view drew as target/example-map.png and prints what the
 * listener logged. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h640dp-mdpi")
public class RunExample {

    @Test
    public void run() throws IOException {
        MapExampleActivity activity = Robolectric.buildActivity(MapExampleActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MapMainView view = (MapMainView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        PointF books = view.toScreenPoint(40, 5);
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, books.x, books.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, books.x, books.y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));

        view.draw(new Canvas(bitmap));
        File png = new File("target/example-map.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png.getAbsolutePath());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MapExampleActivity.TAG)) {
            System.out.println("Listener got: " + item.msg);
        }
    }
}
