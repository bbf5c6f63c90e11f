package com.galvivik.sms.utils;

public class StringUtils {

	/**
	 * For example, "?," repeated 3 times gives "?,?,?,"; a count of 0 or below gives "".
	 */
	public static String repeatString(String s, int count)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(s);
		}
		return sb.toString();
	}
}
