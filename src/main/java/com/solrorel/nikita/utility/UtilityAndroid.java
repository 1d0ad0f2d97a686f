/*
 * Reads and writes string settings in one private preferences file, inflates layouts, and builds
 * paths in the app's own storage folder.
 */
package com.solrorel.nikita.utility;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;

import java.io.File;

public class UtilityAndroid {

	private static final String SETTING = "setting";

	public static String getSetting(Context context, String key, String def) {
		String value = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).getString(key, def);
		// A missing key with a null default comes back as "".
		return value != null ? value : "";
	}

	public static void setSetting(Context context, String key, String value) {
		// commit writes before returning, so a read that follows sees the value.
		context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static View inflate(Context context, int layout) {
		return LayoutInflater.from(context).inflate(layout, null);
	}

	/** A path in the app's own folder (the database lives here, apart from the upload folder). */
	public static String getDefaultPath(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "nikita");
		dir.mkdirs();
		return new File(dir, name).getAbsolutePath();
	}
}
