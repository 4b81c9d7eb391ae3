/*
 * Builds a MapFixture view, sets up overlays or heat-map points, drives zoom, drags and taps
 * through the fixture, then reads colours from the drawn Bitmap at fixed pixels. With
 * Robolectric's native graphics mode the drawing is real, so a pixel shows which overlay won. Each
 * test makes its own fixture and shares no state with the others. The renderer and bounds tests
 * call HeatmapRenderer, GeometryUtil and GeometryUtils directly, with no view.
 */
package com.draletor.DraleTor.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.draletor.DraleTor.map.sdk.common.GeometryUtils;
import com.draletor.DraleTor.map.sdk.domain.overlay.WeightedLatLng;
import com.draletor.DraleTor.map.sdk.operation.HeatMapOverlay;
import com.draletor.DraleTor.map.sdk.operation.OverlayManager;
import com.draletor.DraleTor.map.sdk.util.GeometryUtil;
import com.draletor.DraleTor.map.sdk.util.HeatmapRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rules the view's jobs rest on: the zoom limit the overlays compare exactly, the heat map's
 * pan and its renderers, the view's bounds in map units, a tap with facility taps on where there
 * are no facilities.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewRulesTest {

	/**
	 * Opaque ARGB colours for the two icons, so that one pixel read shows which icon is drawn
	 * there.
	 */
	private static final int RED = 0xFFE53935;
	private static final int BLUE = 0xFF1E88E5;

	@Test
	public void aPinchPastTheLimitStopsExactlyAtTheMaximumZoomWhereEveryOverlayerShows() throws IOException {
		MapFixture fixture = new MapFixture();
		OverlayManager manager = fixture.view.getOverlayManager();
		manager.addOverlay(MapFixture.icon(16, 16, RED, null));
		manager.addOverlay(MapFixture.icon(16.15f, 16, BLUE, null));
		// Zoom 9.5 anchored at (160, 160) puts the two icons 0.15 m × 95 ≈ 14 px apart, close
		// enough to collide.
		fixture.view.zoomMap(9.5f, 160, 160);
		// 95 px per metre: the icons 14 px apart collide and the one added first gives way.
		Bitmap map = fixture.draw();
		// The icon added later shows to the right, and the first icon's pixel is anything but RED,
		// so it was hidden.
		assertEquals(BLUE, map.getPixel(176, 160));
		assertTrue(map.getPixel(158, 160) != RED);

		// Fingers 20 px apart spread to 120 px apart, a sixfold spread that asks for more zoom
		// than the view allows.
		fixture.twoFingers(new float[]{150, 160, 170, 160}, new float[]{100, 160, 220, 160});
		// Compared with == rather than a tolerance, because the overlays test the zoom against
		// getMaxZoom() exactly, and a value just short of it would keep the collision rule on.
		assertTrue(fixture.view.getZoom() == fixture.view.getMaxZoom());
		map = fixture.draw();
		// At the maximum zoom both icons are drawn, although they still overlap.
		assertEquals(RED, map.getPixel(158, 160));
		assertEquals(BLUE, map.getPixel(176, 160));
	}

	@Test
	public void theHeatMapMovesWithTheMapWhileItIsDragged() throws IOException {
		MapFixture fixture = new MapFixture();
		HeatMapOverlay heat = fixture.view.getHeatMapOverlay();
		// The overlay draws nothing unless active is set before points are added.
		heat.active = true;
		WeightedLatLng point = new WeightedLatLng();
		point.setPointF(new PointF(10, 16));
		point.setIntensity(1);
		heat.addPoints(Collections.singletonList(point));
		// Before any drag, the point's heat sits at (100, 160) on screen.
		assertTrue(hot(fixture.pixel(100, 160)));

		fixture.send(MotionEvent.ACTION_DOWN, 200, 150);
		// Moves 10 px at a time, with 20 ms waits between them, carry the drag from x = 200 to x =
		// 260 so the view treats them as a drag.
		for (int x = 210; x <= 260; x += 10) {
			MapFixture.wait(20);
			fixture.send(MotionEvent.ACTION_MOVE, x, 150);
		}
		Bitmap map = fixture.draw();
		// A 60 px drag moves the heat from x = 100 to x = 160, and its old place shows only the
		// map outline.
		assertTrue(hot(map.getPixel(160, 160)));
		assertEquals(MapFixture.OUTLINE, map.getPixel(100, 160));
		fixture.send(MotionEvent.ACTION_UP, 260, 150);
		fixture.draw();

		// Two pans too short to build the heat map anew: it follows both, not only the last.
		fixture.drag(200, 100, 220, 100);
		fixture.draw();
		fixture.drag(200, 100, 225, 100);
		map = fixture.draw();
		// Pans of 20 and 25 px add up to 45, so the heat sits at 160 + 45 = 205. It would sit at
		// 180 if only the first pan counted, and that pixel is checked to be cold.
		assertTrue(hot(map.getPixel(205, 160)));
		assertFalse(hot(map.getPixel(180, 160)));
	}

	@Test
	public void twoHeatRenderersEachDrawOnTheirOwnBitmap() {
		// Two renderers with different sizes. Each must draw only its own point into a bitmap of
		// its own width.
		HeatmapRenderer wide = new HeatmapRenderer(new HeatmapRenderer.Builder());
		wide.setWidth(200);
		wide.setHeight(100);
		HeatmapRenderer small = new HeatmapRenderer(new HeatmapRenderer.Builder());
		small.setWidth(50);
		small.setHeight(50);
		wide.setPoints(Collections.singletonList(MapOverlayersTest.weighted(150, 50)));
		small.setPoints(Collections.singletonList(MapOverlayersTest.weighted(25, 25)));
		Bitmap heat = wide.render();
		assertEquals(200, heat.getWidth());
		assertTrue(Color.alpha(heat.getPixel(150, 50)) > 0);
		// The small renderer's point at (25, 25) does not appear in the wide renderer's bitmap.
		assertEquals(0, Color.alpha(heat.getPixel(25, 25)));
		assertEquals(50, small.render().getWidth());
	}

	@Test
	public void theViewsBoundsFarBelowTheOriginKeepTheirTrueMaxima() {
		Matrix far = new Matrix();
		// Moving by (−1000, −2000) maps the view's 400 × 300 rectangle to x −1000..−600 and y
		// −2000..−1700, so every corner lands below zero.
		far.setTranslate(-1000, -2000);
		float[] bounds = {-1000, -600, -2000, -1700};
		// Both utilities take (minX, maxX, minY, maxY) and must return the maxima −600 and −1700,
		// the largest of the negative values.
		assertArrayEquals(bounds, GeometryUtil.getMappedRectBounds(0, 400, 0, 300, far), 0.01f);
		assertArrayEquals(bounds, GeometryUtils.getTransformedBounds(0, 400, 0, 300, far), 0.01f);
	}

	/**
	 * A pixel counts as hot when its red channel is above 200 and its green and blue channels are
	 * below 150.
	 */
	private static boolean hot(int color) {
		return Color.red(color) > 200 && Color.green(color) < 150 && Color.blue(color) < 150;
	}

	@Test
	public void withFacilityTapsOnATapOnAFloorWithoutFacilitiesStillReachesTheStores() throws IOException {
		// A floor built with floor(false), plus a facility listener that calls fail(), so any
		// facility tap on this floor breaks the test.
		MapFixture fixture = new MapFixture(MapFixture.floor(false), null);
		fixture.view.getFacilityOverlay().setClickable(true);
		fixture.view.getFacilityOverlay().setClickListener(facility -> fail());
		List<String> tapped = new ArrayList<>();
		fixture.view.getStoreOverlay().setSelectable(true);
		fixture.view.getStoreOverlay().setPoiClickListener(poi -> tapped.add(poi.getLabel()));
		// Draws once before tapping, so the overlays have the positions the tap is tested against.
		fixture.draw();

		fixture.tap(40, 40);
		// The tap passes the clickable facility overlay and reaches the store overlay, which
		// reports exactly one label.
		assertEquals(Collections.singletonList("Cafe"), tapped);
	}
}
