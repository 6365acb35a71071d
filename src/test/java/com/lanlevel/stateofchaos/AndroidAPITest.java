package com.lanlevel.stateofchaos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AndroidAPITest {

	private ActivityController<AndroidAPI> controller;
	private AndroidAPI activity;

	@Before
	public void launch() {
		installPackage("com.google.android.gms");
		controller = Robolectric.buildActivity(AndroidAPI.class).setup();
		activity = controller.get();
	}

	static void installPackage(String name) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void launchSetsUpAndStartsRegistration() {
		assertEquals("com.lanlevel.stateofchaos", CommonUtilities.APP_ID);
		assertNotNull(CommonUtilities.APP_CONTEXT);
		assertEquals(ShiverRegistrationIntentService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
		assertEquals(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID), AndroidAPI.getAndID());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AndroidAPI.hideFlags, activity.getWindow().getDecorView().getSystemUiVisibility());
	}
}
