/*
 * Checks NetRequestManager's ten requests, with each listener recorded through a Heard proxy. The
 * requests go to three kinds of endpoint: the SignInStandIn server, a local HttpServer started by
 * serve, or a closed port. Replies are delivered on the main looper, so await idles that looper
 * until the listener has been called. The reply helper feeds JSON straight into each Callback to
 * check how beans are parsed, with no network involved. Further tests cover the signing
 * certificate's SHA1 and the legend and POI logo caches. Tests change the static ApiUrls hosts,
 * and @After puts them back. @Before installs the certificate that the token request and the SHA1
 * helpers read.
 */
package com.draletor.DraleTor.net.http.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Looper;

import com.draletor.DraleTor.map.sdk.common.SignatureHelper;
import com.draletor.DraleTor.map.sdk.util.SignatureUtil;
import com.draletor.DraleTor.map.sdk.domain.GraphStore;
import com.draletor.DraleTor.map.sdk.domain.overlayData.GraphStoreLayer;
import com.draletor.DraleTor.net.http.convert.LegendIconCache;
import com.draletor.DraleTor.net.http.domain.back.HttpBackPOIName;
import com.draletor.DraleTor.net.http.domain.net.NetAccreditCityBean;
import com.draletor.DraleTor.net.http.domain.net.NetBuildingDetailBean;
import com.draletor.DraleTor.net.http.domain.net.NetBuildingDetailFloorBean;
import com.draletor.DraleTor.net.http.domain.net.NetCityBuildingBean;
import com.draletor.DraleTor.net.http.domain.net.NetPoiDetailBean;
import com.draletor.DraleTor.net.http.domain.net.NetPoiPointBean;
import com.draletor.DraleTor.net.http.domain.net.NetShareInfo;
import com.draletor.DraleTor.net.http.domain.net.NetShareLocation;
import com.draletor.DraleTor.net.http.listener.forout.NetAccreditCityListener;
import com.draletor.DraleTor.net.http.listener.forout.NetBuildingDetailListener;
import com.draletor.DraleTor.net.http.listener.forout.NetCityBuildingListener;
import com.draletor.DraleTor.net.http.listener.forout.NetIdPointListener;
import com.draletor.DraleTor.net.http.listener.forout.NetPathSearchListener;
import com.draletor.DraleTor.net.http.listener.forout.NetPoiDetailListener;
import com.draletor.DraleTor.net.http.listener.forout.NetPoiSearchListener;
import com.draletor.DraleTor.net.http.listener.forout.NetShareInfoListener;
import com.draletor.DraleTor.net.http.listener.forout.NetShareLocationListener;
import com.draletor.DraleTor.net.http.listener.poi.PoiLogoListener;
import com.draletor.DraleTor.net.http.okutil.callback.Callback;
import com.draletor.DraleTor.net.http.signin.SignInStandIn;
import com.draletor.DraleTor.net.http.urls.ApiUrls;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Robolectric supplies the application context, the shadow package manager and the main looper
 * that these tests depend on.
 */
@RunWith(RobolectricTestRunner.class)
public class NetRequestTest {

	/** keytool -printcert's SHA1 line for src/test/resources/signing-cert.der. */
	private static final String CERT_SHA1 = "7F:5C:02:B7:84:6A:87:63:46:9C:AB:F2:FF:49:99:5C:A6:5E:29:77";

	/**
	 * Its package name is part of the expected token request.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Synchronized because the server's handler adds to this list on its own pool threads while
	 * the test thread reads and clears it.
	 */
	private final List<String> seen = Collections.synchronizedList(new ArrayList<>());
	private HttpServer server;
	private SignInStandIn standIn;

	/** The ten requests, by the path each is sent to. */
	private static final Map<String, BiConsumer<NetRequestManager, Heard>> JOBS = new LinkedHashMap<>();

	static {
		// A LinkedHashMap keeps the jobs in insertion order. Each key is the path that the job's
		// first request must start with.
		JOBS.put(ApiUrls.ACCREDIT_CITY_LIST, (m, h) -> m.getAccreditCityList(h.as(NetAccreditCityListener.class)));
		JOBS.put(ApiUrls.CITY_BUILDING_LIST, (m, h) -> m.getCityBuildingList(310100, 2, h.as(NetCityBuildingListener.class)));
		JOBS.put(ApiUrls.BUILDING_DETAIL, (m, h) -> m.getBuildingDetail("B1", h.as(NetBuildingDetailListener.class)));
		JOBS.put(ApiUrls.POI_DETAIL, (m, h) -> m.getPoiDetail("P7", "B1", 3, h.as(NetPoiDetailListener.class)));
		JOBS.put(ApiUrls.POI_SEARCH, (m, h) -> m.searchPoi("B1", "cafe", h.as(NetPoiSearchListener.class)));
		JOBS.put(ApiUrls.ID_POINT_CATEGORY, (m, h) -> m.findPointByCategory("B1", "toilet", 3, h.as(NetIdPointListener.class)));
		JOBS.put(ApiUrls.ID_POINT_FLOOR, (m, h) -> m.findPointByCategoryFloor("B1", 3, h.as(NetIdPointListener.class)));
		JOBS.put(ApiUrls.PATH_SEARCH, (m, h) -> m.findPath("P1", "P2", 3, new PointF(1, 2), "walk", 4, new PointF(5, 6),
				h.as(NetPathSearchListener.class)));
		JOBS.put(ApiUrls.SHARE_INFO, (m, h) -> m.findShareQR(3, 1.5f, 2.5f, "wechat", h.as(NetShareInfoListener.class)));
		JOBS.put(ApiUrls.SHARE_LOCATION, (m, h) -> m.resolveShareQR("u2", h.as(NetShareLocationListener.class)));
	}

	/** Records what a listener of any of the request interfaces hears. */
	static final class Heard implements InvocationHandler {
		/**
		 * success holds the first argument of the last call other than onFail, and fail holds
		 * onFail's message. calls counts every listener call, so tests can require exactly one.
		 */
		Object success;
		String fail;
		int calls;

		<T> T as(Class<T> type) {
			// The proxy implements only the given listener interface and sends every call to
			// invoke, so one class can stand for any listener type.
			return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this));
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {
			// equals, hashCode and toString are answered here and not counted: equals compares
			// identity, hashCode returns 0 and toString returns "Heard".
			if (method.getDeclaringClass() == Object.class) {
				return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "Heard";
			}
			calls++;
			// Only a method named onFail counts as a failure. Any other listener method counts as
			// a success, and its first argument is taken as the result.
			if (method.getName().equals("onFail")) {
				fail = (String) args[0];
			} else {
				success = args[0];
			}
			return null;
		}
	}

	@Before
	public void signTheApp() throws IOException {
		// Robolectric's mutable package info for this app. Giving it the certificate from the test
		// resources is what makes SHA1 lookups return CERT_SHA1.
		PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
		try (InputStream cert = getClass().getResourceAsStream("/signing-cert.der")) {
			info.signatures = new Signature[] {new Signature(cert.readAllBytes())};
		}
	}

	@After
	public void stopServers() {
		if (server != null) server.stop(0);
		if (standIn != null) standIn.stop();
		// Restores the default hosts so a later test never points at a server that has been
		// stopped.
		ApiUrls.baseUrl = "http://api.example";
		ApiUrls.assetHost = "http://poi-assets.example";
	}

	/** A test's own server on 127.0.0.1: answers each path with reply(path), and records each request. */
	private String serve(Function<String, byte[]> reply) throws IOException {
		// Port 0 lets the system pick a free port on the loopback address.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A cached pool lets a reply that is held back, such as the 300 ms delay below, run
		// alongside other requests without blocking them.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			// Records the full URI, query included, before replying, so tests can compare whole
			// requests.
			seen.add(exchange.getRequestURI().toString());
			byte[] body = reply.apply(exchange.getRequestURI().getPath());
			// A null body gives a 404 with length −1, meaning no body. Otherwise the reply is a
			// 200 with the exact byte length.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body == null ? new byte[0] : body);
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * app1 and key1 appear again in the expected token query, and the user id is set to u1.
	 */
	private NetRequestManager manager() {
		NetRequestManager manager = new NetRequestManager(context, "app1", "key1");
		manager.setUserId("u1");
		return manager;
	}

	/** Runs the main looper, where replies are delivered, until the listener has heard something. */
	static void await(Heard heard) {
		await(() -> heard.calls > 0);
	}

	static void await(BooleanSupplier done) {
		// A 10 s deadline. Each pass runs the main looper's pending tasks and then sleeps 5 ms so
		// network threads can post their replies.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One last idle runs anything posted as the loop ended. If the deadline passed, the
		// caller's assertions fail.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachRequestReachesTheSignInStandInAndIsRefusedAfterOneTokenRequest() throws IOException {
		standIn = SignInStandIn.start(0);
		ApiUrls.baseUrl = standIn.url();
		for (Map.Entry<String, BiConsumer<NetRequestManager, Heard>> job : JOBS.entrySet()) {
			// Only requests made after this index belong to the current job.
			int before = standIn.requests().size();
			Heard heard = new Heard();
			job.getValue().accept(manager(), heard);
			await(heard);
			List<String> sent = standIn.requests().subList(before, standIn.requests().size());
			assertEquals(job.getKey(), "token失效", heard.fail);
			assertEquals(job.getKey(), 1, heard.calls);
			// One request, one token request, then the request again with maxRetries retries.
			assertEquals(job.getKey() + " " + sent, 2 + ApiUrls.maxRetries + 1, sent.size());
			// The token request is compared after URL decoding, with its query parameters in a
			// fixed order: appId, appKey, packageName, sha1, version.
			assertEquals(ApiUrls.TOKEN + "?appId=app1&appKey=key1&packageName=" + context.getPackageName() + "&sha1="
					+ CERT_SHA1 + "&version=1.0.0", URLDecoder.decode(sent.get(1), StandardCharsets.UTF_8));
			// The retried requests must match the first request exactly, including its query.
			assertTrue(sent.get(0), sent.get(0).startsWith(job.getKey() + "?"));
			for (String again : sent.subList(2, sent.size())) {
				assertEquals(sent.get(0), again);
			}
		}
	}

	@Test
	public void aFailureCodeIsRetriedUpToMaxRetriesWithTheSameRequestThenReported() throws IOException {
		// Every path answers code 170000. The manager reports this as a failure message and
		// retries without asking for a token.
		ApiUrls.baseUrl = serve(path -> "{\"code\":170000}".getBytes(StandardCharsets.UTF_8));
		for (Map.Entry<String, BiConsumer<NetRequestManager, Heard>> job : JOBS.entrySet()) {
			seen.clear();
			Heard heard = new Heard();
			job.getValue().accept(manager(), heard);
			await(heard);
			assertEquals(job.getKey(), "传入的参数为空", heard.fail);
			// The first request plus maxRetries retries. No token request appears in between.
			assertEquals(job.getKey() + " " + seen, ApiUrls.maxRetries + 1, seen.size());
			// The token parameter is empty because no sign-in has happened.
			assertTrue(seen.get(0), seen.get(0).startsWith(job.getKey() + "?token&version=1.0.0"));
			for (String again : seen) {
				assertEquals(seen.get(0), again);
			}
		}
	}

	@Test
	public void aNetworkErrorIsReportedAtOnce() throws IOException {
		// Binding and then closing a ServerSocket leaves a free port that refuses connections.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			ApiUrls.baseUrl = "http://127.0.0.1:" + closed.getLocalPort();
		}
		for (Map.Entry<String, BiConsumer<NetRequestManager, Heard>> job : JOBS.entrySet()) {
			Heard heard = new Heard();
			job.getValue().accept(manager(), heard);
			await(heard);
			assertEquals(job.getKey(), "网络连接失败", heard.fail);
			// A connection failure is reported once, with no retries.
			assertEquals(1, heard.calls);
		}
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private static void reply(Callback callback, String json) throws Exception {
		Response response = new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
				.protocol(Protocol.HTTP_1_1).code(200).message("OK")
				.body(ResponseBody.create(json, MediaType.get("application/json"))).build();
		callback.onResponse(callback.parseNetworkResponse(response, 0), 0);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void citiesBuildingsAndBuildingDetailRepliesReachTheListenersAsBeans() throws Exception {
		Heard cities = new Heard();
		reply(new AccreditCityListCallback(null, cities.as(NetAccreditCityListener.class), false, 0, null, null),
				"{\"code\":1,\"data\":[{\"regionId\":310100,\"regionName\":\"上海\",\"nameStr\":\"shanghai\",\"longi\":121.47,\"lati\":31.23}]}");
		// regionId, regionName, nameStr, longi and lati map to city id, name, pinyin, longitude
		// and latitude.
		NetAccreditCityBean city = ((List<NetAccreditCityBean>) cities.success).get(0);
		assertEquals(310100, city.getCityId());
		assertEquals("上海", city.getCityName());
		assertEquals("shanghai", city.getCityPinYin());
		assertEquals(121.47, city.getLongitude(), 0);
		assertEquals(31.23, city.getLatitude(), 0);

		Heard buildings = new Heard();
		// The building list sits under data.buildInfolist, not directly under data.
		reply(new CityBuildingListCallback(null, buildings.as(NetCityBuildingListener.class), false, 310100, 1, 0, null, null, null),
				"{\"code\":1,\"data\":{\"buildInfolist\":[{\"buildId\":\"B1\",\"buildNameCn\":\"Mall\",\"logo\":\"/b1.png\",\"longi\":1.5,\"lati\":2.5}]}}");
		NetCityBuildingBean building = ((List<NetCityBuildingBean>) buildings.success).get(0);
		assertEquals("B1", building.getBuildingId());
		assertEquals("Mall", building.getBuildingName());
		assertEquals("/b1.png", building.getLogo());
		assertEquals(2.5, building.getLatitude(), 0);

		Heard detail = new Heard();
		reply(new BuildingDetailCallback(null, detail.as(NetBuildingDetailListener.class), false, "B1", 0, null, null),
				"{\"code\":1,\"data\":{\"buildId\":\"B1\",\"buildNameCn\":\"Mall\",\"floorCnt\":3,\"defaultFloor\":11,"
						+ "\"buildAddr\":\"1 Road\",\"pName\":\"P\",\"cName\":\"C\",\"aName\":\"A\","
						+ "\"overgroundFloor\":[{\"floorId\":11,\"overgroundFloorNum\":1,\"overgroundFloorName\":\"F1\"},"
						+ "{\"floorId\":12,\"overgroundFloorNum\":2,\"overgroundFloorName\":\"F2\"}],"
						+ "\"undergroundFloor\":[{\"floorId\":9,\"undergroundFloorNum\":-1,\"undergroundFloorName\":\"B1F\"}]}}");
		NetBuildingDetailBean info = (NetBuildingDetailBean) detail.success;
		assertEquals("Mall", info.getBuildingName());
		assertEquals(3, info.getFloorCount());
		assertEquals(11, info.getDefaultFloor());
		// Address, province, city and county come from buildAddr, pName, cName and aName.
		assertEquals("1 Road P C A", info.getBuildingAddress() + " " + info.getBuildingProvince() + " "
				+ info.getBuildingCity() + " " + info.getBuildingCounty());
		// Floors above and below ground are parsed into separate lists, and each keeps its own
		// floor id, number and name.
		assertEquals(2, info.getOvergroundList().size());
		assertEquals("F2", info.getOvergroundList().get(1).getFloorName());
		NetBuildingDetailFloorBean under = info.getUndergroundList().get(0);
		assertEquals(9, under.getFloorId());
		assertEquals(-1, under.getFloorNum());
		assertEquals("B1F", under.getFloorName());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void poiDetailSearchAndFacilityPointRepliesReachTheListenersAsBeans() throws Exception {
		Heard detail = new Heard();
		reply(new PoiDetailCallback(null, detail.as(NetPoiDetailListener.class), false, "P7", "B1", 3, 0, null, null),
				"{\"code\":1,\"data\":{\"poiName\":\"Cafe\",\"tel\":\"123\",\"photoPath\":\"/p7.png\",\"addr\":\"L1\","
						+ "\"intro\":\"coffee\",\"remark\":\"r\",\"poiBigtype\":\"food\",\"poiSmalltype\":\"drinks\"}}");
		NetPoiDetailBean poi = (NetPoiDetailBean) detail.success;
		assertEquals("Cafe 123 /p7.png L1 coffee r food drinks", poi.getPoiName() + " " + poi.getPoiTel() + " "
				+ poi.getPoiLogoUrl() + " " + poi.getPoiAddress() + " " + poi.getPoiIntro() + " " + poi.getPoiRemark()
				+ " " + poi.getPoiBigType() + " " + poi.getPoiSmallType());

		// The same reply is fed to the search, category and floor callbacks, and all three must
		// parse it into the same point.
		String points = "{\"code\":1,\"data\":[{\"poiId\":\"P7\",\"poiName\":\"Cafe\",\"floorId\":11,\"x\":3.5,\"y\":4.5}]}";
		Heard search = new Heard();
		reply(new PoiSearchCallback(null, search.as(NetPoiSearchListener.class), false, "B1", "cafe", 0, null, null), points);
		Heard category = new Heard();
		reply(new IdPointCallback(null, category.as(NetIdPointListener.class), false, "u1", null, 11, 0, "B1", "cafe"), points);
		Heard floor = new Heard();
		reply(new IdPointByFloorCallback(null, floor.as(NetIdPointListener.class), false, "B1", 11, 0, "u1", null), points);
		for (Heard heard : new Heard[] {search, category, floor}) {
			NetPoiPointBean point = ((List<NetPoiPointBean>) heard.success).get(0);
			assertEquals("P7 Cafe 11 3.5 4.5", point.getPoiId() + " " + point.getPoiName() + " " + point.getFloorId()
					+ " " + point.getX() + " " + point.getY());
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void pathAndShareRepliesReachTheListenersAsBeans() throws Exception {
		Heard path = new Heard();
		// Floor 11's points are grouped by their group field and keep their order within each
		// group. Group 2 gives (0,0), (1,0), (2,0), and group 1 gives (5,5). Floor 12 is kept as
		// an empty list.
		reply(new PathSearchCallback(null, path.as(NetPathSearchListener.class), false, "P1", "P2", 11, null, "walk", 12,
				null, 0, "u1", null), "{\"code\":1,\"data\":{\"path\":{\"11\":[{\"x\":0,\"y\":0,\"group\":2},"
				+ "{\"x\":1,\"y\":0,\"group\":2},{\"x\":5,\"y\":5,\"group\":1},{\"x\":2,\"y\":0,\"group\":2}],\"12\":[]}}}");
		Map<String, List<List<PointF>>> lines = (Map<String, List<List<PointF>>>) path.success;
		assertEquals(2, lines.size());
		assertEquals(Collections.emptyList(), lines.get("12"));
		assertEquals(List.of(List.of(new PointF(0, 0), new PointF(1, 0), new PointF(2, 0)), List.of(new PointF(5, 5))),
				lines.get("11"));

		Heard share = new Heard();
		reply(new ShareInfoCallback(null, share.as(NetShareInfoListener.class), false, "u1", null, 11, 1.5f, 2.5f, "wechat",
				0, "app1", "key1"), "{\"code\":1,\"data\":{\"timestamp\":1700000000000,\"desc\":\"Here\",\"title\":\"Me\","
				+ "\"imgUrl\":\"/qr.png\",\"link\":\"http://s.example/1\"}}");
		// The timestamp, desc, title, imgUrl and link fields all reach the bean.
		NetShareInfo info = (NetShareInfo) share.success;
		assertEquals("1700000000000 Here Me /qr.png http://s.example/1", info.getTimestamp() + " " + info.getDesc() + " "
				+ info.getTitle() + " " + info.getImageUrl() + " " + info.getLink());

		Heard located = new Heard();
		reply(new ShareLocationCallback(null, located.as(NetShareLocationListener.class), false, "u2", 0, "app1", "key1"),
				"{\"code\":1,\"data\":[{\"userid\":\"u2\",\"buildId\":\"B1\",\"floorId\":11,\"x\":1.5,\"y\":2.5}]}");
		NetShareLocation where = ((List<NetShareLocation>) located.success).get(0);
		assertEquals("u2 B1 11 1.5 2.5", where.getUserId() + " " + where.getBuildingId() + " " + where.getFloorId()
				+ " " + where.getX() + " " + where.getY());
	}

	@Test
	public void signatureHelperAndSignatureUtilGiveTheSigningCertificatesSha1() {
		// Both helpers must produce the same fingerprint from the signature installed in @Before.
		assertEquals(CERT_SHA1, SignatureHelper.getSignatureSha1(context));
		assertEquals(CERT_SHA1, SignatureUtil.getAppSignatureSha1(context));
	}

	/**
	 * A 4 × 4 bitmap encoded as PNG gives the loaders a real image body to decode.
	 */
	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Counts a logo listener's calls. */
	static class Logos implements PoiLogoListener {
		int empty;
		int complete;

		@Override
		public void onEmpty() {
			empty++;
		}

		@Override
		public void onComplete() {
			complete++;
		}
	}

	@Test
	public void legendIconsLoadedFrom127001AreCachedUnderBothNames() throws IOException {
		byte[] icon = png();
		// Only /legend/1.png is served, so /legend/gone.png gets a 404.
		ApiUrls.assetHost = serve(path -> path.equals("/legend/1.png") ? icon : null);
		Logos logos = new Logos();
		// Two legends are requested. The one that loads is cached under both LegendPhotoLoader and
		// LegendIconCache, and the one that fails is not cached.
		LegendPhotoLoader.loadLegends("map1", Map.of(1, "/legend/1.png", 2, "/legend/gone.png"), logos);
		await(() -> logos.complete > 0);
		assertEquals(1, logos.complete);
		assertNotNull(LegendPhotoLoader.getCachedBitmap("map1", 1));
		assertNotNull(LegendIconCache.getCachedBitmap("map1", 1));
		assertNull(LegendIconCache.getCachedBitmap("map1", 2));
		// Each legend path is requested once.
		assertEquals(2, seen.size());
	}

	private static HttpBackPOIName poi(int poiId, String logoUrl) {
		HttpBackPOIName name = new HttpBackPOIName();
		name.setPoiId(poiId);
		name.setLogoUrl(logoUrl);
		return name;
	}

	private static GraphStore store(int id) {
		GraphStore store = new GraphStore();
		store.setId(id);
		return store;
	}

	@Test
	public void poiLogosLoadedFrom127001FillTheCacheAndEvictEmptiesIt() throws IOException {
		byte[] logo = png();
		ApiUrls.assetHost = serve(path -> path.startsWith("/logo/") ? logo : null);
		Logos logos = new Logos();
		// Logos 1 and 2 have URLs the server answers, and logo 3 has an empty URL.
		PoiLogoCache.getInstance().loadLogos("plan1/", List.of(poi(1, "/logo/1.png"), poi(2, "/logo/2.png"), poi(3, "")), logos);
		await(() -> logos.complete > 0);
		// An extra idle runs any task posted after onComplete, so onEmpty is checked against
		// everything the load posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, logos.complete);
		assertEquals(0, logos.empty);
		assertNotNull(PoiLogoCache.getCachedBitmap("plan1/", 1));
		assertNotNull(PoiLogoCache.getCachedBitmap("plan1/", 2));
		assertNull(PoiLogoCache.getCachedBitmap("plan1/", 3));

		GraphStoreLayer layer = new GraphStoreLayer();
		// Eviction by layer removes the bitmaps whose ids match the layer's stores under the given
		// prefix.
		layer.setStores(List.of(store(1), store(2)));
		PoiLogoCache.evictOverlayBitmaps("plan1/", layer);
		assertNull(PoiLogoCache.getCachedBitmap("plan1/", 1));
		assertNull(PoiLogoCache.getCachedBitmap("plan1/", 2));
	}

	@Test
	public void poiLogosCompleteOnceForNoNamesAndOnlyAfterTheMissingOnesArrive() throws IOException {
		Logos none = new Logos();
		// An empty list calls onEmpty and onComplete once each, before this method returns, with
		// no waiting.
		PoiLogoCache.getInstance().loadLogos("plan2/", new ArrayList<>(), none);
		assertEquals(1, none.empty);
		assertEquals(1, none.complete);

		byte[] logo = png();
		// Holding back /logo/5.png by 300 ms would catch a completion reported before the missing
		// logo arrives.
		ApiUrls.assetHost = serve(path -> {
			if (path.equals("/logo/5.png")) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
			return logo;
		});
		Logos first = new Logos();
		PoiLogoCache.getInstance().loadLogos("plan2/", List.of(poi(4, "/logo/4.png")), first);
		await(() -> first.complete > 0);
		// Cleared so that only requests from the second load are counted.
		seen.clear();
		boolean[] missingArrived = new boolean[1];
		Logos second = new Logos() {
			@Override
			public void onComplete() {
				super.onComplete();
				// Records whether logo 5 is already cached at the moment onComplete runs.
				missingArrived[0] = PoiLogoCache.getCachedBitmap("plan2/", 5) != null;
			}
		};
		PoiLogoCache.getInstance().loadLogos("plan2/", List.of(poi(4, "/logo/4.png"), poi(5, "/logo/5.png")), second);
		await(() -> second.complete > 0);
		assertTrue(missingArrived[0]);
		// Logo 4 is already cached from the first load, so only logo 5 is fetched.
		assertEquals(List.of("/logo/5.png"), seen);
	}
}
