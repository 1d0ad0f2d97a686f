/*
 * Base class for two-step tasks; subclasses override only the empty hooks they need.
 */
package com.solrorel.nikita.utility;

/**
 * Work in two steps: run() off the UI thread, then runOnUI() on it; the objects given to the
 * constructor and the result travel between the two.
 */
public class RunnableX implements Runnable {

	private final Object[] objects;
	private Object result;

	public RunnableX(Object... objects) {
		this.objects = objects;
	}

	@Override
	public void run() {
	}

	public void runOnUI() {
	}

	/**
	 * Called right after runOnUI(), with the constructor's objects as args; the result field is
	 * how run() passes data here.
	 */
	public void runOnUI(Object... args) {
	}

	public Object[] getObjects() {
		return objects;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}
}
