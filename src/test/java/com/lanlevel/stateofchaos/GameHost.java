/*
 * Runs one scripted session under Robolectric with no assertions: it launches AndroidAPI with Play
 * Services installed, runs the registration service it started, then calls the bridge in order for
 * push registration, the intro movie and a web page, and finally the analytics SDK's setup and
 * requests. Results go to standard output, so the test fails only if a call throws.
 */
package com.lanlevel.stateofchaos;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.VideoView;

import com.lanlevel.bridge.UnityCommunicator;

import collector.Collector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start: Android (Robolectric) launches AndroidAPI, and this class does only Unity's
 * part, calling the activity's static methods as the game does. Each message the game would get
 * is printed by the UnityPlayer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {

	@Test
	public void run() throws Exception {
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
		AndroidAPI activity = Robolectric.buildActivity(AndroidAPI.class).setup().get();
		// Runs the registration service that launch started before any bridge calls are made.
		runStartedServices();
		System.out.println("AndroidAPI started: " + AndroidAPI.GetPackageName(activity) + " on Android " + AndroidAPI.GetOSVersion()
				+ ", android id " + AndroidAPI.getAndID() + ", version " + activity.GetAppVersion());

		AndroidAPI.RegisterGCM(activity);

		AndroidAPI.PlayMovieURL(activity, "http://127.0.0.1/intro.mp4", true, 1f);
		shadowOf(Looper.getMainLooper()).idle();
		// The first shown dialog holds the video; calling its two listeners by hand plays the
		// movie through to completion.
		VideoView video = AndroidAPITest.findView(ShadowDialog.getShownDialogs().get(0).getWindow().getDecorView(), VideoView.class);
		shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
		shadowOf(video).getOnCompletionListener().onCompletion(null);

		AndroidAPI.ConnectWebPage(activity, "WebPage", "http://127.0.0.1/notice", true, true, false, true);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Web page open: " + ShadowDialog.getLatestDialog().isShowing());
		AndroidAPI.DestoryWebPage();
		shadowOf(Looper.getMainLooper()).idle();

		// the analytics SDK, with the collector stand-in taking its uploads
		Collector collector = Collector.start();
		try {
			UnityCommunicator.initSDK(activity, "game-api-key", "dev");
			shadowOf(Looper.getMainLooper()).idle();
			// Each request is a JSON object with a message_type and a payload, passed in as a
			// string.
			UnityCommunicator.handleNativeRequest("{\"message_type\":\"set_options\",\"payload\":{\"logging_enabled\":true,\"log_level\":\"warn\"}}");
			UnityCommunicator.handleNativeRequest("{\"message_type\":\"default_values\",\"payload\":{\"developer_player_id\":\"player-7\"}}");
			UnityCommunicator.handleNativeRequest("{\"message_type\":\"custom_event\",\"payload\":{\"event_type\":\"game_event\",\"fields\":{\"event_name\":\"tutorial_done\",\"event_value\":1}}}");
			UnityCommunicator.handleNativeRequest("{\"message_type\":\"send_nexon_device_id_request\",\"payload\":{}}");
			// Calls next(5000) twice on the collector, once for each expected upload.
			for (int upload = 0; upload < 2; upload++)
				collector.next(5000);
		} finally {
			// Stopping in finally shuts the collector down even when a call above throws.
			collector.stop();
		}
	}

	/** Runs each service the app started, as Android would. */
	static void runStartedServices() {
		// Takes every started service off the queue; only registration intents are run, and the
		// rest are dropped.
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
			if (intent.getComponent().getClassName().equals(ShiverRegistrationIntentService.class.getName()))
				Robolectric.buildIntentService(ShiverRegistrationIntentService.class, intent).handleIntent();
	}
}
