/*
 * Declares a static setSetting method that takes a label and a value.
 */
package com.smart.data;

public class Setting {

	public static void setSetting(String label, String value) {
	}

}
