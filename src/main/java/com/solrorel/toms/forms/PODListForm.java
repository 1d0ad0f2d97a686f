/*
 * A plain Form; newInstance ignores both of its arguments.
 */
package com.solrorel.toms.forms;

public class PODListForm extends Form {

	public static PODListForm newInstance(String param1, String param2) {
		return new PODListForm();
	}
}
