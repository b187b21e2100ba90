/*
 * Tests the ad settings fetch by pointing AppParams.URLS at a local HttpServer, or at a port
 * nothing listens on, then starting MainActivity under Robolectric and polling its AppParams until
 * the "status:" param reaches its finished value. serve() installs one handler that records every
 * request body in requests and answers with a fixed status and body. The @After method puts the
 * saved URLs back and stops the server, so one test's addresses never reach the next. AppUtils'
 * corner rounding, image download and time formatting are checked directly, without the activity.
 */
package com.sybenex.slidingpuzzle.MyPubli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import cat.lib.errors.ErrorEx;

import com.sun.net.httpserver.HttpServer;
import com.sybenex.slidingpuzzle.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The ad settings that AppParams asks a server for, and AppUtils' helpers, against a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPubliTest {
	/**
	 * Snapshot taken when the test object is built, before any test writes into the static URLS
	 * array that all tests share.
	 */
	private final String urls[] = AppParams.URLS.clone();
	/**
	 * Bodies in arrival order, so index 0 is the first request any server in this test received.
	 */
	private final List<String> requests = new ArrayList<>();
	private HttpServer server = null;

	@After
	public void restore() {
		// Writes the saved values back into the same array object the app code reads, rather than
		// swapping in a new one.
		System.arraycopy(urls, 0, AppParams.URLS, 0, urls.length);
		if (server != null)
			server.stop(0);
	}

	/** Serves reply under path with this status, and keeps the body of each request. */
	private String serve(String path, int status, byte reply[]) throws Exception {
		// Port 0 makes the system pick a free port, which is read back from getAddress for the
		// returned URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A context matches every path that begins with it, so "/" answers whatever path the app
		// appends to the URL.
		server.createContext(path, exchange -> {
			// The body is read and recorded before the reply, so it is kept whatever status is
			// sent back.
			requests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(status, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * Binds a free port and closes the socket on leaving the try, so nothing listens at the
	 * returned URL and connecting there fails.
	 */
	private static String closedPort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			return "http://127.0.0.1:" + socket.getLocalPort();
		}
	}

	/** Starts MainActivity, whose AppParams asks the servers, and waits for its answer. */
	private static AppParams started() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppParams params = ReflectionHelpers.getField(activity, "appParams");
		// Up to 250 rounds of 20 ms, about 5 seconds; idling the main looper each round runs
		// callbacks the fetch posts back. If the status never arrives, the params are returned
		// anyway and the caller's asserts fail.
		for (int i = 0; i < 250 && !params.getParam("status:").equals("complited"); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return params;
	}

	@Test
	public void serverVariablesLandInTheParams() throws Exception {
		// The variables text is split on line breaks: "upgradeVersion = 12" shows spaces around
		// "=" are dropped, while "noKey" and "= x" must add no entry, as the empty-key assert
		// checks.
		AppParams.URLS[0] = serve("/", 200, "{\"result\":\"ok\",\"variables\":\"upgradeVersion = 12\\nnoKey\\n= x\\nlastVersion=3\"}".getBytes()) + "/publicitat2";
		AppParams params = started();
		assertEquals("ok", params.getParam("status"));
		assertEquals("connected", params.getParam("server 1"));
		assertEquals(12, params.getUpgradeVersion());
		assertEquals(3, params.getLastVersion());
		assertFalse(params.getParams().containsKey(""));
		assertTrue(requests.get(0).contains("firstTime=T"));
		assertTrue(requests.get(0).contains("package=com.sybenex.slidingpuzzle"));

		// A second start in the same test sends another request without firstTime, so the first
		// contact is remembered between starts.
		started();
		assertEquals(2, requests.size());
		assertFalse(requests.get(1).contains("firstTime"));
	}

	@Test
	public void unreachableServersAndBadRepliesAreErrors() throws Exception {
		// Both servers refused: each is marked offline and the status holds an error code.
		AppParams.URLS[0] = closedPort() + "/publicitat2";
		AppParams.URLS[1] = closedPort() + "/publicitat2";
		AppParams params = started();
		assertEquals("offline", params.getParam("server 1"));
		assertEquals("offline", params.getParam("server 2"));
		assertEquals("Error (#FFF2)", params.getParam("status"));

		// Server 1 stays on its closed port, so only server 2 answers, with status 200 but a body
		// that is not JSON: connected, yet a different error code.
		AppParams.URLS[1] = serve("/publicitat2/apis", 200, "no json".getBytes());
		AppParams.URLS[1] += "/publicitat2";
		params = started();
		assertEquals("connected", params.getParam("server 2"));
		assertEquals("Error (#FFF1)", params.getParam("status"));
		// The failed first start left firstTime in place: the first body that reached a server
		// still carries it.
		assertTrue(requests.get(0).contains("firstTime=T"));
	}

	/**
	 * Native graphics mode makes Robolectric draw real pixels, which getPixel and PNG compression
	 * need.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imagesFromAServerAndRoundedCorners() throws Exception {
		Bitmap square = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		square.eraseColor(Color.BLUE);
		// Radius 10 on a 40 x 40 square: the corner pixels become transparent while the centre and
		// the top edge's midpoint (20, 0) stay blue, so only the corners are cut.
		Bitmap round = AppUtils.arrodonirMarc(square, 10);
		assertEquals(Color.TRANSPARENT, round.getPixel(0, 0));
		assertEquals(Color.TRANSPARENT, round.getPixel(39, 39));
		assertEquals(Color.BLUE, round.getPixel(20, 20));
		assertEquals(Color.BLUE, round.getPixel(20, 0));

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		square.compress(Bitmap.CompressFormat.PNG, 100, png);
		String url = serve("/image.png", 200, png.toByteArray());
		ErrorEx error = new ErrorEx();
		// The served PNG decodes back to a drawable 40 pixels wide, and the error holder stays
		// empty.
		Drawable image = AppUtils.getHttpImage(url + "/image.png", "image", error);
		assertNull(error.getError());
		assertEquals(40, image.getIntrinsicWidth());
		// "/missing.png" does not begin with the "/image.png" context, so the server itself
		// answers 404; the same error holder then reads HTTP_ERROR.
		assertNull(AppUtils.getHttpImage(url + "/missing.png", "missing", error));
		assertEquals("HTTP_ERROR", error.getError());
	}

	@Test
	public void tempsAsStringWritesMinutesSecondsAndHundredths() {
		// 12345 hundredths is 123 s and 45 hundredths, so 2 m 3 s 45; 507 gives 5 s and 07, with
		// no minutes part and the hundredths padded to two digits.
		assertEquals("2m 3s 45\"", AppUtils.tempsAsString(12345, true));
		assertEquals("2m 3s", AppUtils.tempsAsString(12345, false));
		assertEquals("5s 07\"", AppUtils.tempsAsString(507, true));
	}
}
