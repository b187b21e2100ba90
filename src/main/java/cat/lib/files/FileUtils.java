package cat.lib.files;

public class FileUtils {

	/**
	 * Joins folder and name with exactly one '/'.
	 */
	public static String concatFolder(String folder, String name) {
		String head = folder.endsWith("/") ? folder.substring(0, folder.length() - 1) : folder;
		String tail = name.startsWith("/") ? name.substring(1) : name;
		return head + "/" + tail;
	}
}
