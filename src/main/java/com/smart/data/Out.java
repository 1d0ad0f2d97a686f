/*
 * Offers a static log method that calls Android's Log.i.
 */
package com.smart.data;

import android.util.Log;

public final class Out {

	public static void log(String message) {
		Thread.currentThread().getStackTrace();
		Log.i("", "");
	}
}
