/*
 * Declares a static execZipData entry point that takes a full path name.
 */
package com.smart.data;

public class AssetZipData {

	public static void execZipData(final String fullpathname) {
	}

}
