/*
 * A plain Form; newInstance ignores its section argument.
 */
package com.solrorel.toms.forms;

public class DeliveryForm extends Form {

	public static DeliveryForm newInstance(int section) {
		return new DeliveryForm();
	}
}
