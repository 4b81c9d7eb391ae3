/*
 * Adds overlayers to MapFixture's view through its OverlayManager and the view's other overlays,
 * draws the view to a bitmap and checks pixels at screen points ten times their map coordinates.
 * MapFixture sends touches to the view, and the listeners append to the heard list, so each test
 * checks what was reported and in what order. The tests cover taps, long presses and silencing by
 * layer, dragging a draggable point, collision avoidance between titled icons, the route with its
 * arrows, the heat map, and the compass with its scale bar, pointer and north offset.
 */
package com.draletor.DraleTor.map;

import static com.draletor.DraleTor.map.MapFixture.OUTLINE;
import static com.draletor.DraleTor.map.MapFixture.STORE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import com.draletor.DraleTor.map.sdk.domain.overlay.BitmapOverlayer;
import com.draletor.DraleTor.map.sdk.domain.overlay.BubbleWindow;
import com.draletor.DraleTor.map.sdk.domain.overlay.CircleOverlayer;
import com.draletor.DraleTor.map.sdk.domain.overlay.LineOverlayer;
import com.draletor.DraleTor.map.sdk.domain.overlay.Overlayer;
import com.draletor.DraleTor.map.sdk.domain.overlay.PointGroupOverlayer;
import com.draletor.DraleTor.map.sdk.domain.overlay.PointOverlayer;
import com.draletor.DraleTor.map.sdk.domain.overlay.PolygonOverlayer;
import com.draletor.DraleTor.map.sdk.domain.overlay.TextOverlayer;
import com.draletor.DraleTor.map.sdk.domain.overlay.WeightedLatLng;
import com.draletor.DraleTor.map.sdk.enums.CompassType;
import com.draletor.DraleTor.map.sdk.listeners.OnOverlayerDragListener;
import com.draletor.DraleTor.map.sdk.operation.HeatMapOverlay;
import com.draletor.DraleTor.map.sdk.operation.OverlayManager;
import com.draletor.DraleTor.map.sdk.overlay.CompassOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapOverlayersTest {

	/**
	 * Each overlayer kind has its own colour, so one pixel tells which kind was drawn there.
	 */
	private static final int POINT = 0xFFE53935;
	private static final int LINE = 0xFF6A1B9A;
	private static final int POLYGON = 0xFF00897B;
	private static final int ICON = 0xFFD81B60;
	private static final int ROUTE = 0xFF00A152;

	/**
	 * Records listener calls in order; JUnit creates a new test instance for each test, so the
	 * list starts empty every time.
	 */
	private final List<String> heard = new ArrayList<>();

	/**
	 * Sets the layer and adds tap and long-press listeners that record the given name, then
	 * returns the same overlayer so it can be built inline.
	 */
	private <T extends Overlayer> T listened(T overlayer, String name, int layer) {
		overlayer.setLayer(layer);
		overlayer.setClickListener(o -> heard.add("tap " + name));
		overlayer.setLongPressListener(o -> heard.add("long press " + name));
		return overlayer;
	}

	private static PointOverlayer point(float x, float y) {
		PointOverlayer point = new PointOverlayer();
		point.setPointF(new PointF(x, y));
		point.setColor(POINT);
		return point;
	}

	@Test
	public void overlayersAreDrawnTappedLongPressedRemovedAndSilencedByLayer() throws IOException {
		MapFixture fixture = new MapFixture();
		OverlayManager manager = fixture.view.getOverlayManager();
		// Point, line and polygon are on layer 1, and text and icon are on layer 2, which
		// disableLayerResponse silences later.
		PointOverlayer point = listened(point(16, 16), "point", 1);
		LineOverlayer line = listened(new LineOverlayer(), "line", 1);
		line.setPointFList(Arrays.asList(new PointF(2, 18), new PointF(14, 18)));
		line.setWidth(6);
		line.setLineColor(LINE);
		PolygonOverlayer polygon = listened(new PolygonOverlayer(), "polygon", 1);
		polygon.setPointFList(Arrays.asList(new PointF(20, 14), new PointF(26, 14), new PointF(26, 19),
				new PointF(20, 19)));
		polygon.setFillColor(POLYGON);
		polygon.setLineColor(POLYGON);
		TextOverlayer text = listened(new TextOverlayer(), "text", 2);
		text.setPointF(new PointF(32, 16));
		text.setDesc("Exit");
		text.setSize(14);
		text.setColor(Color.BLACK);
		BitmapOverlayer icon = listened(MapFixture.icon(36, 10, ICON, null), "icon", 2);
		manager.addOverlays(Arrays.asList(point, line, polygon));
		manager.addOverlay(text);
		manager.addOverlay(icon);
		// The circle, the point group and the bubble have no listeners and are only checked for
		// drawing.
		CircleOverlayer circle = new CircleOverlayer();
		circle.setPointF(new PointF(6, 26));
		circle.setRadius(15);
		circle.setColor(LINE);
		PointGroupOverlayer group = new PointGroupOverlayer();
		group.setPointFList(Arrays.asList(new PointF(16, 26), new PointF(22, 26)));
		group.setRadius(6);
		group.setColor(POLYGON);
		BubbleWindow bubble = new BubbleWindow();
		bubble.setPointF(new PointF(32, 26));
		bubble.setBitmapDescriptor(MapFixture.icon(0, 0, ICON, null).getIcon().getmBitmap());
		manager.addOverlays(Arrays.asList(circle, group, bubble));

		Bitmap map = fixture.draw();
		// Point (16, 16) shows at (160, 160), the line at y 18 at (80, 180), the polygon at (230,
		// 165) and the icon (36, 10) at (360, 100); the text "Exit" at (32, 16) leaves dark pixels
		// in the 17 x 17 box at (332, 167).
		assertEquals(POINT, map.getPixel(160, 160));
		assertEquals(LINE, map.getPixel(80, 180));
		assertEquals(POLYGON, map.getPixel(230, 165));
		assertEquals(ICON, map.getPixel(360, 100));
		assertTrue(MapFixture.darkPixels(map, 332, 167, 8) > 10);
		// The circle, the group's two points and the bubble, all at map y 26, show their colours
		// at their centres.
		assertEquals(LINE, map.getPixel(60, 260));
		assertEquals(POLYGON, map.getPixel(160, 260));
		assertEquals(POLYGON, map.getPixel(220, 260));
		assertEquals(ICON, map.getPixel(320, 260));

		fixture.tap(160, 160);
		// (80, 181) is one pixel off the axis of the 6 px line and still hits it; each tap waits
		// past the double-tap timeout, so the taps are reported one at a time.
		fixture.tap(80, 181);
		fixture.tap(230, 165);
		fixture.tap(332, 167);
		fixture.tap(360, 100);
		// A long press that moves nowhere is reported as a long press and not as a tap.
		fixture.longPressAndMove(160, 160, 160, 160);
		assertEquals(Arrays.asList("tap point", "tap line", "tap polygon", "tap text", "tap icon",
				"long press point"), heard);

		heard.clear();
		// With layer 2 silenced, the tap on the icon is dropped, while the point on layer 1 still
		// reports its tap.
		manager.disableLayerResponse(2);
		fixture.tap(360, 100);
		fixture.tap(160, 160);
		assertEquals(Collections.singletonList("tap point"), heard);

		// removeOverlay removes only the point; clearOverlays then removes the rest, the icon and
		// the line included.
		manager.removeOverlay(point);
		map = fixture.draw();
		assertEquals(OUTLINE, map.getPixel(160, 160));
		assertEquals(ICON, map.getPixel(360, 100));
		manager.clearOverlays();
		map = fixture.draw();
		assertEquals(OUTLINE, map.getPixel(360, 100));
		assertEquals(OUTLINE, map.getPixel(80, 180));
	}

	@Test
	public void aLongPressedDraggableOverlayerFollowsTheFinger() throws IOException {
		MapFixture fixture = new MapFixture();
		OverlayManager manager = fixture.view.getOverlayManager();
		PointOverlayer point = point(16, 16);
		point.setDraggable(true);
		manager.addOverlay(point);
		manager.setOnOverlayerDragListener(new OnOverlayerDragListener() {
			@Override
			public void onOverlayerDragStart(Overlayer overlayer) {
				heard.add("start");
			}

			@Override
			public void onOverlayerDrag(Overlayer overlayer) {
			}

			@Override
			public void onOverlayerDragEnd(Overlayer overlayer) {
				heard.add("end");
			}
		});
		fixture.draw();

		// The finger is held at the point's screen spot past the long-press time, then moved by
		// (60, 40) px, which is 6 m right and 4 m down, so the point ends at map (22, 20), drawn
		// at (220, 200).
		fixture.longPressAndMove(160, 160, 220, 200);

		// onOverlayerDrag is empty, so the moves in between add nothing to heard; start and end
		// are reported once each.
		assertEquals(Arrays.asList("start", "end"), heard);
		assertEquals(22f, point.getPointF().x, 0.01f);
		assertEquals(20f, point.getPointF().y, 0.01f);
		Bitmap map = fixture.draw();
		assertEquals(POINT, map.getPixel(220, 200));
		assertEquals(OUTLINE, map.getPixel(160, 160));
		assertEquals(0, fixture.view.getMode());
	}

	@Test
	public void collisionAvoidanceHidesAnOverlappingLabelledPoint() throws IOException {
		MapFixture fixture = new MapFixture();
		OverlayManager manager = fixture.view.getOverlayManager();
		// Both titled icons are 20 x 20 px: A covers x 150 to 170, and B, 1.5 m to the right,
		// covers 165 to 185, so the two overlap.
		manager.addOverlay(MapFixture.icon(16, 16, POINT, "A"));
		manager.addOverlay(MapFixture.icon(17.5f, 16, ICON, "B"));

		Bitmap map = fixture.draw();
		// (155, 160) lies only in A and (180, 160) only in B: with avoidance on, A is hidden and B
		// is drawn, and with it off both are drawn.
		assertEquals(OUTLINE, map.getPixel(155, 160));
		assertEquals(ICON, map.getPixel(180, 160));

		manager.setCollisionAvoidance(false);
		map = fixture.draw();
		assertEquals(POINT, map.getPixel(155, 160));
		assertEquals(ICON, map.getPixel(180, 160));
	}

	@Test
	public void theRouteIsDrawnWithArrowsAndCleared() throws IOException {
		MapFixture fixture = new MapFixture();
		OverlayManager manager = fixture.view.getOverlayManager();
		// A single route from (2, 16) to (38, 16) m runs along screen y 160, from x 20 to 380.
		manager.setPolylines(Collections.singletonList(Arrays.asList(new PointF(2, 16), new PointF(38, 16))));

		Bitmap map = fixture.draw();
		assertEquals(ROUTE, map.getPixel(60, 160));
		// A pixel 4 px below the axis also has the route colour, so the line is drawn wide.
		assertEquals(ROUTE, map.getPixel(60, 164));
		assertTrue(arrowPixels(map, 100) > 5);

		// A leg exactly one spacing long puts the next arrow at the start of the next leg, and on.
		manager.setPolylines(Collections.singletonList(Arrays.asList(new PointF(2, 16), new PointF(10, 16), new PointF(38, 16))));
		// The first leg is 8 m, or 80 px, so after the joint at x 100 the next arrow falls 80 px
		// further along, near x 180.
		assertTrue(arrowPixels(fixture.draw(), 180) > 5);

		manager.clearPolylines();
		assertEquals(OUTLINE, fixture.pixel(60, 160));
	}

	/** The white pixels of an arrow pointing right whose tip is near (x, 160). */
	private static int arrowPixels(Bitmap map, int x) {
		// Counts the exact Color.WHITE pixels in a 12 x 17 box, x - 10 to x + 1 and y 152 to 168,
		// around the route at y 160.
		int white = 0;
		for (int i = x - 10; i <= x + 1; i++) {
			for (int y = 152; y <= 168; y++) {
				white += map.getPixel(i, y) == Color.WHITE ? 1 : 0;
			}
		}
		return white;
	}

	@Test
	public void theHeatMapColoursAroundItsPoints() throws IOException {
		MapFixture fixture = new MapFixture();
		HeatMapOverlay heat = fixture.view.getHeatMapOverlay();
		heat.active = true;
		MapFixture.idle();
		// Idling and then clearing the invalidation flag means the wasInvalidated check below can
		// come only from addPoints.
		shadowOf(fixture.view).clearWasInvalidated();
		// Two points of intensity 1 at map (10, 16) and (30, 16), which are screen (100, 160) and
		// (300, 160).
		heat.addPoints(Arrays.asList(weighted(10, 16), weighted(30, 16)));
		MapFixture.idle();
		assertTrue(shadowOf(fixture.view).wasInvalidated());

		Bitmap map = fixture.draw();
		// Both centres must come out red, with red above 200 and green and blue below 150; on
		// failure the message gives the colour in hex.
		for (int x : new int[]{100, 300}) {
			int c = map.getPixel(x, 160);
			assertTrue(Integer.toHexString(c), Color.red(c) > 200 && Color.green(c) < 150 && Color.blue(c) < 150);
		}
		// Map (16, 12) is about 7 m from the nearer point, and map (20, 16) is 10 m from each, so
		// both keep the outline colour.
		assertEquals(OUTLINE, map.getPixel(160, 120));
		assertEquals(OUTLINE, map.getPixel(200, 160));
	}

	static WeightedLatLng weighted(float x, float y) {
		WeightedLatLng point = new WeightedLatLng();
		point.setPointF(new PointF(x, y));
		point.setIntensity(1);
		return point;
	}

	@Test
	public void theCompassTurnsTheMapNorthAndShowsTheScaleBarAndPointer() throws IOException {
		MapFixture fixture = new MapFixture();
		CompassOverlay compass = fixture.view.getCompassOverlay();
		MapFixture.idle();
		// The flag is cleared after idling for the same reason as in the heat-map test, so that
		// only showCompass can set it.
		shadowOf(fixture.view).clearWasInvalidated();
		compass.showCompass(CompassType.RightTop, 0, 0);
		MapFixture.idle();
		assertTrue(shadowOf(fixture.view).wasInvalidated());
		// With RightTop, the compass's red shows at (330, 70).
		assertEquals(0xFFE53935, fixture.pixel(330, 70));
		// At a point of the user's outside the view it is not drawn, until it is put back.
		compass.showCompass(CompassType.UserDefined, -50, 70);
		assertEquals(OUTLINE, fixture.pixel(330, 70));
		compass.showCompass(CompassType.RightTop, 0, 0);
		assertEquals(0xFFE53935, fixture.pixel(330, 70));

		// This is the same quarter turn as in MapMainViewTest; a tap on the compass turns the map
		// back to north, 0 modulo 360, so the Cafe is again at (40, 40).
		fixture.twoFingers(new float[]{170, 150, 230, 150}, new float[]{200, 180, 200, 120});
		assertEquals(270f, fixture.view.getMapRotation(), 0.5f);
		fixture.tap(330, 70);
		assertEquals(0f, fixture.view.getMapRotation() % 360, 0.5f);
		assertEquals(STORE, fixture.pixel(40, 40));

		compass.setScaleBarVisible(true);
		// The scale bar's dark marks fill the 7 x 7 box at (45, 215) while the bar is visible, and
		// they are gone when it is hidden.
		assertTrue(MapFixture.darkPixels(fixture.draw(), 45, 215, 3) > 3);
		compass.setScaleBarVisible(false);
		assertEquals(0, MapFixture.darkPixels(fixture.draw(), 45, 215, 3));

		// Once the looper has run, trackPoint at map (16, 16) draws the blue pointer at (160,
		// 160).
		compass.trackPoint(new PointF(16, 16));
		MapFixture.idle();
		assertEquals(0xFF1E88E5, fixture.pixel(160, 160));

		// On a floor whose north is 30 degrees right of its top, the arrow points there, and a tap
		// on it turns the map 30 degrees left, north up.
		byte[] floor = MapFixture.floor(false);
		// Byte 24 is the fifth header float, after the 4 magic bytes, one int and four floats;
		// ByteBuffer writes big-endian, as DataOutputStream does.
		ByteBuffer.wrap(floor).putFloat(24, 30);
		MapFixture north30 = new MapFixture(floor, null);
		north30.view.getCompassOverlay().showCompass(CompassType.RightTop, 0, 0);
		north30.tap(330, 70);
		// A turn of 30 degrees to the left reads back as 330.
		assertEquals(330f, north30.view.getMapRotation(), 0.5f);
	}
}
