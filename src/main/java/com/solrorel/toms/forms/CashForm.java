/*
 * A plain Form; newInstance ignores its section argument.
 */
package com.solrorel.toms.forms;

public class CashForm extends Form {

	public static CashForm newInstance(int section) {
		return new CashForm();
	}
}
