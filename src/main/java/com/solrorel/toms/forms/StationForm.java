/*
 * A plain Form; newInstance ignores its section argument.
 */
package com.solrorel.toms.forms;

public class StationForm extends Form {

	public static StationForm newInstance(int section) {
		return new StationForm();
	}
}
