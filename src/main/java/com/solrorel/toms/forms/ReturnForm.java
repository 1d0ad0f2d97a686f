/*
 * A plain Form; newInstance ignores its section argument.
 */
package com.solrorel.toms.forms;

public class ReturnForm extends Form {

	public static ReturnForm newInstance(int section) {
		return new ReturnForm();
	}
}
