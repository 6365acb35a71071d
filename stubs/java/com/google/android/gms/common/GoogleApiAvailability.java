package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Stand-in for Play Services' availability check. It answers from the device: SUCCESS when the
 * Play Services package is installed, else SERVICE_MISSING, which the user can resolve only when
 * the Play Store app is there to install it from.
 */
public class GoogleApiAvailability {

	static final String GMS_PACKAGE = "com.google.android.gms";
	static final String STORE_PACKAGE = "com.android.vending";

	private static Context context;
	private static final GoogleApiAvailability instance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return instance;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		GoogleApiAvailability.context = context.getApplicationContext();
		// Only whether the package is installed counts here, while Play Services' own check can
		// also return other codes, such as for an outdated or disabled package.
		return isInstalled(GMS_PACKAGE) ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
	}

	public boolean isUserResolvableError(int errorCode) {
		return errorCode == ConnectionResult.SERVICE_MISSING && isInstalled(STORE_PACKAGE);
	}

	public Dialog getErrorDialog(final Activity activity, int errorCode, final int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services is missing (" + errorCode + ")")
				.setPositiveButton("Install", (dialog, which) -> activity.startActivityForResult(
						new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GMS_PACKAGE)), requestCode))
				.create();
	}

	private static boolean isInstalled(String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
