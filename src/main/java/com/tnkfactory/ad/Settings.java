package com.tnkfactory.ad;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the SDK keeps in its preferences: when the user last chose "not today".
 */
class Settings {

	private static final String SETTING_NO_TODAY_TIME = "tnkad_no_today_time";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	static long getLastNoTodayTime(Context context) {
		// Gives 0 when never set, a time older than any window measured from now.
		return preferences(context).getLong(SETTING_NO_TODAY_TIME, 0);
	}

	static void setLastNoTodayTime(Context context, long time) {
		// commit blocks until the value is written. The file is the same one SessionInfo keeps the
		// device id in.
		preferences(context).edit().putLong(SETTING_NO_TODAY_TIME, time).commit();
	}
}
