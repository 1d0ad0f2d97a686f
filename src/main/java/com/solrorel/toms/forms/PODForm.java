/*
 * A plain Form; newInstance ignores both of its arguments.
 */
package com.solrorel.toms.forms;

public class PODForm extends Form {

	public static PODForm newInstance(String param1, String param2) {
		return new PODForm();
	}
}
