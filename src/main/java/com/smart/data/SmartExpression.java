/*
 * Runs one JEXL script per call and routes every variable read, write and existence check to the
 * caller's listener.
 */
package com.smart.data;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;

/**
 * Evaluates an expression; its variables are read and written through the listener.
 */
public class SmartExpression {

	/**
	 * One shared engine: it is not silent, so script errors are thrown, and it is not strict, so
	 * an unknown variable reads as null.
	 */
	private static final JexlEngine JEXL = new JexlBuilder().silent(false).strict(false).create();

	public interface OnVariableListener {
		void set(String name, Object value);

		Object get(String name);
	}

	public Object evaluate(String expression, final OnVariableListener listener) {
		return JEXL.createScript(expression).execute(new JexlContext() {
			@Override
			public Object get(String name) {
				return listener.get(name);
			}

			@Override
			public void set(String name, Object value) {
				listener.set(name, value);
			}

			@Override
			public boolean has(String name) {
				// A variable whose value is null counts as undefined.
				return listener.get(name) != null;
			}
		});
	}
}
