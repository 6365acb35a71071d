package com.tnkfactory.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.util.UUID;

/**
 * The app and device facts every packet carries in its headers.
 */
public class SessionInfo {

	public String applicationId = null;
	public String udid = null;
	public String deviceId = null;
	public String mdid = null;
	public String appVersion = null;
	public String mediaUserName = null;
	public String rootYn = "N";
	public float screenScale = 1.0f;

	/**
	 * The application id is the "tnk_pub_id" meta-data of the app's manifest, or its package name.
	 * The device id is made once and kept in the SDK's preferences.
	 */
	SessionInfo(Context context) {
		// The package name is kept when the manifest has no tnk_pub_id or the lookup fails.
		applicationId = context.getPackageName();
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("tnk_pub_id") != null) {
				// toString lets a numeric meta-data value work, since the manifest parser stores
				// digits as a number.
				applicationId = info.metaData.get("tnk_pub_id").toString();
			}
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e(e.toString());
		}
		udid = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		SharedPreferences prefs = context.getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE);
		deviceId = prefs.getString(Constants.SETTING_DEVICE_ID, null);
		if (deviceId == null) {
			// 32 hex characters: a UUID string's 36 less its 4 dashes.
			deviceId = UUID.randomUUID().toString().replaceAll("-", "");
			// commit writes synchronously, so the id is stored before this constructor returns.
			prefs.edit().putString(Constants.SETTING_DEVICE_ID, deviceId).commit();
		}
		mdid = Build.MODEL;
		// Y when an su binary exists in either path; otherwise it stays N.
		if (new File("/system/bin/su").exists() || new File("/system/xbin/su").exists()) {
			rootYn = "Y";
		}
		// Display density, e.g. 2.0 on a 320 dpi screen.
		screenScale = context.getResources().getDisplayMetrics().density;
	}
}
