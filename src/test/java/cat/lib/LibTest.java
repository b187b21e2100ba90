/*
 * Exercises the library's error, text, number, stream, HTTP and timer helpers with JUnit, on the
 * kinds of input the app passes them. Each test builds its own objects; the locale check pins the
 * default locale and puts it back, and the log check writes a temporary file and deletes it. The
 * connection check needs a port with no listener, which it gets by opening and closing a
 * ServerSocket on port 0. The timer test runs on real sleeps, so its tick counts are loose bounds,
 * not exact numbers.
 */
package cat.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cat.lib.errors.ErrorEx;
import cat.lib.files.FileUtils;
import cat.lib.files.LogsFile;
import cat.lib.tcpIP.HttpUtils;
import cat.lib.timers.TimerEx;
import cat.lib.utils.NumberToString;
import cat.lib.utils.StreamUtils;
import cat.lib.utils.StringToNumber;
import cat.lib.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * The maker's library, on the inputs that the app gives it.
 */
public class LibTest {

	@Test
	public void errorsKeepTheirOrderAndFormats() throws Exception {
		ErrorEx error = new ErrorEx();
		// A fresh ErrorEx reports no error: a null code, an XML result of OK, and an empty string,
		// not null, for a missing parameter.
		assertNull(error.getError());
		assertEquals("<result>OK</result>", error.getXmlErrorMessage());
		assertEquals("", error.getErrorParam("CODE"));

		// Two errors in a row, the first with markup in its description and a padded CODE message,
		// so the later checks can tell which error each report is drawn from.
		error.setError("JSON_ERROR", "DESCRIPTION: Error <de> serialització", " CODE: SYNTAX_ERROR ");
		error.setError("HTTP_ERROR", "URL: http://a/b?x=1&y=2");
		// addParam adds its message to the latest error, HTTP_ERROR, as the expected plain text
		// shows.
		error.addParam("CODE: 404");
		assertEquals("HTTP_ERROR", error.getError());
		assertEquals("HTTP_ERROR\nURL: http://a/b?x=1&y=2\nCODE: 404\n", error.getErrorMessage());
		// With true the whole list is written, oldest first, and the padded CODE message comes out
		// trimmed.
		assertTrue(error.getErrorMessage(true).startsWith("JSON_ERROR\nDESCRIPTION: Error <de> serialització\nCODE: SYNTAX_ERROR\n"));
		// The HTML report and the parameter lookups read the first error, JSON_ERROR, not the
		// latest: its markup is escaped, the lookup ignores case, and CODE gives SYNTAX_ERROR
		// rather than 404, with no surrounding spaces.
		assertTrue(error.getHtmlErrorMessage().contains("Error &lt;de&gt; serialització"));
		assertFalse(error.getHtmlErrorMessage().contains("HTTP_ERROR"));
		assertEquals("SYNTAX_ERROR", error.getErrorParam("CODE"));
		assertEquals("Error <de> serialització", error.getErrorParam("description"));
		// The full list is wrapped in one root element before parsing, because an XML document may
		// have only one.
		for (String xml : new String[] {error.getXmlErrorMessage(), "<all>" + error.getXmlErrorMessage(true) + "</all>"})
			DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		// The & in the URL must be written as &amp; for the XML to parse.
		assertTrue(error.getXmlErrorMessage().contains("http://a/b?x=1&amp;y=2"));

		File log = File.createTempFile("errors", ".log");
		// With a LogsFile each setError appends one entry: the plain message, which already ends
		// in \n, then LogsFile's line separator, so "A\nB: 1\n" and "C\n" each get one more line
		// break.
		error = new ErrorEx(new LogsFile(log.getPath()));
		error.setError("A", "B: 1");
		error.setError("C");
		assertEquals("A\nB: 1\n" + System.lineSeparator() + "C\n" + System.lineSeparator(), new String(Files.readAllBytes(log.toPath()), "UTF-8"));
		log.delete();
	}

	@Test
	public void textsAndNumbersAsTheAppUsesThem() {
		// concatFolder drops one slash on each side of the join, so both spellings give the same
		// URL.
		assertEquals("https://ads/publicitat2/apis", FileUtils.concatFolder("https://ads/publicitat2", "apis"));
		assertEquals("https://ads/publicitat2/apis", FileUtils.concatFolder("https://ads/publicitat2/", "/apis"));

		// A count past the end takes the whole text: "www" has 3 characters, so a count of 4 gives
		// all of them.
		assertEquals("http", StringUtils.copy("http://www", 4));
		assertEquals("www", StringUtils.copy("www", 4));
		// charPos finds the dash at index 7, so copy(0, 7) keeps "Orange " with its trailing space
		// and copy(8, -1) keeps " Valencia" with its leading space.
		assertEquals("Orange ", StringUtils.copy("Orange - Valencia", 0, StringUtils.charPos("Orange - Valencia", '-')));
		assertEquals(" Valencia", StringUtils.copy("Orange - Valencia", 7 + 1, -1));
		assertEquals(-1, StringUtils.charPos("Lemon", '-'));
		// getParam keeps the spaces around each field; an index past the last field gives "".
		assertEquals("a ", StringUtils.getParam("a = 1", '=', 0));
		assertEquals(" 1", StringUtils.getParam("a = 1", '=', 1));
		assertEquals("", StringUtils.getParam("noKey", '=', 1));
		// A times of 0 replaces every occurrence, a times of 1 only the first; #LINK# is left for
		// a plain replace.
		assertEquals("Play X at http://p, X!", StringUtils.substString("Play #APP_NAME# at #LINK#, #APP_NAME#!", "#APP_NAME#", "X", (byte) 0, 0, true).replace("#LINK#", "http://p"));
		assertEquals("Play X at #LINK#, #APP_NAME#!", StringUtils.substString("Play #APP_NAME# at #LINK#, #APP_NAME#!", "#APP_NAME#", "X", (byte) 1, 0, true));
		// With matchCase true, "#link#" does not match "#LINK#"; with false both are lowered for
		// the search while the replacement goes into the original text.
		assertEquals("a #link#", StringUtils.substString("a #link#", "#LINK#", "b", (byte) 1, 0, true));
		assertEquals("a b", StringUtils.substString("a #link#", "#LINK#", "b", (byte) 1, 0, false));
		assertEquals("", StringUtils.notNull(null));
		assertNull(StringUtils.notEmpty(""));
		assertNull(StringUtils.toUpperCase(null));
		assertTrue(StringUtils.isEmpty(null) && StringUtils.isNotEmpty("x"));

		// intValue trims before parsing; null and "1,2" both fail to parse and give the default, 0
		// in the one-argument form.
		assertEquals(12, StringToNumber.intValue(" 12"));
		assertEquals(0, StringToNumber.intValue(null));
		assertEquals(7, StringToNumber.intValue("1,2", 7));
		// "T" matches case-insensitively; "banner.png" is none of the six words and gives back the
		// default.
		assertTrue(StringToNumber.booleanValue("T", false));
		assertFalse(StringToNumber.booleanValue("false", true));
		assertTrue(StringToNumber.booleanValue("banner.png", true));

		// Padding never cuts: 123 keeps its three digits for a width of 2.
		assertEquals("05", NumberToString.toString(5, 2));
		assertEquals("123", NumberToString.toString(123, 2));
		// toNumber follows the default locale, so it is set to US for the comma grouping and put
		// back after.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.US);
		assertEquals("1,234,567", NumberToString.toNumber(1234567));
		Locale.setDefault(locale);
	}

	@Test
	public void streamsAndConnectionsRecordTheirErrors() throws Exception {
		ErrorEx error = new ErrorEx();
		// The bytes are UTF-8 and the charset is named in lower case; the à must survive the
		// decoding.
		assertEquals("català", StreamUtils.inputStreamToString(new ByteArrayInputStream("català".getBytes("UTF-8")), "utf-8", error));
		// A stream whose read always throws: inputStreamToString returns null and records
		// STREAM_ERROR instead of throwing.
		InputStream broken = new InputStream() {
			public int read() throws java.io.IOException { throw new java.io.IOException("broken"); }
		};
		assertNull(StreamUtils.inputStreamToString(broken, "utf-8", error));
		assertEquals("STREAM_ERROR", error.getError());

		// A LinkedHashMap keeps the pairs in insertion order; the space becomes + and the & and =
		// inside a value are percent-encoded so they can't split the pairs.
		Map params = new LinkedHashMap();
		params.put("package", "com.sybenex.slidingpuzzle");
		params.put("text", "a b&c=d");
		assertEquals("package=com.sybenex.slidingpuzzle&text=a+b%26c%3Dd", HttpUtils.encodeParams(params));

		String url;
		// Port 0 asks the system for a free port; once the socket is closed nothing listens there,
		// so the connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			url = "http://127.0.0.1:" + socket.getLocalPort() + "/apis";
		}
		error = new ErrorEx();
		// Writing the POST body fails to connect, so the error is recorded, yet the connection
		// object is still returned.
		HttpURLConnection connection = HttpUtils.requestUrlConnection(url, 1, "a=1", null, "id=1", 2000, error);
		assertNotNull(connection);
		assertEquals("CONNECTION_ERROR", error.getError());
		error.clearErrors();
		// After clearErrors, reading that connection fails again and the new message names the
		// URL.
		assertNull(HttpUtils.getInputStream(connection, url, error));
		assertTrue(error.getErrorMessage().contains(url));
		assertNull(HttpUtils.getSessionId(null));
		HttpUtils.disconnect(null, error);
	}

	@Test
	public void timersTickStopAndStartAgain() throws Exception {
		// Atomic holders, because onTimer runs on the timer's own thread.
		AtomicInteger ticks = new AtomicInteger();
		AtomicReference<TimerEx> from = new AtomicReference<>();
		TimerEx timer = new TimerEx();
		// With a 10 ms period, 200 ms of sleep leaves room for several ticks; the listener
		// receives the TimerEx itself as its source.
		timer.start(source -> { from.set(source); ticks.incrementAndGet(); }, 10);
		Thread.sleep(200);
		assertTrue(from.get() == timer);
		// start on a running timer cancels the old Timer first, so after this start and stop no
		// timer is left running.
		timer.start(source -> ticks.incrementAndGet(), 10);
		timer.stop();
		int stopped = ticks.get();
		assertTrue(stopped >= 3);
		Thread.sleep(100);
		assertEquals(stopped, ticks.get());
		// A stopped TimerEx can start again, because start builds a new Timer each time.
		timer.start(source -> ticks.incrementAndGet(), 10);
		Thread.sleep(200);
		timer.stop();
		assertTrue(ticks.get() > stopped);
	}
}
