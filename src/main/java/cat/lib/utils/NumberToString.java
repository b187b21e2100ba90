package cat.lib.utils;

import java.text.NumberFormat;

public class NumberToString {

	public static String toString(int value) {
		return Integer.toString(value);
	}

	/**
	 * Zero-padded to at least digits digits: toString(5, 2) gives "05".
	 */
	public static String toString(int value, int digits) {
		String text = Integer.toString(Math.abs(value));
		while (text.length() < digits)
			text = "0" + text;
		return value < 0 ? "-" + text : text;
	}

	/**
	 * With the thousands grouped as the current locale writes them.
	 */
	public static String toNumber(int value) {
		return NumberFormat.getIntegerInstance().format(value);
	}
}
