package com.lanlevel.stateofchaos;

import android.content.Context;

/**
 * Values shared by the activity, the push services and the receiver, and resource look-ups by name.
 */
public final class CommonUtilities {

	public static Context APP_CONTEXT = null;
	public static String APP_ID = "";
	public static String REGISTRATION_ID = "";
	public static long USER_CID = 0;
	public static String NOTICE_ERROR = "";

	public static String _GetString(Context context, String name) {
		// getIdentifier returns 0 for an unknown name, and getString(0) then throws
		// Resources.NotFoundException.
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}

	public static int _GetDrawable(Context context, String name) {
		// 0 when no drawable has that name.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
