/*
 * A plain Form; newInstance ignores its section argument.
 */
package com.solrorel.toms.forms;

public class OnRoadForm extends Form {

	public static OnRoadForm newInstance(int section) {
		return new OnRoadForm();
	}
}
