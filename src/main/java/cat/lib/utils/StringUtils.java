package cat.lib.utils;

import java.util.regex.Pattern;

public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * null gives "".
	 */
	public static String notNull(String s) {
		return s == null ? "" : s;
	}

	/**
	 * An empty text gives null.
	 */
	public static String notEmpty(String s) {
		return isEmpty(s) ? null : s;
	}

	public static String toLowerCase(String s) {
		return s == null ? null : s.toLowerCase();
	}

	public static String toUpperCase(String s) {
		return s == null ? null : s.toUpperCase();
	}

	/**
	 * Index of the first c in s, or -1.
	 */
	public static int charPos(String s, char c) {
		return s == null ? -1 : s.indexOf(c);
	}

	/**
	 * count characters from start; a count of -1, or past the end, takes the rest.
	 */
	public static String copy(String s, int start, int count) {
		String text = notNull(s);
		if (start < 0 || start > text.length())
			return "";
		int end = (count < 0 || start + count > text.length()) ? text.length() : start + count;
		return text.substring(start, end);
	}

	/**
	 * The first count characters.
	 */
	public static String copy(String s, int count) {
		return copy(s, 0, count);
	}

	/**
	 * The index-th field of line split by separator, or "" when there is none.
	 */
	public static String getParam(String line, char separator, int index) {
		String fields[] = notNull(line).split(Pattern.quote(String.valueOf(separator)), -1);
		return index >= 0 && index < fields.length ? fields[index] : "";
	}

	/**
	 * Replaces pattern by value in text from position start: the first times occurrences, all of
	 * them when times is 0.
	 */
	public static String substString(String text, String pattern, String value, byte times, int start, boolean matchCase) {
		if (isEmpty(text) || isEmpty(pattern))
			return text;
		StringBuilder result = new StringBuilder(text);
		String search = matchCase ? text : text.toLowerCase();
		String find = matchCase ? pattern : pattern.toLowerCase();
		int shift = 0;
		int done = 0;
		int pos = search.indexOf(find, Math.max(start, 0));
		while (pos != -1 && (times == 0 || done < times)) {
			result.replace(pos + shift, pos + shift + pattern.length(), notNull(value));
			shift += notNull(value).length() - pattern.length();
			done++;
			pos = search.indexOf(find, pos + pattern.length());
		}
		return result.toString();
	}
}
