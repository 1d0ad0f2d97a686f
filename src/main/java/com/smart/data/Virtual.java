/*
 * Declares static setters for Boolean, Number and String values.
 */
package com.smart.data;

public class Virtual {

	public static final void setPrimitif(Boolean b) {

	}

	public static final void setPrimitif(Number b) {

	}

	public static final void setString(String s) {

	}

}
