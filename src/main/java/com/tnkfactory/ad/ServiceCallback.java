package com.tnkfactory.ad;

import android.content.Context;

/**
 * The answer to a ServiceTask request, given on the main thread.
 */
abstract class ServiceCallback {

	public abstract void onReturn(Context context, Object result);

	/**
	 * The default only logs. Like onReturn, it runs on the main thread.
	 */
	public void onError(Context context, Throwable error) {
		Logger.e(error.toString());
	}
}
