package cat.lib.utils;

public class StringToNumber {

	/**
	 * A missing or unparsable value gives defaultValue.
	 */
	public static int intValue(String s, int defaultValue) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException ex) {
			return defaultValue;
		}
	}

	public static int intValue(String s) {
		return intValue(s, 0);
	}

	/**
	 * "true", "t", "1" and "false", "f", "0" in any case; anything else gives defaultValue.
	 */
	public static boolean booleanValue(String s, boolean defaultValue) {
		String value = StringUtils.notNull(s).trim();
		if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("t") || value.equals("1"))
			return true;
		if (value.equalsIgnoreCase("false") || value.equalsIgnoreCase("f") || value.equals("0"))
			return false;
		return defaultValue;
	}
}
