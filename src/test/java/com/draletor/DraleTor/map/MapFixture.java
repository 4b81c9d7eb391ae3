package com.draletor.DraleTor.map;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.draletor.DraleTor.map.sdk.domain.out.BitmapInformation;
import com.draletor.DraleTor.map.sdk.domain.overlay.BitmapOverlayer;
import com.draletor.DraleTor.map.sdk.util.MapParser;
import com.draletor.DraleTor.net.http.listener.poi.PoiLogoListener;
import com.draletor.DraleTor.net.http.request.LegendPhotoLoader;
import com.draletor.DraleTor.net.http.urls.ApiUrls;
import com.sun.net.httpserver.HttpServer;
import com.draletor.DraleTor.map.sdk.view.MapMainView;
import com.draletor.DraleTor.net.http.domain.back.HttpBackPOIName;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A MapMainView of 400 x 300 px in an Activity, showing a 40 x 30 m floor parsed by MapParser, so
 * one metre is 10 px: map (x, y) is drawn at (10x, 10y). Touches go in as MotionEvents.
 */
final class MapFixture {
	/**
	 * 400 px over 40 m and 300 px over 30 m give 10 px per metre on both axes.
	 */
	static final int W = 400;
	static final int H = 300;

	/**
	 * Colours the drawn map is expected to show for outline, public area, store and selected
	 * store.
	 */
	static final int OUTLINE = 0xFFE8E4DC;
	static final int PUBLIC_AREA = 0xFFD5ECD4;
	static final int STORE = 0xFF8AB4F8;
	static final int SELECTED = 0xFFFFB74D;
	/** The legend icons of facility types 7 and 8, 24 px squares. */
	static final int LIFT = 0xFF5E35B1;
	static final int TOILET = 0xFF00ACC1;

	final MapMainView view;
	private long downTime;

	MapFixture() throws IOException {
		this(floor(true), null);
	}

	/** With legendKey, the facilities are drawn with the icons loadLegendIcons put under it. */
	MapFixture(byte[] floor, String legendKey) throws IOException {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new MapMainView(activity);
		activity.setContentView(view, new ViewGroup.LayoutParams(W, H));
		// Measured and laid out by hand, so the view is exactly W x H before the map is set and
		// first drawn.
		view.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, W, H);
		view.setMapData(MapParser.parseMap(floor, names()), legendKey);
		draw();
	}

	/**
	 * Outline 40 x 30; a public corridor along the bottom (y 22 to 30); stores Cafe (1, x 2-14,
	 * y 2-12), Shoes (2, x 18-30, y 2-12) and Kiosk (3, 1 m² at x 33-34, y 4-5) with their label
	 * points; with facilities, 5 (type 7) at (36, 16) and 6 (type 8) at (10, 18).
	 */
	static byte[] floor(boolean facilities) throws IOException {
		Floor f = new Floor();
		f.out.writeBytes("DTM1");
		// Flags, then the header: the outline's box from 0, 0 to 40, 30, then one more float.
		f.ints(1).floats(0, 0, 40, 30, 0);
		// Two areas, each a type then corners: the outline (1) and the public corridor (3).
		f.ints(2, 1).points(0, 0, 40, 0, 40, 30, 0, 30).ints(3).points(0, 22, 40, 22, 40, 30, 0, 30);
		// Three stores, each an id then corners. Kiosk's 1 m² is 10 x 10 px on screen.
		f.ints(3, 1).points(2, 2, 14, 2, 14, 12, 2, 12).ints(2).points(18, 2, 30, 2, 30, 12, 18, 12)
				.ints(3).points(33, 4, 34, 4, 34, 5, 33, 5);
		// An empty group.
		f.ints(0);
		// Label points, each an id then a position at its store's centre. Cafe's (8, 7) is drawn
		// at (80, 70).
		f.ints(3, 1).floats(8, 7).ints(2).floats(24, 7).ints(3).floats(33.5f, 4.5f);
		if (facilities) {
			// Two facilities, each an id, a type, then a position.
			f.ints(2, 5, 7).floats(36, 16).ints(6, 8).floats(10, 18);
		} else {
			// A zero count keeps the layout intact without facilities.
			f.ints(0);
		}
		return f.bytes.toByteArray();
	}

	/**
	 * Loads the icons of facility types 7 and 8 through LegendPhotoLoader from a server on
	 * 127.0.0.1, under the key "floor", and gives the key.
	 */
	static String loadLegendIcons() throws IOException {
		Map<String, byte[]> icons = new HashMap<>();
		icons.put("/legend/7.png", png(LIFT));
		icons.put("/legend/8.png", png(TOILET));
		// On loopback, with port 0 for a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = icons.get(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		String assetHost = ApiUrls.assetHost;
		// Swapped for the local server and put back afterwards, so later fixtures use the usual
		// host.
		ApiUrls.assetHost = "http://127.0.0.1:" + server.getAddress().getPort();
		boolean[] loaded = {false};
		Map<Integer, String> paths = new HashMap<>();
		paths.put(7, "/legend/7.png");
		paths.put(8, "/legend/8.png");
		LegendPhotoLoader.loadLegends("floor", paths, new PoiLogoListener() {
			@Override
			public void onEmpty() {
			}

			@Override
			public void onComplete() {
				loaded[0] = true;
			}
		});
		// Polls for up to 10 s, idling the main looper so the listener can run. onEmpty does not
		// end the wait, so in that case the loop runs to the timeout.
		for (long end = System.currentTimeMillis() + 10000; !loaded[0] && System.currentTimeMillis() < end; ) {
			idle();
			Thread.yield();
		}
		server.stop(0);
		ApiUrls.assetHost = assetHost;
		return "floor";
	}

	private static byte[] png(int color) {
		Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	static List<HttpBackPOIName> names() {
		List<HttpBackPOIName> names = new ArrayList<>();
		String[] labels = {"Cafe", "Shoes", "Kiosk"};
		for (int i = 0; i < labels.length; i++) {
			HttpBackPOIName name = new HttpBackPOIName();
			// Ids 1 to 3 match the store ids in floor.
			name.setPoiId(i + 1);
			name.setPoiName(labels[i]);
			name.setPoiStypeId("shop");
			names.add(name);
		}
		return names;
	}

	/** A 20 x 20 icon of one colour at map (x, y), with a title unless it is null. */
	static BitmapOverlayer icon(float x, float y, int color, String title) {
		Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		BitmapOverlayer icon = new BitmapOverlayer();
		icon.setPointF(new PointF(x, y));
		icon.setIcon(new BitmapInformation(bitmap));
		icon.setTitle(title);
		icon.setTitleSize(12);
		icon.setTitleColor(Color.BLACK);
		return icon;
	}

	Bitmap draw() {
		Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	int pixel(int x, int y) {
		return draw().getPixel(x, y);
	}

	/** Pixels in the box around (x, y) whose colour is dark, as text is. */
	static int darkPixels(Bitmap bitmap, int x, int y, int half) {
		int n = 0;
		// The box is (2 half + 1) squared pixels, so half 5 gives 121. It must stay inside the
		// bitmap, since getPixel throws outside it.
		for (int i = x - half; i <= x + half; i++) {
			for (int j = y - half; j <= y + half; j++) {
				int c = bitmap.getPixel(i, j);
				// Counts pixels with alpha above 200 and each of red, green and blue below 0x70.
				if ((c >>> 24) > 200 && (c >> 16 & 0xFF) < 0x70 && (c >> 8 & 0xFF) < 0x70 && (c & 0xFF) < 0x70) {
					n++;
				}
			}
		}
		return n;
	}

	void tap(float x, float y) {
		send(MotionEvent.ACTION_DOWN, x, y);
		// Down and up come 50 ms apart. Then the double-tap timeout runs out, so the tap is taken
		// as a single one.
		wait(50);
		send(MotionEvent.ACTION_UP, x, y);
		wait(ViewConfiguration.getDoubleTapTimeout() + 50);
	}

	/** Holds a finger at (x, y) past the long-press time, then moves it to (toX, toY) in steps. */
	void longPressAndMove(float x, float y, float toX, float toY) {
		send(MotionEvent.ACTION_DOWN, x, y);
		// 100 ms past the long-press timeout, so the long press has fired before the first move.
		wait(ViewConfiguration.getLongPressTimeout() + 100);
		moveTo(x, y, toX, toY);
		send(MotionEvent.ACTION_UP, toX, toY);
		idle();
	}

	/** One finger down at (x, y), moved to (toX, toY), held still so it does not fling, lifted. */
	void drag(float x, float y, float toX, float toY) {
		send(MotionEvent.ACTION_DOWN, x, y);
		moveTo(x, y, toX, toY);
		wait(500);
		// After 500 ms at rest, this last move at the same point ends the gesture with no speed.
		send(MotionEvent.ACTION_MOVE, toX, toY);
		send(MotionEvent.ACTION_UP, toX, toY);
		idle();
	}

	/** Two fingers put at from (x0, y0, x1, y1), moved together to the positions in to, lifted. */
	void twoFingers(float[] from, float[] to) {
		send(MotionEvent.ACTION_DOWN, from[0], from[1]);
		// Pointer index 1 goes into the action's index bits. from carries both fingers, so this
		// event has two pointers.
		send(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from);
		for (int step = 1; step <= 10; step++) {
			float[] at = new float[4];
			for (int i = 0; i < 4; i++) {
				// A straight line in ten steps of 20 ms, so step 5 is halfway.
				at[i] = from[i] + (to[i] - from[i]) * step / 10f;
			}
			wait(20);
			send(MotionEvent.ACTION_MOVE, at);
		}
		wait(500);
		send(MotionEvent.ACTION_MOVE, to);
		// The second finger is lifted first, then the first.
		send(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to);
		send(MotionEvent.ACTION_UP, to[0], to[1]);
		idle();
	}

	private void moveTo(float x, float y, float toX, float toY) {
		for (int step = 1; step <= 10; step++) {
			wait(20);
			send(MotionEvent.ACTION_MOVE, x + (toX - x) * step / 10f, y + (toY - y) * step / 10f);
		}
	}

	void send(int action, float... xy) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			// Only DOWN starts a gesture, and every later event reuses its down time.
			downTime = now;
		}
		MotionEvent event = fingers(downTime, now, action, xy);
		view.dispatchTouchEvent(event);
		// Recycled after dispatch, so the view must not keep the event.
		event.recycle();
	}

	/** A touch event with one finger per x, y pair. */
	static MotionEvent fingers(long downTime, long now, int action, float... xy) {
		// One pointer per pair, and an odd last value is ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids run from 0 to n-1 in the order of the pairs.
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// Meta and button state 0, precision 1, device 0, no edge flags, touchscreen source and
		// flags 0.
		return MotionEvent.obtain(downTime, now, action, n, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	static void wait(int millis) {
		// Moves the paused looper's clock on by millis, running whatever falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void idle() {
		// Runs only what is due now, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
