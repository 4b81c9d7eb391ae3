/*
 * Drives MapMainView3D end to end under Robolectric. A floor written with Floor is parsed through
 * MapDataLoader in 3D and given to the view, and each test then runs renderer frames and synthetic
 * touches by hand. Screen positions come from projecting map or world points through the
 * renderer's MVP matrix, so taps land where stores, overlayers and facility icons are drawn.
 * Results are read from listeners and, through reflection, from the overlays' private state of the
 * last frame. The nested shadows record GL calls in static state, which lets the heat, route and
 * GL-object tests check texture units, attribute layouts and that names are freed exactly once.
 */
package com.draletor.DraleTor.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.draletor.DraleTor.map.sdk.common.GeometryUtils;
import com.draletor.DraleTor.map.sdk.common.MapDataLoader;
import com.draletor.DraleTor.map.sdk.domain.GraphStore;
import com.draletor.DraleTor.map.sdk.domain.MapInfo;
import com.draletor.DraleTor.map.sdk.domain.out.BitmapInformation;
import com.draletor.DraleTor.map.sdk.domain.out.POI;
import com.draletor.DraleTor.map.sdk.domain.overlay.BitmapOverlayer;
import com.draletor.DraleTor.map.sdk.domain.overlay.CircleOverlayer;
import com.draletor.DraleTor.map.sdk.domain.overlay.Overlayer;
import com.draletor.DraleTor.map.sdk.domain.overlay.PointOverlayer;
import com.draletor.DraleTor.map.sdk.domain.overlay.PolygonOverlayer;
import com.draletor.DraleTor.map.sdk.domain.overlay.TextOverlayer;
import com.draletor.DraleTor.map.sdk.domain.overlay.WeightedLatLng;
import com.draletor.DraleTor.map.sdk.domain.overlayData.FacilityBean;
import com.draletor.DraleTor.map.sdk.listeners.OnOverlayerDragListener;
import com.draletor.DraleTor.map.sdk.view.MapMainView3D;
import com.draletor.DraleTor.map.sdk.view.MapRenderer;
import com.draletor.DraleTor.net.http.domain.back.HttpBackPOIName;
import com.draletor.DraleTor.net.http.listener.poi.PoiLogoListener;
import com.draletor.DraleTor.net.http.request.LegendPhotoLoader;
import com.draletor.DraleTor.net.http.request.PoiLogoCache;
import com.draletor.DraleTor.net.http.urls.ApiUrls;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The 3D view at 800 x 480 px, a floor parsed through MapDataLoader with is3D true, and the
 * renderer's surface callbacks and frames called as the GL thread would call them; Robolectric's
 * GLES shadows stand in for the GPU.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapView3DTest {

	static final int W = 800;
	static final int H = 480;
	/**
	 * The key under which maps, logos and legends are registered; the same key ties setMap to the
	 * logo and legend caches.
	 */
	static final String KEY = "floor1/";

	MapMainView3D view;
	MapRenderer renderer;
	MapInfo map;
	/**
	 * Receives every POI the view's click listener reports, in order.
	 */
	final List<POI> picked = new ArrayList<>();
	private HttpServer server;
	/**
	 * Kept from the last ACTION_DOWN so that every event of one gesture shares its down time.
	 */
	private long downTime;

	/**
	 * A 200 x 100 floor: its outline; Cafe (1), Books (2), Shoes (3), and Kiosk (4) inside the zone
	 * Food court (10); their label points; facilities 5 (type 7) and 6 (type 8); and, when asked,
	 * that many 2 x 2 stores from id 100 on at the floor's centre. A tall floor has x and y swapped.
	 */
	static byte[] floor(int smallStores, boolean tall) throws IOException {
		Floor f = new Floor();
		f.out.writeBytes("DTM1");
		// Header count 1, then the bounds and a north angle of 0.
		f.ints(1).floats(xy(tall, 0, 0, 200, 100)).floats(0);
		// One outline contour, of kind 1.
		f.ints(1, 1).points(xy(tall, 0, 0, 200, 0, 200, 100, 0, 100));
		// The plan count must include the small stores written after the four named plans.
		f.ints(4 + smallStores);
		float[][] plans = {{1, 20, 20, 60, 50}, {2, 120, 40, 170, 80}, {3, 70, 60, 100, 90}, {4, 160, 5, 190, 25}};
		for (float[] p : plans) {
			// Each row is id, left, top, right, bottom, expanded here into four corners in
			// clockwise order.
			f.ints((int) p[0]).points(xy(tall, p[1], p[2], p[3], p[2], p[3], p[4], p[1], p[4]));
		}
		for (int i = 0; i < smallStores; i++) {
			// Every small store is the same 2 x 2 square around the floor's centre 100, 50, so all
			// of them overlap.
			f.ints(100 + i).points(xy(tall, 99, 49, 101, 49, 101, 51, 99, 51));
		}
		// Zone 10 has its own point 172, 18 and covers 1 id, 4 (Kiosk), which lies inside the
		// zone's rectangle.
		f.ints(1, 10).points(xy(tall, 150, 2, 195, 2, 195, 35, 150, 35)).floats(xy(tall, 172, 18)).ints(1, 4);
		f.ints(4, 1).floats(xy(tall, 40, 35)).ints(2).floats(xy(tall, 145, 60)).ints(3).floats(xy(tall, 85, 75))
				.ints(4).floats(xy(tall, 175, 15));
		// Facilities 5 (type 7) at 100, 20 and 6 (type 8) at 30, 80.
		f.ints(2, 5, 7).floats(xy(tall, 100, 20)).ints(6, 8).floats(xy(tall, 30, 80));
		return f.bytes.toByteArray();
	}

	static byte[] floor(int smallStores) throws IOException {
		return floor(smallStores, false);
	}

	/** The x, y pairs, swapped for a tall floor. */
	static float[] xy(boolean tall, float... xy) {
		// Working on a clone leaves the caller's varargs array untouched; when tall is false, the
		// loop never runs and the copy is returned as is. For example, xy(true, 172, 18) gives 18,
		// 172.
		float[] pairs = xy.clone();
		for (int i = 0; tall && i < xy.length; i += 2) {
			pairs[i] = xy[i + 1];
			pairs[i + 1] = xy[i];
		}
		return pairs;
	}

	static List<HttpBackPOIName> names() {
		List<HttpBackPOIName> names = new ArrayList<>();
		String[] labels = {"1", "Cafe", "2", "Books", "3", "Shoes", "4", "Kiosk", "10", "Food court"};
		for (int i = 0; i < labels.length; i += 2) {
			HttpBackPOIName name = new HttpBackPOIName();
			name.setPoiId(Integer.parseInt(labels[i]));
			name.setPoiName(labels[i + 1]);
			name.setPoiStypeId("shop");
			// The path is resolved against ApiUrls.assetHost, which serveImages points at the
			// local server.
			name.setLogoUrl("/logo/" + labels[i] + ".png");
			names.add(name);
		}
		return names;
	}

	@Before
	public void layOutTheViewAndCreateTheSurface() {
		view = new MapMainView3D(RuntimeEnvironment.getApplication());
		// Exact specs make the view 800 x 480 without a parent, matching the size passed to
		// onSurfaceChanged.
		view.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, W, H);
		renderer = view.getRenderer();
		// The surface callbacks are called directly on the test thread, with null GL handles; the
		// GLES calls go to Robolectric's shadows.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, W, H);
		view.setPOIClickListener(picked::add);
		// The shadows keep static state across tests, so the upload capture and the texture-unit
		// bookkeeping are reset here.
		Uploads.heat = null;
		Gpu.activeUnit = GLES20.GL_TEXTURE0;
		Gpu.boundTextures.clear();
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
		// assetHost is a static that serveImages overwrites, so it is restored for the tests that
		// follow.
		ApiUrls.assetHost = "http://poi-assets.example";
	}

	void show(byte[] floor) {
		map = MapDataLoader.parseMap(floor, names(), true);
		// A frame runs right away so that the overlays' lists reflect the new map before any
		// assertions or projections.
		view.setMap(map, KEY);
		frame();
	}

	/** One frame on the "GL thread", then the main looper, where hits reach the listeners. */
	void frame() {
		renderer.onDrawFrame(null);
		// Idling the main looper runs what the frame posted, such as hit results for the
		// listeners.
		shadowOf(Looper.getMainLooper()).idle();
	}

	GraphStore store(int id) {
		for (GraphStore store : map.getStores().getStores()) {
			if (store.getId() == id) {
				return store;
			}
		}
		// The id goes into the failure message.
		throw new AssertionError(id);
	}

	/** Where the store's centre projects, at the height of its roof. */
	PointF screenOf(GraphStore store) {
		PointF c = store.getCenterPoint3D();
		// Uses the MVP matrix of the last frame, so it is only valid after a frame following any
		// pan, zoom or turn.
		return GeometryUtils.transformPoint(c.x, c.y, renderer.getMvpMatrix(), W, H, true);
	}

	/** Where a map point projects at the height of the floor's overlays. */
	PointF screenOfMap(float x, float y) {
		// mapToWorld applies the same scale and shift as the loader, so points outside any store
		// can be projected too.
		PointF w = renderer.mapToWorld(x, y);
		return GeometryUtils.transformPoint(w.x, w.y, renderer.getMvpMatrix(), W, H, true);
	}

	/** A touch event with one pointer per x, y pair, as a finger gives it. */
	void touch(int action, float... xy) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		// Every event of a gesture gets the same down time, and now as its event time.
		MotionEvent event = MapFixture.fingers(downTime, now, action, xy);
		view.dispatchTouchEvent(event);
		event.recycle();
		// Moves the clock 20 ms on, so consecutive events carry increasing times.
		SystemClock.setCurrentTimeMillis(now + 20);
	}

	void tap(PointF p) {
		touch(MotionEvent.ACTION_DOWN, p.x, p.y);
		touch(MotionEvent.ACTION_UP, p.x, p.y);
		frame();
	}

	/** Two fingers from (x0, y0) and (x1, y1) to (x2, y2) and (x3, y3). */
	void twoFingers(float... from0to) {
		float[] f = from0to;
		touch(MotionEvent.ACTION_DOWN, f[0], f[1]);
		// Pointer index 1 is shifted into the action, marking the second finger's down; this event
		// lists both fingers.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), f[0], f[1], f[2], f[3]);
		for (int step = 1; step <= 4; step++) {
			float[] now = new float[4];
			for (int i = 0; i < 4; i++) {
				// Straight-line interpolation in four steps. For example, a first finger going
				// from 300 to 250 is at 275 on step 2.
				now[i] = f[i] + (f[i + 4] - f[i]) * step / 4f;
			}
			touch(MotionEvent.ACTION_MOVE, now);
		}
		// The second finger lifts first, at its end point, and then the first finger lifts.
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), f[4], f[5], f[6], f[7]);
		touch(MotionEvent.ACTION_UP, f[4], f[5]);
		frame();
	}

	/** A finger held down past the long-press time at p. */
	void press(PointF p) {
		touch(MotionEvent.ACTION_DOWN, p.x, p.y);
		// Idles past the tap timeout plus the long-press timeout, with a 50 ms margin, so the
		// long-press callback runs while the finger is still down; no ACTION_UP is sent.
		shadowOf(Looper.getMainLooper()).idleFor(
				Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50));
		frame();
	}

	void drag(float x0, float y0, float x1, float y1) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		for (int step = 1; step <= 4; step++) {
			// Four moves of a quarter of the way each, so the movement passes the touch slop
			// before the finger lifts.
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * step / 4, y0 + (y1 - y0) * step / 4);
		}
		touch(MotionEvent.ACTION_UP, x1, y1);
		frame();
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		// Walks up the class chain because the field may be declared in a superclass; the
		// unchecked cast only fails where the caller uses the value.
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(owner);
			} catch (NoSuchFieldException e) {
				// in a superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		// No class in the chain declares the name.
		throw new AssertionError(name);
	}

	static Set<Integer> ids(List<GraphStore> stores) {
		// A TreeSet sorts the ids and merges duplicates, so the result compares equal to the
		// expected sets regardless of draw order.
		Set<Integer> ids = new TreeSet<>();
		for (GraphStore store : stores) {
			ids.add(store.getId());
		}
		return ids;
	}

	/** StoreOverlay's lists of the last frame: visibleStores or schemaStores. */
	Set<Integer> drawn(String list) {
		// Reads the list of the given name from the renderer's storeOverlay.
		return ids(field(field(renderer, "storeOverlay"), list));
	}

	/** The labels StoreTextOverlay3D laid out at the last frame, by store id. */
	Map<Integer, Object> labels() {
		Map<Integer, Object> labels = new java.util.TreeMap<>();
		for (Object entry : (List<?>) field(field(renderer, "storeTextOverlay"), "visibleEntries")) {
			// Keyed by storeId; a second entry with the same id replaces the first.
			labels.put(field(entry, "storeId"), entry);
		}
		return labels;
	}

	/** A server on 127.0.0.1 answering every path with a small PNG, as the asset host. */
	void serveImages() throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// One 30 x 30 blank PNG is encoded once and sent for every request.
		Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Port 0 lets the system pick a free port, which is read back below.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(png.toByteArray());
			}
		});
		server.start();
		ApiUrls.assetHost = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Starts loading logos or legend icons from the server above and waits, ten seconds at most, for their end. */
	void load(java.util.function.Consumer<PoiLogoListener> start) throws Exception {
		serveImages();
		// A one-element array so the anonymous listener can set it.
		boolean[] complete = {false};
		start.accept(new PoiLogoListener() {
			@Override
			public void onEmpty() {
			}

			@Override
			public void onComplete() {
				complete[0] = true;
			}
		});
		long end = System.currentTimeMillis() + 10000;
		// An onEmpty or a failed load leaves complete false, so the loop runs the full ten seconds
		// and the method then returns without failing.
		while (!complete[0] && System.currentTimeMillis() < end) {
			// Idling the main looper lets callbacks posted there, onComplete included, run between
			// checks.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	@Test
	public void aFrameDrawsTheStoresAndZoneWithTheirLabelsAtTheirCentresAndTheirLogos() throws Exception {
		// Logos are loaded under KEY before show, so they are available when the first frame
		// draws.
		load(listener -> PoiLogoCache.getInstance().loadLogos(KEY, names(), listener));
		show(floor(0));

		// Kiosk stands inside the zone, which is drawn in its place at the first zoom.
		assertEquals(new TreeSet<>(Arrays.asList(1, 2, 3)), drawn("visibleStores"));
		assertEquals(new TreeSet<>(Arrays.asList(10)), drawn("schemaStores"));
		Map<Integer, Object> labels = labels();
		// Kiosk has no label at this zoom; the zone's label stands for it.
		assertEquals(new TreeSet<>(Arrays.asList(1, 2, 3, 10)), labels.keySet());
		for (Map.Entry<Integer, Object> label : labels.entrySet()) {
			GraphStore store = store(label.getKey());
			PointF centre = field(label.getValue(), "center");
			// Each label's world centre maps back to its store's map centre, to within 1e-3 map
			// units.
			PointF mapCentre = renderer.worldToMap(centre.x, centre.y);
			assertEquals(store.getCenterPoint().x, mapCentre.x, 1e-3);
			assertEquals(store.getCenterPoint().y, mapCentre.y, 1e-3);
			PointF onScreen = screenOf(store);
			assertTrue(onScreen.x > 0 && onScreen.x < W && onScreen.y > 0 && onScreen.y < H);
		}
		// Every drawn store and the zone show their logos.
		assertEquals(new HashSet<>(Arrays.asList(1, 2, 3, 10)),
				((Map<Integer, ?>) field(field(renderer, "storeLogoOverlay"), "logosById")).keySet());
	}

	@Test
	public void aTapWhereAStoresCentreProjectsPicksItAndATapOnBlankFloorClearsIt() throws IOException {
		show(floor(0));
		tap(screenOf(store(1)));
		assertEquals(1, picked.size());
		assertEquals(1, picked.get(0).getId());
		assertEquals("Cafe", picked.get(0).getLabel());
		assertTrue(store(1).isLight());

		// The point 50, 75 lies outside every plan, so the tap clears the highlight without
		// reporting a POI.
		tap(screenOfMap(50, 75));
		assertEquals(1, picked.size());
		assertFalse(store(1).isLight());

		// A tap in the frame that loads the next floor meets none of the last floor's zones.
		PointF blank = screenOfMap(50, 75);
		view.setMap(MapDataLoader.parseMap(floor(0), names(), true), KEY);
		tap(blank);
		assertEquals(1, picked.size());

		// A floor without a header is read in its own units, the longer side 1.
		Floor f = new Floor();
		f.out.writeBytes("DTM1");
		// A header count of 0 with no header values, then 1 outline of kind 1, a 1 x 0.5
		// rectangle.
		f.ints(0, 1, 1).points(0, 0, 1, 0, 1, 0.5f, 0, 0.5f);
		// 1 plan, id 1, from 0.2, 0.1 to 0.4, 0.3, then a schema count of 0.
		f.ints(1, 1).points(0.2f, 0.1f, 0.4f, 0.1f, 0.4f, 0.3f, 0.2f, 0.3f).ints(0);
		// 1 label point for plan 1, then a facility count of 0.
		f.ints(1, 1).floats(0.3f, 0.2f).ints(0);
		show(f.bytes.toByteArray());
		tap(screenOf(store(1)));
		assertEquals(2, picked.size());
		assertEquals(1, picked.get(1).getId());
	}

	@Test
	public void selectionHighlightsTheStoresAndTheirLabelsFollow() throws IOException {
		show(floor(0));
		view.selectById(2);
		frame();
		assertTrue(store(2).isLight());
		assertTrue((Boolean) field(labels().get(2), "selected"));
		assertFalse((Boolean) field(labels().get(1), "selected"));

		view.selectByIds(Arrays.asList(1, 3));
		frame();
		assertFalse(store(2).isLight());
		assertTrue(store(1).isLight() && store(3).isLight());
		assertTrue((Boolean) field(labels().get(1), "selected"));
		assertFalse((Boolean) field(labels().get(2), "selected"));

		view.clearSelection();
		frame();
		assertFalse(store(1).isLight() || store(3).isLight());
		assertFalse((Boolean) field(labels().get(1), "selected"));

		List<Integer> pois = new ArrayList<>();
		for (POI poi : view.getPois()) {
			pois.add(poi.getId());
		}
		// The list holds every plan and the zone, Kiosk included, in id order.
		assertEquals(Arrays.asList(1, 2, 3, 4, 10), pois);
	}

	@Test
	public void panZoomAndTurnMoveAStoreAndATapPicksItAtItsNewPlace() throws IOException {
		show(floor(0));
		PointF before = screenOf(store(1));
		// A one-finger pan, then a pinch from 200 px apart to 300 px apart, then a two-finger turn
		// whose finger-to-finger line changes direction.
		drag(400, 240, 550, 260);
		twoFingers(300, 240, 500, 240, 250, 240, 550, 240);
		twoFingers(300, 200, 500, 280, 320, 300, 480, 180);
		PointF after = screenOf(store(1));
		// The third argument is a tolerance, so this demands that Cafe moved more than 20 px
		// sideways.
		assertNotEquals(before.x, after.x, 20);
		assertTrue(after.x > 0 && after.x < W && after.y > 0 && after.y < H);

		tap(after);
		assertEquals(1, picked.size());
		assertEquals(1, picked.get(0).getId());

		// The next floor is shown centred again.
		show(floor(0));
		PointF centre = screenOfMap(100, 50);
		assertEquals(W / 2f, centre.x, 2);
		// The centre lands within 2 px sideways and within the looser 15 px allowed vertically.
		assertEquals(H / 2f, centre.y, 15);
	}

	@Test
	public void cullingDropsASmallStoreWhenZoomedOutAndKeepsItWhenZoomedIn() throws IOException {
		show(floor(300));
		assertFalse(drawn("visibleStores").contains(100));
		// The fingers move from 100 px apart to 500 px apart, a five-times pinch, hence the check
		// for a scale above 4.
		twoFingers(350, 240, 450, 240, 150, 240, 650, 240);
		assertTrue(view.getScaleFactor() > 4);
		assertTrue(drawn("visibleStores").contains(100));
	}

	@Test
	public void aTallFloorAndAZoneGivingWayToItsStoresArePickedWhereTheyProject() throws IOException {
		show(floor(0, true));
		tap(screenOf(store(3)));
		assertEquals(3, picked.get(0).getId());

		show(floor(0));
		// Kiosk's centre lies inside the drawn zone, so the tap reports zone 10.
		tap(screenOf(store(4)));
		assertEquals(10, picked.get(1).getId());
		PointF kiosk = screenOf(store(4));
		// Kiosk is dragged to the middle of the view so that it stays on screen through the pinch
		// that follows.
		drag(kiosk.x, kiosk.y, W / 2f, H / 2f);
		// The fingers move from 100 px apart to 400 px apart, a four-times pinch, enough for the
		// zone to give way to its stores.
		twoFingers(350, 240, 450, 240, 200, 240, 600, 240);
		assertTrue(view.getZoomValue() > 30);
		assertTrue(drawn("visibleStores").contains(4));
		assertFalse(drawn("schemaStores").contains(10));
		tap(screenOf(store(4)));
		assertEquals(4, picked.get(2).getId());
	}

	/**
	 * Records what the overlayer and drag listeners report, in order.
	 */
	final List<String> heard = new ArrayList<>();

	/** An overlayer on a layer, whose listeners write to heard. */
	<T extends Overlayer> T overlayer(T overlayer, int layer) {
		overlayer.setLayer(layer);
		overlayer.setClickListener(o -> heard.add("click " + o.getType()));
		overlayer.setLongPressListener(o -> heard.add("long " + o.getType()));
		return overlayer;
	}

	BitmapOverlayer marker(int layer, float x, float y) {
		BitmapOverlayer marker = overlayer(new BitmapOverlayer(), layer);
		marker.setPointF(new PointF(x, y));
		marker.setIcon(new BitmapInformation(Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
		return marker;
	}

	Set<String> visibleOverlayers() {
		return ((Map<String, ?>) field(field(renderer, "operationOverlay"), "visibleOverlays")).keySet();
	}

	/** Just above where a map point projects, on a marker's or a text's box. */
	PointF onBox(float x, float y) {
		PointF p = screenOfMap(x, y);
		// Five pixels up lands on the box of a marker or text, not just at its anchor.
		p.y -= 5;
		return p;
	}

	@Test
	public void overlayersShowWhereTheirPointsProjectAndAnswerTapsAndLongPressesOnTheirLayers() throws IOException {
		show(floor(0));
		PointOverlayer point = overlayer(new PointOverlayer(), 1);
		point.setPointF(new PointF(80, 30));
		BitmapOverlayer marker = marker(2, 110, 30);
		TextOverlayer text = overlayer(new TextOverlayer(), 2);
		text.setPointF(new PointF(40, 75));
		text.setDesc("Gate");
		text.setSize(14);
		text.setColor(0xff000000);
		PolygonOverlayer polygon = overlayer(new PolygonOverlayer(), 1);
		polygon.setPointFList(Arrays.asList(new PointF(85, 5), new PointF(100, 5), new PointF(100, 15), new PointF(85, 15)));
		// A circle not given its point yet is not shown.
		view.addOverlayers(Arrays.asList(point, marker, text, polygon, overlayer(new CircleOverlayer(), 1)));
		frame();
		assertEquals(new HashSet<>(Arrays.asList(point.getId(), marker.getId(), text.getId(), polygon.getId())), visibleOverlayers());

		tap(screenOfMap(80, 30));
		tap(onBox(110, 30));
		tap(onBox(40, 75));
		tap(screenOfMap(92, 10));
		press(onBox(110, 30));
		// Lifting the finger after the long press must not add a click as well.
		touch(MotionEvent.ACTION_UP, onBox(110, 30).x, onBox(110, 30).y);
		frame();
		// The types reported are 1001 for the point, 1003 for the marker, 1005 for the text and
		// 1006 for the polygon; after the four clicks comes the marker's long press.
		assertEquals(Arrays.asList("click 1001", "click 1003", "click 1005", "click 1006", "long 1003"), heard);
		// Hits on overlayers never reach the POI listener.
		assertTrue(picked.isEmpty());

		// Added again with a new point, the marker is there and no longer where it was.
		marker.setPointF(new PointF(150, 70));
		view.addOverlayer(marker);
		frame();
		tap(onBox(110, 30));
		assertEquals(5, heard.size());
		tap(onBox(150, 70));
		// remove(5) takes out the sixth entry and returns it, so heard is back to five entries for
		// the checks that follow.
		assertEquals("click 1003", heard.remove(5));

		// Layer 2 (the marker and the text) stops responding while staying visible, and the point
		// is removed outright; neither tap below is heard.
		view.disableLayerResponse(2);
		view.removeOverlayer(point);
		frame();
		tap(onBox(110, 30));
		tap(screenOfMap(80, 30));
		assertEquals(5, heard.size());
		// The marker, the text and the polygon remain visible.
		assertEquals(3, visibleOverlayers().size());
		view.clearOverlays();
		frame();
		assertTrue(visibleOverlayers().isEmpty());
	}

	@Test
	public void collisionAvoidanceHidesTheEarlierOfTwoOverlappingMarkersAwayFromTheInitialZoom() throws IOException {
		show(floor(0));
		BitmapOverlayer lower = marker(1, 110, 30);
		BitmapOverlayer upper = marker(1, 111, 30);
		view.addOverlayer(lower);
		view.addOverlayer(upper);
		// The fingers move from 100 px apart to 120 px apart, only a small zoom away from the
		// initial one, yet enough for collision avoidance to hide the marker added first.
		twoFingers(350, 240, 450, 240, 340, 240, 460, 240);
		assertEquals(new HashSet<>(Arrays.asList(upper.getId())), visibleOverlayers());
		view.setCollisionEnabled(false);
		frame();
		assertEquals(2, visibleOverlayers().size());
	}

	@Test
	public void aLongPressOnADraggableMarkerThenMovesCarryItToTheFinger() throws IOException {
		show(floor(0));
		BitmapOverlayer marker = marker(1, 110, 30);
		marker.setDraggable(true);
		view.addOverlayer(marker);
		view.setDragListener(new OnOverlayerDragListener() {
			@Override
			public void onOverlayerDragStart(Overlayer overlayer) {
				heard.add("start");
			}

			@Override
			public void onOverlayerDrag(Overlayer overlayer) {
				heard.add("drag");
			}

			@Override
			public void onOverlayerDragEnd(Overlayer overlayer) {
				heard.add("end");
			}
		});
		frame();
		PointF from = onBox(110, 30);
		PointF to = onBox(60, 80);
		press(from);
		// A frame after each move lets the drag update reach the marker.
		for (int step = 1; step <= 2; step++) {
			touch(MotionEvent.ACTION_MOVE, from.x + (to.x - from.x) * step / 2, from.y + (to.y - from.y) * step / 2);
			frame();
		}
		touch(MotionEvent.ACTION_UP, to.x, to.y);
		frame();
		// The long press is heard as well; removing it leaves only the drag callbacks.
		assertTrue(heard.remove("long 1003"));
		assertEquals(Arrays.asList("start", "drag", "drag", "end"), heard);
		// The end point is checked in map units, to within half a unit of where the finger lifted.
		assertEquals(60, marker.getPointF().x, 0.5);
		assertEquals(80, marker.getPointF().y, 0.5);
		// Touch mode 0 after the lift shows that the drag has ended.
		assertEquals(0, view.getTouchMode());
		tap(to);
		assertEquals("click 1003", heard.get(4));
	}

	@Test
	public void theRouteHoldsOneDrawableGroupPerRouteGroupInOrder() throws IOException {
		show(floor(0));
		List<PointF> first = Arrays.asList(new PointF(10, 10), new PointF(60, 10), new PointF(60, 55));
		List<PointF> second = Arrays.asList(new PointF(110, 55), new PointF(110, 95));
		view.setPointGroups(Arrays.asList(first, second));
		frame();
		Object operation = field(renderer, "operationOverlay");
		assertEquals(Arrays.asList(first, second), field(operation, "pointGroups"));
		// One vertex array for each route group, matching the two groups.
		assertEquals(2, ((List<?>) field(operation, "vertexArrayIds")).size());

		// A group of one point has nothing to draw, and the later groups keep their own counts.
		view.setPointGroups(Arrays.asList(Arrays.asList(new PointF(5, 5)), first, second));
		frame();
		assertEquals(Arrays.asList(first, second), field(operation, "pointGroups"));
		assertEquals(2, ((List<?>) field(operation, "vertexArrayIds")).size());
		view.clearPointGroups();
		frame();
		assertEquals(null, field(operation, "pointGroups"));
	}

	@Test
	public void aTapOnAFacilityIconGivesThatFacilityAndFilterAndHighlightKeepTheirOwn() throws Exception {
		// The legend icons for types 7 and 8 are loaded before the floor is shown.
		load(listener -> LegendPhotoLoader.loadLegends(KEY, Map.of(7, "/legend/7.png", 8, "/legend/8.png"), listener));
		List<FacilityBean> facilities = new ArrayList<>();
		view.setFacilityClickListener(facilities::add);
		show(floor(0));
		PointF icon = screenOfMap(100, 20);
		// The icon is drawn above its point, so the tap aims 15 px higher.
		icon.y -= 15;
		tap(icon);
		assertEquals(1, facilities.size());
		assertEquals(5, facilities.get(0).getId());
		assertTrue(picked.isEmpty());

		assertEquals(Arrays.asList(6), facilityIds(view.filterByType(Arrays.asList(8))));
		view.highlightFacilities(Arrays.asList(6));
		frame();
		// Only facility 6 is drawn after the highlight, so the tap at facility 5's icon below
		// finds nothing.
		assertEquals(1, ((List<?>) field(field(renderer, "equipmentOverlay"), "visibleSprites")).size());
		tap(icon);
		assertEquals(1, facilities.size());
	}

	static List<Integer> facilityIds(List<FacilityBean> facilities) {
		List<Integer> ids = new ArrayList<>();
		for (FacilityBean facility : facilities) {
			ids.add(facility.getId());
		}
		return ids;
	}

	/**
	 * The GPU stand-in, also keeping how each x, y, u, v quad's position attribute is read, the
	 * texture each quad drawn as a fan samples on unit 1, and the live texture and buffer names.
	 */
	@Implements(GLES20.class)
	public static class Gpu extends ShadowGLES20 {
		/**
		 * Sizes of attribute pointers with offset 0 and stride 16, that is, the position in a
		 * four-float vertex; 2 means x, y and 3 means x, y, z.
		 */
		static final List<Integer> positionComponents = new ArrayList<>();
		/**
		 * The texture last bound on each unit, kept up to date by glActiveTexture and
		 * glBindTexture.
		 */
		static final Map<Integer, Integer> boundTextures = new HashMap<>();
		/**
		 * For each 4-vertex fan draw, the texture bound on unit 1, or null when none is bound.
		 */
		static final List<Integer> fanTextures = new ArrayList<>();
		static int activeUnit = GLES20.GL_TEXTURE0;
		static final Set<Integer> textures = new HashSet<>();
		static final Set<Integer> buffers = new HashSet<>();

		@Implementation
		protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, int offset) {
			if (offset == 0 && stride == 16) {
				positionComponents.add(size);
			}
		}

		@Implementation
		protected static void glActiveTexture(int unit) {
			activeUnit = unit;
		}

		@Implementation
		protected static void glBindTexture(int target, int texture) {
			boundTextures.put(activeUnit, texture);
		}

		@Implementation
		protected static void glDrawArrays(int mode, int first, int count) {
			if (mode == GLES20.GL_TRIANGLE_FAN && count == 4) {
				// HashMap.get gives null when unit 1 was never bound.
				fanTextures.add(boundTextures.get(GLES20.GL_TEXTURE1));
			}
		}

		@Implementation
		protected static void glGenTextures(int n, int[] names, int offset) {
			Names.make(textures, n, names, offset);
		}

		@Implementation
		protected static void glDeleteTextures(int n, int[] names, int offset) {
			Names.delete(textures, n, names, offset);
		}

		@Implementation
		protected static void glGenBuffers(int n, int[] names, int offset) {
			Names.make(buffers, n, names, offset);
		}

		@Implementation
		protected static void glDeleteBuffers(int n, int[] names, int offset) {
			Names.delete(buffers, n, names, offset);
		}
	}

	/**
	 * The GPU stand-in's vertex arrays. Each name made is live until deleted, and a name deleted
	 * when not live is counted.
	 */
	@Implements(GLES30.class)
	public static class Names {
		static final Set<Integer> arrays = new HashSet<>();
		/**
		 * A single counter shared by textures, buffers and vertex arrays, never reset, so no name
		 * is given out twice in a run.
		 */
		static int next = 1;
		/**
		 * Counts deletes of names that are not live, such as a second delete; tests reset it
		 * before they measure.
		 */
		static int staleDeletes;

		static void make(Set<Integer> live, int n, int[] names, int offset) {
			for (int i = 0; i < n; i++) {
				names[offset + i] = next;
				live.add(next++);
			}
		}

		static void delete(Set<Integer> live, int n, int[] names, int offset) {
			for (int i = 0; i < n; i++) {
				// Name 0 is skipped, as GL ignores it.
				if (names[offset + i] != 0 && !live.remove(names[offset + i])) {
					staleDeletes++;
				}
			}
		}

		@Implementation
		protected static void glGenVertexArrays(int n, int[] names, int offset) {
			make(arrays, n, names, offset);
		}

		@Implementation
		protected static void glDeleteVertexArrays(int n, int[] names, int offset) {
			delete(arrays, n, names, offset);
		}
	}

	/** The GPU stand-in's texture upload, keeping the last view-sized bitmap: the heat map's. */
	@Implements(GLUtils.class)
	public static class Uploads {
		static Bitmap heat;

		@Implementation
		protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
			// Only a bitmap exactly the size of the view is kept; the copy is an immutable
			// ARGB_8888 bitmap.
			if (bitmap.getWidth() == W && bitmap.getHeight() == H) {
				heat = bitmap.copy(Bitmap.Config.ARGB_8888, false);
			}
		}
	}

	/** A floor of one outline, its corner at x0, y0. */
	static byte[] floorAt(float x0, float y0) throws IOException {
		Floor f = new Floor();
		f.out.writeBytes("DTM1");
		f.ints(1).floats(x0, y0, x0 + 200, y0 + 100, 0);
		f.ints(1, 1).points(x0, y0, x0 + 200, y0, x0 + 200, y0 + 100, x0, y0 + 100);
		// Counts of 0 for plans, schemas, label points and facilities.
		f.ints(0, 0, 0, 0);
		return f.bytes.toByteArray();
	}

	static WeightedLatLng heat(float x, float y) {
		WeightedLatLng point = new WeightedLatLng();
		point.setPointF(new PointF(x, y));
		point.setIntensity(1);
		return point;
	}

	/** The heat bitmap's alpha where a map point projects onto the floor. */
	int heatAt(float x, float y) {
		PointF world = renderer.mapToWorld(x, y);
		// Projects with false, unlike screenOf and screenOfMap, to hit the pixel at the floor's
		// own height.
		PointF p = GeometryUtils.transformPoint(world.x, world.y, renderer.getMvpMatrix(), W, H, false);
		// The cast truncates to a pixel index, and getPixel throws if the point falls outside the
		// 800 x 480 bitmap.
		return Color.alpha(Uploads.heat.getPixel((int) p.x, (int) p.y));
	}

	@Test
	@Config(shadows = {Gpu.class, Uploads.class})
	public void heatShowsWhereThePointsProjectAndNowhereElse() throws IOException {
		show(floor(0));
		view.addHeatPoints(Arrays.asList(heat(100, 50), heat(60, 30)));
		frame();
		assertTrue(heatAt(100, 50) > 0);
		assertTrue(heatAt(60, 30) > 0);
		// Points about 62 and 59 map units away from the nearest heat point must stay clear.
		assertEquals(0, heatAt(160, 85));
		assertEquals(0, heatAt(20, 80));
	}

	@Test
	@Config(shadows = {Gpu.class, Uploads.class})
	public void heatOnAFloorAwayFromTheOriginLandsOnItsPointsAndItsQuadIsReadAsXyUvFromUnit1() throws IOException {
		// A floor offset from the origin checks that heat points are shifted by the floor's corner
		// before they are drawn.
		show(floorAt(1000, 500));
		Gpu.positionComponents.clear();
		Gpu.fanTextures.clear();
		view.addHeatPoint(heat(1100, 550));
		frame();
		assertTrue(heatAt(1100, 550) > 0);
		assertEquals(0, heatAt(1030, 520));
		assertFalse(Gpu.positionComponents.isEmpty());
		// The heat quad's positions are read as two floats out of each x, y, u, v vertex, never as
		// three.
		assertFalse(Gpu.positionComponents.contains(3));
		// The heat quad is the frame's only textured one, and the shader samples unit 1.
		int built = field(field(renderer, "heatMapOverlay"), "textureId");
		assertEquals(Arrays.asList(built), Gpu.fanTextures);

		// Panned away from its point, the heat is not drawn any more.
		drag(700, 240, 100, 240);
		// Two 600 px pans to the left leave the heat point off the view.
		drag(700, 240, 100, 240);
		Gpu.fanTextures.clear();
		frame();
		assertFalse(Gpu.fanTextures.contains(built));
	}

	@Test
	@Config(shadows = {Gpu.class, Names.class, Uploads.class})
	public void framesRebuildsAndNewFloorsFreeTheGlObjectsTheyReplaceAndEachOnlyOnce() throws IOException {
		show(floor(0));
		view.setPointGroups(Arrays.asList(Arrays.asList(new PointF(10, 10), new PointF(60, 10), new PointF(60, 55))));
		view.addHeatPoints(Arrays.asList(heat(100, 50), heat(60, 30)));
		frame();
		// Live vertex arrays, buffers and textures after the route and the heat map are first
		// built.
		int[] live = {Names.arrays.size(), Gpu.buffers.size(), Gpu.textures.size()};
		// The route's ticks are made on each frame, and the pan builds the heat map again.
		frame();
		drag(400, 240, 300, 240);
		drag(300, 240, 400, 240);
		// Frames and rebuilds must free what they replace, so the live counts are unchanged.
		assertArrayEquals(live, new int[]{Names.arrays.size(), Gpu.buffers.size(), Gpu.textures.size()});

		Names.staleDeletes = 0;
		show(floorAt(0, 0));
		show(floor(0));
		// Switching floors must never delete a name twice.
		assertEquals(0, Names.staleDeletes);
	}
}
