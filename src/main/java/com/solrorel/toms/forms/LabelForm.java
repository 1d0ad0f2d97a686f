/*
 * A plain Form; newInstance ignores its section argument.
 */
package com.solrorel.toms.forms;

public class LabelForm extends Form {

	public static LabelForm newInstance(int section) {
		return new LabelForm();
	}
}
