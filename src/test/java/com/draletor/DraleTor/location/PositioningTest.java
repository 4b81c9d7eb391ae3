/*
 * Robolectric tests for the location layer: Bluetooth beacon scanning through the newer and the
 * legacy scanner, Wi-Fi scan results, the orientation and pressure sensors, the screen-state
 * receiver, the TCP request manager and JSON parsing. Each test drives a singleton through the
 * platform's shadows: it feeds it fake scan records, broadcasts or sensor events and checks what
 * reaches its listeners. resetSingletons runs before every test, so no singleton carries listeners
 * or registrations from one test into the next.
 */
package com.draletor.DraleTor.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.draletor.DraleTor.location.bean.IBeaconData;
import com.draletor.DraleTor.location.bean.LocationPreareReturnData;
import com.draletor.DraleTor.location.bean.SensorData;
import com.draletor.DraleTor.location.bean.WlanData;
import com.draletor.DraleTor.location.positioning.AltitudeSensor;
import com.draletor.DraleTor.location.positioning.JsonUtils;
import com.draletor.DraleTor.location.positioning.OrientationSensor;
import com.draletor.DraleTor.location.positioning.ScreenStateReceiver;
import com.draletor.DraleTor.location.positioning.SignalComparators;
import com.draletor.DraleTor.location.scan.LegacyScanner;
import com.draletor.DraleTor.location.scan.LollipopScanner;
import com.draletor.DraleTor.location.scan.ScannerManager;
import com.draletor.DraleTor.location.scan.WlanScanner;
import com.draletor.DraleTor.net.socket.SocketRequestManager;
import com.draletor.DraleTor.net.socket.SocketResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PositioningTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Each listed class keeps its singleton in a static field named "instance". Clearing it makes
	 * the next getInstance build a fresh object bound to this test's context and shadows.
	 */
	@Before
	public void resetSingletons() {
		for (Class<?> c : Arrays.asList(ScannerManager.class, LollipopScanner.class, LegacyScanner.class,
				WlanScanner.class, OrientationSensor.class, AltitudeSensor.class, ScreenStateReceiver.class,
				SocketRequestManager.class)) {
			ReflectionHelpers.setStaticField(c, "instance", null);
		}
		// Any AsyncTask work then runs at once on the calling thread, so its result is ready when
		// the call returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Flags AD, then the iBeacon frame: prefix, UUID, major 258, minor 43981, txPower -59. */
	private static byte[] iBeacon(int majorLow) {
		byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
		byte[] uuid = {(byte) 0xe2, (byte) 0xc5, 0x6d, (byte) 0xb5, (byte) 0xdf, (byte) 0xfb, 0x48, (byte) 0xd2,
				(byte) 0xb0, 0x60, (byte) 0xd0, (byte) 0xf5, (byte) 0xa7, 0x10, (byte) 0x96, (byte) 0xe0};
		byte[] tail = {0x01, (byte) majorLow, (byte) 0xAB, (byte) 0xCD, (byte) 0xC5};
		// The record is head, then the 16-byte UUID, then tail, 30 bytes in all. Only the tail's
		// second byte varies, so the tests expect major 258 for iBeacon(2) and 259 for iBeacon(3).
		byte[] all = new byte[head.length + uuid.length + tail.length];
		System.arraycopy(head, 0, all, 0, head.length);
		System.arraycopy(uuid, 0, all, head.length, uuid.length);
		System.arraycopy(tail, 0, all, head.length + uuid.length, tail.length);
		return all;
	}

	@Test
	public void beaconScanGivesEachIBeaconAndSkipsShortRecords() {
		BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		List<IBeaconData> got = new ArrayList<>();
		ScannerManager manager = ScannerManager.getInstance(context);
		manager.setListener(got::add);
		manager.start();
		manager.startScan();
		// The manager registered exactly one callback with the shadow scanner; results are fed
		// into it by hand.
		ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
		BluetoothDevice one = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
		BluetoothDevice two = adapter.getRemoteDevice("AA:BB:CC:DD:EE:02");
		callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(one, ScanRecord.parseFromBytes(iBeacon(2)), -60, 0L));
		callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(two, ScanRecord.parseFromBytes(iBeacon(3)), -75, 0L));
		// The same frame cut to 29 of its 30 bytes, so it ends one byte early and must not reach
		// the listener.
		callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
				new ScanResult(two, ScanRecord.parseFromBytes(Arrays.copyOf(iBeacon(3), 29)), -70, 0L));

		// Two, not three: the listener gets one entry per full record, in arrival order, and the
		// short record is dropped.
		assertEquals(2, got.size());
		IBeaconData first = got.get(0);
		assertEquals("e2c56db5-dffb-48d2-b060-d0f5a71096e0", first.getUuid());
		assertEquals(258, first.getMajor());
		assertEquals(43981, first.getMinor());
		assertEquals(-59, first.getTxPower());
		assertEquals(-60, first.getRssi());
		assertEquals("AA:BB:CC:DD:EE:01", first.getMac());
		assertEquals(259, got.get(1).getMajor());
		assertEquals("AA:BB:CC:DD:EE:02", got.get(1).getMac());
		// After the reversal the list holds -75 then -60. The sort must move -60 to the front,
		// which shows that the comparator puts the strongest signal first.
		Collections.reverse(got);
		got.sort(new SignalComparators.BeaconRssiComparator());
		assertEquals(-60, got.get(0).getRssi());
		manager.stopScan();
		// stopScan takes the callback off the scanner again.
		assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
	}

	/** A Bluetooth LE scanner that refuses to start, as it does without the permission. */
	@Implements(BluetoothLeScanner.class)
	public static class RefusingScanner extends ShadowBluetoothLeScanner {
		/**
		 * Static so the test can read the count from outside the shadow instance; the test sets it
		 * to zero before use.
		 */
		static int starts;

		@Implementation
		protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
			starts++;
			throw new SecurityException("no permission");
		}
	}

	@Test
	@Config(shadows = RefusingScanner.class)
	public void aBeaconScanThatFailedToStartIsTriedAgain() {
		BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		RefusingScanner.starts = 0;
		ScannerManager manager = ScannerManager.getInstance(context);
		manager.start();
		manager.startScan();
		manager.startScan();
		// Both calls reached the scanner, so a failed start does not leave the manager believing
		// it is already scanning.
		assertEquals(2, RefusingScanner.starts);
	}

	@Test
	public void legacyScannerParsesItsOwnCallback() {
		BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		List<IBeaconData> got = new ArrayList<>();
		LegacyScanner scanner = LegacyScanner.getInstance(context, got::add);
		scanner.startScan();
		// The legacy path registers the adapter's single LE scan callback. That callback gets the
		// raw record bytes directly instead of a parsed ScanRecord.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice("AA:BB:CC:DD:EE:03"), -50, iBeacon(2));
		assertEquals(1, got.size());
		assertEquals(43981, got.get(0).getMinor());
		assertEquals("AA:BB:CC:DD:EE:03", got.get(0).getMac());
	}

	@Test
	public void wlanScanGivesTheAccessPointsStrongestFirst() throws Exception {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("a", "00:11:22:33:44:55", "", -80, 2412),
				ShadowScanResult.newInstance("b", "00:11:22:33:44:66", "", -40, 2412)));
		List<WlanData> got = new ArrayList<>();
		WlanScanner scanner = WlanScanner.getInstance(context);
		scanner.init();
		// The listener replaces the list's contents, so only the latest batch is kept.
		scanner.setListener(data -> { got.clear(); got.addAll(data); });
		scanner.startScan();
		// The broadcast is delivered only when the main looper is idled on the next line.
		context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		scanner.stopScan();

		assertEquals(2, got.size());
		// The results arrive weakest first (-80, -40); the sort puts -40 first.
		got.sort(new SignalComparators.WlanRssiComparator());
		assertEquals("00:11:22:33:44:66", got.get(0).mac);
		assertEquals(-40, got.get(0).rssi);
		assertEquals(-80, got.get(1).getRssi());
	}

	@Test
	public void orientationReachesAllThreeListeners() {
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = shadowOf(sm);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadow.addSensor(acc);
		shadow.addSensor(mag);
		float[] raw = new float[3];
		float[] pitchRoll = new float[2];
		AtomicReference<SensorData> data = new AtomicReference<>();
		OrientationSensor sensor = OrientationSensor.getInstance(context);
		sensor.setRawListener((x, y, z) -> { raw[0] = x; raw[1] = y; raw[2] = z; });
		sensor.setAngleListener((p, r) -> { pitchRoll[0] = p; pitchRoll[1] = r; });
		sensor.setDataListener(data::set);
		sensor.start();
		assertTrue(shadow.hasListener(sensor, acc));

		// Gravity straight along z with this magnetic field gives the values asserted below: raw
		// values unchanged, X -90, Y 0, pitch and roll 0.
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] {0f, 0f, 9.81f}).build(), acc);
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mag).setValues(new float[] {22f, 0f, -42f}).build(), mag);

		assertArrayEquals(new float[] {0f, 0f, 9.81f}, raw, 0f);
		assertEquals(-90.0, data.get().getX(), 0.01);
		assertEquals(0.0, data.get().getY(), 0.01);
		assertArrayEquals(new float[] {0f, 0f}, pitchRoll, 0.01f);
		sensor.stop();
		// stop() must unregister the sensor listener.
		assertTrue(!shadow.hasListener(sensor, acc));
	}

	@Test
	public void altitudeFromAPressureEvent() {
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor pressure = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
		shadowOf(sm).addSensor(pressure);
		float[] altitude = {Float.NaN};
		AltitudeSensor sensor = AltitudeSensor.getInstance(context);
		sensor.setListener(a -> altitude[0] = a);
		sensor.start();
		assertTrue(shadowOf(sm).hasListener(sensor, pressure));
		// A device in German writes decimals with a comma.
		Locale language = Locale.getDefault();
		// With the German locale as default, numbers format with a decimal comma; the expected
		// 111.04 shows the altitude does not depend on that. The finally block restores the locale
		// so later tests are unaffected.
		Locale.setDefault(Locale.GERMANY);
		try {
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(pressure).setValues(new float[] {1000f}).build(), pressure);
		} finally {
			Locale.setDefault(language);
		}
		assertEquals(111.04f, altitude[0], 0.001f);
	}

	@Test
	public void screenOffAndOnAreReported() {
		List<Integer> states = new ArrayList<>();
		ScreenStateReceiver receiver = ScreenStateReceiver.getInstance(context);
		receiver.setListener(states::add);
		receiver.start();
		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		receiver.stop();
		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		// Off is reported as 2 and on as 1. The broadcast sent after stop() adds nothing.
		assertEquals(Arrays.asList(2, 1), states);
	}

	/**
	 * Polls for at most 250 rounds of 20 ms, 5 s in all, idling the main looper so replies posted
	 * there are delivered. It returns null on timeout, and the caller's getType then fails the
	 * test.
	 */
	private static SocketResponse await(AtomicReference<SocketResponse> ref) throws InterruptedException {
		for (int i = 0; i < 250 && ref.get() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ref.get();
	}

	@Test
	public void tcpRequestGivesTheReplyOrAnError() throws Exception {
		// Port 0 picks a free port on loopback; the backlog is 1 because only one connection is
		// made.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Thread peer = new Thread(() -> {
			try (Socket s = server.accept()) {
				InputStream in = s.getInputStream();
				byte[] request = new byte[4];
				// read may return fewer bytes than asked for, so the peer loops until all four
				// have arrived.
				for (int n = 0; n < 4; ) n += in.read(request, n, 4 - n);
				OutputStream out = s.getOutputStream();
				// The peer sends the bytes back reversed, so a reply of {4, 3, 2, 1} proves the
				// response carries what the peer wrote and not the request itself.
				out.write(new byte[] {request[3], request[2], request[1], request[0]});
			} catch (Exception ignored) {
			}
		});
		peer.start();
		SocketRequestManager manager = SocketRequestManager.getInstance();
		AtomicReference<SocketResponse> ok = new AtomicReference<>();
		manager.sendRequest("127.0.0.1", server.getLocalPort(), new byte[] {1, 2, 3, 4}, ok::set);
		SocketResponse reply = await(ok);
		assertEquals(1, reply.getType());
		assertArrayEquals(new byte[] {4, 3, 2, 1}, reply.getData());
		int closedPort = server.getLocalPort();
		// Closing the server leaves its port refusing connections, which the last request below
		// relies on.
		server.close();

		// A port out of range is an error as well, and the requests after it are still sent.
		for (int i = 0; i < 3; i++) {
			AtomicReference<SocketResponse> outOfRange = new AtomicReference<>();
			// 70000 is above the largest TCP port, 65535.
			manager.sendRequest("127.0.0.1", 70000, new byte[] {1}, outOfRange::set);
			assertEquals(4, await(outOfRange).getType());
		}
		AtomicReference<SocketResponse> refused = new AtomicReference<>();
		manager.sendRequest("127.0.0.1", closedPort, new byte[] {1}, refused::set);
		// A refused connection is reported as type 2, a different type from the out-of-range
		// port's 4.
		assertEquals(2, await(refused).getType());
	}

	@Test
	public void jsonRepliesAreReadAndMalformedOnesGiveNull() {
		LocationPreareReturnData data = JsonUtils.fromJson("{\"code\":200,\"buildingId\":\"B7\",\"timerInterval\":500,"
				+ "\"beaconSum\":6,\"wlanSum\":4,\"measureTime\":3,\"locUserId\":\"u1\"}", LocationPreareReturnData.class);
		assertEquals("B7", data.getBuildingId());
		assertEquals(500, data.getTimerInterval());
		assertEquals(6, data.getBeaconSum());
		assertEquals("u1", data.getLocUserId());
		// Truncated JSON gives null instead of an exception.
		assertNull(JsonUtils.fromJson("{\"code\":", LocationPreareReturnData.class));
	}
}
