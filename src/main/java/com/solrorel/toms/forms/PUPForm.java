/*
 * A plain Form; newInstance ignores both of its arguments.
 */
package com.solrorel.toms.forms;

public class PUPForm extends Form {

	public static PUPForm newInstance(String param1, String param2) {
		return new PUPForm();
	}
}
