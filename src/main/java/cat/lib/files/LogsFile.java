package cat.lib.files;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends messages to a text file, one line each.
 */
public class LogsFile {
	private String path = null;			//Fitxer de logs

	public LogsFile(String _path) {
		path = _path;
	}

	public synchronized void error(String message) {
		try (FileWriter out = new FileWriter(path, true)) {
			out.write(message + System.lineSeparator());
		} catch (IOException ex) {
			System.out.println(message);
		}
	}
}
