/*
 * Writes debug and error lines to the Android log under one fixed tag.
 */
package com.tnkfactory.ad;

import android.util.Log;

class Logger {

	private static final String TAG = "tnkad";

	static void d(String message) {
		Log.d(TAG, message);
	}

	static void e(String message) {
		Log.e(TAG, message);
	}
}
