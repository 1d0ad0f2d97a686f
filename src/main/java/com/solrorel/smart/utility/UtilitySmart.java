/*
 * Converts text to an int by truncation: "12.7" gives 12 and "-3.9" gives -3.
 */
package com.solrorel.smart.utility;

public class UtilitySmart {

	/** The number a text holds, as an int; 0 when it holds none. */
	public static int getNumberAsInt(String text) {
		try {
			return (int) Double.parseDouble(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
