package cat.lib.tcpIP;

import cat.lib.errors.ErrorEx;
import cat.lib.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class HttpUtils {

	/**
	 * "k=v&k=v", form-encoded in UTF-8. A null map gives "".
	 */
	public static String encodeParams(Map params) {
		StringBuilder result = new StringBuilder();
		if (params != null) {
			Iterator it = params.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pair = (Map.Entry) it.next();
				if (result.length() > 0)
					result.append("&");
				result.append(encode(pair.getKey())).append("=").append(encode(pair.getValue()));
			}
		}
		return result.toString();
	}

	private static String encode(Object value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			return String.valueOf(value);
		}
	}

	/**
	 * Opens url with method GET (0) or POST (1), params as the body of a POST. A null
	 * contentType sends form-encoded data. A failure is recorded in error, and the connection is
	 * returned whenever one could be made.
	 */
	public static HttpURLConnection requestUrlConnection(String url, int method, String params, String contentType, String sessionId, int timeout, ErrorEx error) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			if (StringUtils.isNotEmpty(sessionId))
				connection.setRequestProperty("Cookie", sessionId);
			if (method == 1) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType == null ? "application/x-www-form-urlencoded; charset=UTF-8" : contentType);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(StringUtils.notNull(params).getBytes("UTF-8"));
				}
			} else connection.connect();
		} catch (IOException ex) {
			error.setError("CONNECTION_ERROR", "DESCRIPTION: No s'ha pogut connectar", "URL: " + url, "EXCEPTION: " + ex.getMessage());
		}
		return connection;
	}

	/**
	 * The cookie that the server sets, without its attributes; null when none or no connection.
	 */
	public static String getSessionId(HttpURLConnection connection) {
		String cookie = connection == null ? null : connection.getHeaderField("Set-Cookie");
		int pos = StringUtils.charPos(cookie, ';');
		return pos == -1 ? cookie : StringUtils.copy(cookie, 0, pos);
	}

	/**
	 * The response body, or null with an error naming url for a failed connection or an HTTP
	 * error status.
	 */
	public static InputStream getInputStream(HttpURLConnection connection, String url, ErrorEx error) {
		try {
			if (connection == null)
				error.setError("CONNECTION_ERROR", "DESCRIPTION: Sense connexió", "URL: " + url);
			else if (connection.getResponseCode() >= 400)
				error.setError("HTTP_ERROR", "DESCRIPTION: El servidor ha respost amb un error", "URL: " + url, "CODE: " + connection.getResponseCode());
			else return connection.getInputStream();
		} catch (IOException ex) {
			error.setError("CONNECTION_ERROR", "DESCRIPTION: No s'ha pogut llegir la resposta", "URL: " + url, "EXCEPTION: " + ex.getMessage());
		}
		return null;
	}

	public static void disconnect(HttpURLConnection connection, ErrorEx error) {
		if (connection != null)
			connection.disconnect();
	}
}
