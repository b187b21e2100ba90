package cat.lib.utils;

import cat.lib.errors.ErrorEx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

	/**
	 * The whole stream as text; the stream is closed after. On a failure the error is recorded
	 * and null returned.
	 */
	public static String inputStreamToString(InputStream input, String charset, ErrorEx error) {
		try (InputStream in = input) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte buffer[] = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			return out.toString(charset);
		} catch (IOException ex) {
			error.setError("STREAM_ERROR", "DESCRIPTION: No s'ha pogut llegir el contingut", "EXCEPTION: " + ex.getMessage());
			return null;
		}
	}
}
