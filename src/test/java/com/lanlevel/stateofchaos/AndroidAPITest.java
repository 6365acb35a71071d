/*
 * Robolectric tests that launch the AndroidAPI activity and call its static bridge methods the way
 * the game does, then check the results through Robolectric shadows and through UnityTrap, which
 * captures the Unity messages each call prints and any System.exit status. Before each test, the
 * four bridge fields are set back to null, the Play Services package is installed, and a fresh
 * activity is built and kept in controller and activity. Most bridge calls post their UI work to
 * the main looper, so tests call idle() before checking dialogs, views or toasts. Statics such as
 * AndroidAPI.mSpinner and the CommonUtilities fields are not reset between tests, so they can keep
 * values from an earlier one.
 */
package com.lanlevel.stateofchaos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AndroidAPITest {

	/**
	 * Controller for the activity built in launch(); tests use it to drive lifecycle steps such as
	 * pause and resume.
	 */
	private ActivityController<AndroidAPI> controller;
	/**
	 * The launched activity, passed as the context to most bridge calls.
	 */
	private AndroidAPI activity;

	@Before
	public void launch() throws ReflectiveOperationException {
		// each test starts as a new process would: no bridge is left from an earlier test's activity
		clearStatics("_kakao", "_web", "_banner", "_video");
		// Play Services has to appear installed before setup(); without it, launch shows a dialog
		// and starts no registration service, as
		// launchWithoutPlayServicesShowsResolutionOrFinishes checks.
		installPackage("com.google.android.gms");
		// REGISTRATION_ID is static, so it is emptied here to keep a value from an earlier test
		// out of this launch.
		CommonUtilities.REGISTRATION_ID = "";
		// setup() runs create, start and resume, so each test begins with the activity resumed.
		controller = Robolectric.buildActivity(AndroidAPI.class).setup();
		activity = controller.get();
	}

	/**
	 * Sets each named private static field of AndroidAPI to null through reflection; a name the
	 * class does not declare throws NoSuchFieldException and fails the setup.
	 */
	private static void clearStatics(String... names) throws ReflectiveOperationException {
		for (String name : names) {
			java.lang.reflect.Field field = AndroidAPI.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/**
	 * Adds a bare PackageInfo to the shadow package manager, so the package name then counts as
	 * installed; GameHost registers Play Services the same way.
	 */
	static void installPackage(String name) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * Runs every task queued on the main looper, which is where the bridge methods post their UI
	 * work.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds a process entry with the given name and importance; no test reads the pid 1000 or the
	 * null package list.
	 */
	private static ActivityManager.RunningAppProcessInfo process(String name, int importance) {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, 1000, null);
		info.importance = importance;
		return info;
	}

	/**
	 * Replaces the shadow activity manager's list of running processes; with no arguments the list
	 * becomes empty.
	 */
	private void setProcesses(ActivityManager.RunningAppProcessInfo... processes) {
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(processes));
	}

	@Test
	public void launchSetsUpAndStartsRegistration() {
		assertEquals("com.lanlevel.stateofchaos", CommonUtilities.APP_ID);
		assertNotNull(CommonUtilities.APP_CONTEXT);
		assertEquals(ShiverRegistrationIntentService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
		assertEquals(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID), AndroidAPI.getAndID());
		// The system UI flags are applied by a posted task, so the decor view only shows hideFlags
		// after the looper runs.
		idle();
		assertEquals(AndroidAPI.hideFlags, activity.getWindow().getDecorView().getSystemUiVisibility());
	}

	@Test
	public void launchWithoutPlayServicesShowsResolutionOrFinishes() throws ReflectiveOperationException {
		// Removing Play Services after launch affects only the second activity built below.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.google.android.gms");
		installPackage("com.android.vending");
		// Takes the registration service started by the first launch off the queue, so the null
		// check below proves the second launch started none.
		shadowOf(activity).getNextStartedService();
		// These fields and APP_ID are cleared so the test can show that the second launch fills
		// them again even without Play Services: APP_ID comes back, and Vibrator and
		// GetFreeMemInfo work afterwards.
		clearStatics("_vibe", "_activityMgr");
		CommonUtilities.APP_ID = "";
		// With the store package present, this launch shows a dialog instead of starting
		// registration.
		Robolectric.buildActivity(AndroidAPI.class).setup();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(activity).getNextStartedService());
		assertEquals("com.lanlevel.stateofchaos", CommonUtilities.APP_ID);
		AndroidAPI.Vibrator(100);
		assertEquals(100, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		AndroidAPI.GetFreeMemInfo();

		// With neither package installed, create alone ends the process with status 0, which
		// exitStatus catches so the test JVM keeps running.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.android.vending");
		assertEquals(Integer.valueOf(0), UnityTrap.exitStatus(() -> Robolectric.buildActivity(AndroidAPI.class).create()));
	}

	@Test
	public void deviceFacts() {
		// Registers 2,000,000 total blocks, with 1,000,000 free and 1,000,000 available, for the
		// external storage path.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2_000_000, 1_000_000, 1_000_000);
		// Expected capacity in megabytes: 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes,
		// and dividing by 1,048,576 gives 3906 after integer division.
		assertEquals(1_000_000L * 4096 / (1024 * 1024), AndroidAPI.GetSDCardCapacity());
		assertEquals(android.os.Build.VERSION.RELEASE, AndroidAPI.GetOSVersion());
		assertEquals("com.lanlevel.stateofchaos", AndroidAPI.GetPackageName(activity));
		assertEquals("1.0", activity.GetAppVersion());
		assertEquals(activity.getExternalFilesDir(null).getPath(), AndroidAPI.GetFileDir(activity));
		assertEquals(Environment.getExternalStorageDirectory().getPath(), AndroidAPI.GetRootDir(activity));
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 512 MiB of available memory must read back as 512, so GetFreeMemInfo reports megabytes.
		memory.availMem = 512L * 1024 * 1024;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		assertEquals(512f, AndroidAPI.GetFreeMemInfo(), 0.001f);
		assertTrue(AndroidAPI.GetAppMemory(activity) >= 0);
		assertEquals(activity.getResources().getConfiguration().locale.getCountry(), activity.GetCountry());
		assertEquals(android.os.Build.MODEL, activity.GetModelName());
		assertEquals(android.os.Build.MANUFACTURER, activity.GetManufturer());
		// In this environment getLocalIpAddress(3) is expected to give null and GetCid 0.
		assertNull(AndroidAPI.getLocalIpAddress(3));
		assertEquals(0L, AndroidAPI.GetCid());
		// The calls below are only run, not checked; the test passes as long as none of them
		// throws.
		AndroidAPI.IsWifiConnect(activity);
		AndroidAPI.GetPhonyNumber(activity);
		AndroidAPI.GetPhonyAgencyName(activity);
		activity.Getimsi();
		activity.GetMacAddress();
	}

	@Test
	public void emulatorChecks() {
		// The kernel version is read from a JVM system property here, so it is saved now and
		// restored in finally to keep later tests on the real value.
		String kernel = System.getProperty("os.version");
		System.setProperty("os.version", "6.1.0-arm64");
		try {
			// A non-empty ANDROID_ID and an arm kernel, with only this app running, must not read
			// as an emulator.
			Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
			setProcesses(process("com.lanlevel.stateofchaos", ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND));
			assertFalse(AndroidAPI.isEmulator(activity));
			// A service process named com.example.mvagent is enough to turn the result true, even
			// with the arm kernel.
			setProcesses(process("com.example.mvagent", ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE));
			assertTrue(AndroidAPI.isEmulator(activity));
			// An x86 kernel string with no running processes at all also reads as an emulator.
			System.setProperty("os.version", "4.4-x86");
			setProcesses();
			assertTrue(AndroidAPI.isEmulator(activity));
		} finally {
			System.setProperty("os.version", kernel);
		}
		// isEmulatorTest follows the Build hardware value: the default is not flagged, but vbox86p
		// is.
		assertFalse(AndroidAPI.isEmulatorTest());
		ShadowBuild.setHardware("vbox86p");
		assertTrue(AndroidAPI.isEmulatorTest());
	}

	@Test
	public void oauthTokenIsKept() {
		// With nothing saved, the token reads as the empty string, not null.
		assertEquals("", AndroidAPI.GetOauthToken(activity));
		AndroidAPI.SaveOauthToken(activity, "token-123");
		// A second activity that was never set up still reads the token, so it is kept outside the
		// activity instance.
		assertEquals("token-123", AndroidAPI.GetOauthToken(Robolectric.buildActivity(AndroidAPI.class).get()));
	}

	@Test
	public void vibrates() {
		AndroidAPI.Vibrator(250);
		// The shadow vibrator records the length of the last vibration request, in milliseconds.
		assertEquals(250, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void movieTellsUnityWhenItPlaysAndFollowsTheActivity() {
		AndroidAPI.PlayMovieURL(activity, "http://127.0.0.1/intro.mp4", true, 0.5f);
		idle();
		// The movie dialog is picked out by type, because the spinner dialog is showing too.
		VideoViewDialog dialog = (VideoViewDialog) ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof VideoViewDialog).findFirst().get();
		assertTrue(AndroidAPI.mSpinner.isShowing());
		assertEquals(activity.getString(R.string.movie_intro), ShadowToast.getTextOfLatestToast());
		VideoView video = findView(dialog.getWindow().getDecorView(), VideoView.class);
		assertEquals("http://127.0.0.1/intro.mp4", shadowOf(video).getVideoURIString());

		// Calling the prepared listener by hand sends AudioPlay 1, closes the spinner and starts
		// the video.
		List<String> sent = UnityTrap.messages(() -> shadowOf(video).getOnPreparedListener().onPrepared(new android.media.MediaPlayer()));
		assertEquals(Arrays.asList("MainFramework.AudioPlay 1"), sent);
		assertFalse(AndroidAPI.mSpinner.isShowing());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		// Pausing and then resuming the activity pauses and then restarts the video, so the dialog
		// follows the activity lifecycle.
		controller.pause();
		assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
		controller.resume();
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

		// Completion sends AudioPlay 0 and dismisses the dialog.
		sent = UnityTrap.messages(() -> shadowOf(video).getOnCompletionListener().onCompletion(null));
		assertEquals(Arrays.asList("MainFramework.AudioPlay 0"), sent);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void replayAlertPlaysTheMovieAgain() {
		// mSpinner is static and may still be set by an earlier test, so it is cleared to start
		// this run without one.
		AndroidAPI.mSpinner = null;
		// Threads that are already alive are recorded, so the timer thread this movie starts can
		// be told apart from ones left by earlier tests.
		Set<Thread> running = Thread.getAllStackTraces().keySet();
		AndroidAPI.PlayMovieURL(activity, "http://127.0.0.1/lost_episode.mp4", false, 0.8f);
		idle();
		Thread timer = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t instanceof VideoViewDialog.TimerThread && !running.contains(t)).findFirst().get();
		Throwable[] uncaught = new Throwable[1];
		// An exception on the timer thread would not fail the test by itself, so it is stored in
		// this array and checked after join.
		timer.setUncaughtExceptionHandler((t, e) -> uncaught[0] = e);
		// Messages are gathered from the timer thread rather than the test thread, because that
		// thread sends the replay alert.
		List<String> sent = UnityTrap.messages(timer, () -> {
			// The prepared listener is never called, so moving the main looper clock 21 seconds
			// ahead makes the timer send RePlayMovieAlertMsg with an empty argument; join then
			// waits up to 5 seconds for the thread to end.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
			try { timer.join(5000); } catch (InterruptedException e) { throw new AssertionError(e); }
		});
		assertEquals(Arrays.asList("MainFramework.RePlayMovieAlertMsg "), sent);
		assertNull(uncaught[0]);

		AndroidAPI.PlayMovieURL(activity, "http://127.0.0.1/intro.mp4", false, 1f);
		AndroidAPI.RePlayMovieAlertMsg(activity);
		idle();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.failed_movie), shadowOf(alert).getMessage());
		// The dialog count before the click shows that the positive button opens at least one new
		// dialog and brings the spinner back.
		int before = ShadowDialog.getShownDialogs().size();
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ShadowDialog.getShownDialogs().size() > before);
		assertTrue(AndroidAPI.mSpinner.isShowing());
	}

	/**
	 * Depth-first search of the view tree, the root included, that returns the first view of the
	 * given type or null; GameHost also uses it.
	 */
	static <T extends View> T findView(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = findView(group.getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Opens the web page for object WebObj and returns the newest dialog once the looper has run;
	 * the last flag controls whether the back-to-game button is visible, as the two tests below
	 * show.
	 */
	private Dialog openWebPage(boolean showCloseButton) {
		AndroidAPI.ConnectWebPage(activity, "WebObj", "http://127.0.0.1/page", true, true, false, showCloseButton);
		idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void webPageShowsButtonsReportsLinksAndClosesByButton() {
		Dialog dialog = openWebPage(true);
		assertTrue(dialog instanceof WebViewDialog);
		// When the close button is requested, all five toolbar buttons are visible.
		for (int id : new int[] {R.id.button_home, R.id.button_back, R.id.button_forward, R.id.button_refresh, R.id.button_backtogame})
			assertEquals(View.VISIBLE, dialog.findViewById(id).getVisibility());
		WebView web = dialog.findViewById(R.id.webView_main);
		assertEquals("http://127.0.0.1/page", shadowOf(web).getLastLoadedUrl());
		// Two clicks on refresh have to reach the WebView as two reload calls.
		dialog.<Button>findViewById(R.id.button_refresh).performClick();
		dialog.<Button>findViewById(R.id.button_refresh).performClick();
		assertEquals(2, shadowOf(web).getReloadInvocations());

		// A link the page follows is reported as OnWebCall with its URL, and the same view loads
		// it once the looper runs.
		List<String> sent = UnityTrap.messages(() -> shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/next"));
		assertEquals(Arrays.asList("WebObj.OnWebCall http://127.0.0.1/next"), sent);
		idle();
		assertEquals("http://127.0.0.1/next", shadowOf(web).getLastLoadedUrl());

		// The second margin value, 20, becomes the top of the layout that holds the toolbar.
		AndroidAPI.SetMarginsWebPage(10, 20, 300, 400);
		idle();
		assertEquals(20, ((View) dialog.findViewById(R.id.layout_top).getParent()).getTop());

		// The back-to-game button sends OnWebCall close and dismisses the dialog.
		sent = UnityTrap.messages(() -> dialog.<Button>findViewById(R.id.button_backtogame).performClick());
		assertEquals(Arrays.asList("WebObj.OnWebCall close"), sent);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void webPageWithoutCloseButtonClosesByDestroy() {
		Dialog dialog = openWebPage(false);
		// Without the close button, the back-to-game button is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.button_backtogame).getVisibility());
		// DestoryWebPage posts its work, so idle runs inside the captured action to catch the
		// close message.
		List<String> sent = UnityTrap.messages(() -> {
			AndroidAPI.DestoryWebPage();
			idle();
		});
		assertEquals(Arrays.asList("WebObj.OnWebCall close"), sent);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void webPageJsAlertAndPostedPage() {
		Dialog dialog = openWebPage(true);
		WebView web = dialog.findViewById(R.id.webView_main);
		// A JavaScript alert from the page becomes a native AlertDialog that shows the page's
		// message under the AlerDlgTitle string.
		shadowOf(web).getWebChromeClient().onJsAlert(web, "http://127.0.0.1/page", "hello", null);
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("hello", shadowOf(alert).getMessage());
		assertEquals(activity.getString(R.string.AlerDlgTitle), shadowOf(alert).getTitle());

		AndroidAPI.ConnectWebPage_PostUrl(activity, "PostObj", "http://127.0.0.1/post", true, "a=1".getBytes(), false, 640, 480);
		idle();
		Dialog posted = ShadowDialog.getLatestDialog();
		// The posted page is sized from its last two arguments, so 640 becomes the window width.
		assertEquals(640, posted.getWindow().getAttributes().width);
		// The activity result is only checked for not throwing.
		controller.get().onActivityResult(1, Activity.RESULT_OK, null);
	}

	@Test
	public void bannerShowsInDialogOrReportsLinksFromHiddenView() {
		// With the last flag true, the banner is shown in a BannerDialog.
		AndroidAPI.OpenBanner(activity, "Banner", "http://127.0.0.1/banner", 300, 200, true);
		idle();
		Dialog banner = ShadowDialog.getLatestDialog();
		assertTrue(banner instanceof BannerDialog && banner.isShowing());
		WebView web = findView(banner.getWindow().getDecorView(), WebView.class);
		List<String> sent = UnityTrap.messages(() -> shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/ad"));
		assertEquals(Arrays.asList("Banner.OnWebCall http://127.0.0.1/ad"), sent);
		AndroidAPI.CloseBanner(activity);
		idle();
		assertFalse(banner.isShowing());

		BannerBridge hidden = new BannerBridge();
		hidden.Init(activity, "Hidden", "http://127.0.0.1/banner", 0, 0, false);
		// With the last flag false, no dialog is shown: the latest dialog is still the closed
		// banner.
		assertEquals(banner, ShadowDialog.getLatestDialog());
		hidden.Destory();
	}

	@Test
	public void outsideLinksOpenTheBrowserOrStore() {
		AndroidAPI.WebURL(activity, "http://127.0.0.1/news");
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://127.0.0.1/news", browse.getDataString());
		// ConnectGooglePlay opens the market link and then exits with status 0, which exitStatus
		// traps; the activity it started is checked after.
		assertEquals(Integer.valueOf(0), UnityTrap.exitStatus(() -> AndroidAPI.ConnectGooglePlay(activity, "market://details?id=x")));
		assertEquals("market://details?id=x", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void progressDialogAndToast() {
		AndroidAPI.ShowProgreesDlg(activity, "Please wait");
		idle();
		ProgressDialog spinner = AndroidAPI.mSpinner;
		assertTrue(spinner.isShowing());
		// Dismissing hides the spinner and also sets the static mSpinner to null.
		AndroidAPI.DismissProgreesDlg();
		assertFalse(spinner.isShowing());
		assertNull(AndroidAPI.mSpinner);
		AndroidAPI.Toast(activity, "Saved");
		idle();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushTokenIsRegisteredStoredAndRefreshed() {
		// Takes the service started at launch off the queue, so the next one read is the service
		// RegisterGCM starts.
		shadowOf(activity).getNextStartedService();
		AndroidAPI.RegisterGCM(activity);
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ShiverRegistrationIntentService.class.getName(), start.getComponent().getClassName());
		List<String> sent = UnityTrap.messages(() -> {
			// Running the service with that intent produces a token, which reaches
			// MainFramework.OnReceivePushToken once the looper runs.
			Robolectric.buildIntentService(ShiverRegistrationIntentService.class, start).handleIntent();
			idle();
		});
		String token = AndroidAPI.GetDeviceToken();
		assertFalse(token.isEmpty());
		assertEquals(Arrays.asList("MainFramework.OnReceivePushToken " + token), sent);
		// After a successful registration the error string is empty.
		assertEquals("", AndroidAPI.GetTokenError());
		// Once a token exists, RegisterGCM sends it again right away, without any looper run.
		assertEquals(Arrays.asList("MainFramework.OnReceivePushToken " + token), UnityTrap.messages(() -> AndroidAPI.RegisterGCM(activity)));

		// A token refresh starts the registration service again.
		ShiverIDListenerService listener = Robolectric.buildService(ShiverIDListenerService.class).create().get();
		listener.onTokenRefresh();
		assertEquals(ShiverRegistrationIntentService.class.getName(),
				shadowOf(listener).getNextStartedService().getComponent().getClassName());
	}

	/**
	 * getNextScheduledAlarm removes the alarm from the shadow's list; this returns the intent its
	 * PendingIntent carries, which is what the receiver would get when the alarm fires.
	 */
	private Intent fireAlarm() {
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		return shadowOf(alarm.operation).getSavedIntent();
	}

	@Test
	public void localPushIsScheduledAndPostedWhenTheAppIsNotInFront() {
		long before = System.currentTimeMillis();
		AndroidAPI.SendLocalPush(activity, 7, 60_000, "Your troops are ready");
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The trigger time is at least the call time plus the 60,000 ms delay, so the delay counts
		// from now.
		assertTrue(alarm.getTriggerAtMs() >= before + 60_000);
		Intent fired = fireAlarm();

		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// While the app's process is in the foreground, the receiver posts no notification.
		setProcesses(process("com.lanlevel.stateofchaos", ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND));
		new ShiverLocalPushNotificationReceiver().onReceive(activity, fired);
		assertEquals(0, shadowOf(notifications).size());

		// Once the process is cached, the same intent posts a notification with the app name as
		// title and the message as text.
		setProcesses(process("com.lanlevel.stateofchaos", ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED));
		new ShiverLocalPushNotificationReceiver().onReceive(activity, fired);
		Notification posted = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(activity.getString(R.string.app_name), shadowOf(posted).getContentTitle());
		assertEquals("Your troops are ready", shadowOf(posted).getContentText());

		AndroidAPI.CancelAllNotifications();
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void localPushIsCancelled() {
		AndroidAPI.SendLocalPush(activity, 7, 60_000, "Your troops are ready");
		// Cancelling with the same id, 7, removes the scheduled alarm.
		AndroidAPI.CancelLocalPush(activity, 7);
		assertNull(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
	}

	@Test
	public void brightnessIsSetAndRestoredAfterSleep() {
		AndroidAPI.SetAutoBrightness(activity, true);
		assertTrue(AndroidAPI.IsAutoBrightnessMode(activity));
		// Setting a manual level turns auto mode off; 128 is stored and also applied to the window
		// as 128/255, about 0.502.
		AndroidAPI.Brightness(activity, 128);
		idle();
		assertFalse(AndroidAPI.IsAutoBrightnessMode(activity));
		assertEquals(128, AndroidAPI.GetBrightness(activity));
		assertEquals(128 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

		// 300 is above 255, so the stored level stays at 128.
		AndroidAPI.Brightness(activity, 300);
		idle();
		assertEquals(128, AndroidAPI.GetBrightness(activity));

		// Sleep dims the window to 0.1, and wake-up restores the stored 128/255 instead of full
		// brightness.
		AndroidAPI.ScreenSleep(activity);
		idle();
		assertEquals(0.1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
		AndroidAPI.ScreenWakeUp(activity);
		idle();
		assertEquals(128 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	@Test
	public void messengerInviteAnswersFromTheDeviceAndStartsTheLink() throws org.json.JSONException {
		// Invite support depends on whether some activity resolves a send intent for the link URI,
		// and none does yet.
		assertFalse(AndroidAPI.CanKakaoInvite(activity));
		ResolveInfo messenger = new ResolveInfo();
		messenger.activityInfo = new android.content.pm.ActivityInfo();
		messenger.activityInfo.packageName = "com.kakao.talk";
		messenger.activityInfo.name = "LinkActivity";
		messenger.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		messenger.activityInfo.applicationInfo.packageName = "com.kakao.talk";
		// Registering a resolver for exactly that intent changes the answer to true.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND, Uri.parse("kakaolink://send")), messenger);
		assertTrue(AndroidAPI.CanKakaoInvite(activity));

		AndroidAPI.SendKakaoInvite(activity, "Join me", "soc://start", "market://soc", "soc://ios", "https://store/soc");
		idle();
		// The started activity's URI carries the message, the app id, the app name, and a JSON
		// metainfo whose first entry holds the execute URL.
		Uri link = shadowOf(activity).getNextStartedActivity().getData();
		assertEquals("kakaolink", link.getScheme());
		assertEquals("Join me", link.getQueryParameter("msg"));
		assertEquals("com.lanlevel.stateofchaos", link.getQueryParameter("appid"));
		assertEquals(activity.getString(R.string.app_name), link.getQueryParameter("appname"));
		assertEquals("soc://start", new org.json.JSONObject(link.getQueryParameter("metainfo")).getJSONArray("metainfo").getJSONObject(0).getString("executeurl"));
	}

	@Test
	public void restartAndFinishEndTheProcess() {
		// restart schedules an RTC alarm, which does not wake the device, and then exits with
		// status 2.
		assertEquals(Integer.valueOf(2), UnityTrap.exitStatus(() -> AndroidAPI.restart(activity)));
		assertEquals(AlarmManager.RTC, shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().getType());
		// Finishing the activity also ends the process, with status 0.
		assertEquals(Integer.valueOf(0), UnityTrap.exitStatus(activity::finish));
	}
}
