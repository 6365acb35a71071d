/*
 * Connects a Unity player activity to Android device services through mostly static methods that
 * the game calls for device ids, network, memory, storage, brightness, vibration, notifications,
 * web pages, banners, video and sharing. onCreate fills the static fields and
 * CommonUtilities.APP_CONTEXT that many of those methods read, so it must run before them. UI work
 * goes to the caller's UI thread through runOnUiThread. The static activity, URL and bridge fields
 * keep the latest caller's values, and later calls such as a movie retry or a web-page teardown
 * reuse them. Push tokens come back from a registration service and go to a Unity object by
 * message, and local notifications are alarms keyed by id.
 */
package com.lanlevel.stateofchaos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AndroidAPI extends UnityPlayerActivity {

	private static final String TAG = "AndroidAPI";
    /**
     * Request code for the Play Services error dialog, so its result comes back through
     * onActivityResult.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Set once in onCreate and returned by getAndID; it stays empty until then.
     */
    private static String _android_id = "";			//Android ID;
	/**
	 * Last movie URL given to PlayMovieURL; the retry button in RePlayMovieAlertMsg plays it
	 * again.
	 */
	private static String _strUrl;
	/**
	 * Written before the web runnable is posted and read inside it when it runs.
	 */
	private static String _strUrlWeb;
	/**
	 * The progress dialog on screen, or null. ShowProgreesDlg and PlayMovieURL replace it, and
	 * DismissProgreesDlg dismisses it and sets it back to null.
	 */
	public static ProgressDialog mSpinner = null;
	public static Toast mToast;

	/**
	 * _vibe and _activityMgr are set only in onCreate, so static calls that use them before that
	 * find null.
	 */
	private static Vibrator _vibe = null;
	private static ActivityManager _activityMgr = null;
	/**
	 * Divisor that turns byte counts into megabytes in GetFreeMemInfo and GetSDCardCapacity.
	 */
	private static int MEGABYTE = 1024 * 1024;   // 1MB
	/**
	 * Window brightness saved by ScreenSleep on the 0..1 scale. A value of 0 means nothing is
	 * saved, and ScreenWakeUp then leaves the window as it is.
	 */
	private static float BackupLight = 0;

	private static BroadcastReceiver _mRegistrationBroadcastReceiver = null;

	/**
	 * Immersive sticky flags that hide the navigation and status bars while the layout stays full
	 * screen; resetImmersive applies them.
	 */
	static int hideFlags =    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_FULLSCREEN;

	/**
	 * Last activity passed to the video, dialog and toast methods. Posted runnables read this
	 * field when they run, not when they are posted.
	 */
	private static Activity _activity = null;
	/**
	 * A new bridge is made on each PlayMovieURL, and onPause and onResume pass the lifecycle on to
	 * it.
	 */
	private static VideoViewBridge	_video = null;

	private static Activity _activityWeb = null;				//WebView Activity
	/**
	 * Made once and then reused by both ConnectWebPage variants, DestoryWebPage, SetMarginsWebPage
	 * and onActivityResult.
	 */
	private static WebViewBridge	_web = null;				//WebView Bridge;

	/**
	 * Name of the Unity object handed to the web bridge, stored so the posted runnable can read
	 * it.
	 */
	private static String _goName = null;
	/**
	 * The four margins are kept in static fields so the runnable in SetMarginsWebPage reads the
	 * values of the latest call.
	 */
	private static int _left = 0;
	private static int _top = 0;
	private static int _right = 0;
	private static int _bottom = 0;

	/**
	 * Made on the first OpenBanner and reused by later opens and by CloseBanner.
	 */
	private static BannerBridge _banner = null;

	/**
	 * Made lazily from the application context by the first Kakao call and then reused.
	 */
	private static KakaoLink _kakao = null;

	public static final int INET4ADDRESS = 1;				//IP Address Type Parameter;
	public static final int INET6ADDRESS = 2;				//IP Address Type Parameter;

	private Runnable resetImmersive = new Runnable() {
		@SuppressLint("NewApi")
		@Override
		public void run()
		{
			getWindow().getDecorView().setSystemUiVisibility(hideFlags);
			Log.d("LOH", "Hide navimenu runable");
			// Re-posts itself every 3000 ms, so the hide flags are reapplied after the system bars
			// come back. hideSoftKey restarts the one loop, and onDestroy ends it.
			mHandler.postDelayed(resetImmersive, 3000);
		}
	};

	/**
	 * Made while the activity is constructed on the main thread, so resetImmersive runs on the UI
	 * thread, where window calls are allowed.
	 */
	private Handler mHandler = new Handler();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set before CancelAllNotifications, which reads it to get the notification service.
		CommonUtilities.APP_CONTEXT = this.getApplicationContext();

		CancelAllNotifications();
		// 디바이스 ID 가져오기.
		_android_id = Secure.getString(this.getContentResolver(), Secure.ANDROID_ID);

		Log.i(TAG, "_android_id =" + _android_id);

		_vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		_activityMgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		CommonUtilities.APP_ID = getPackageName();
		Log.i(TAG, "APP_ID =" + CommonUtilities.APP_ID);

		// When Play Services is missing, setup stops here, after the static fields above are set,
		// so later static calls that use them (for example _vibe or _activityMgr) still work.
		if(!checkPlayServices())
		{
			return; //Fail Play Store
		}

		// Starts the token registration service, then runs the process sweep with the _activityMgr
		// set above.
		TokenCheck();
		OtherAppKill();
	}

	/**
	 * Clears every notification this app has posted. It needs CommonUtilities.APP_CONTEXT, so it
	 * only works after onCreate has set it.
	 */
	public static void CancelAllNotifications() {
		NotificationManager nManager = (NotificationManager) CommonUtilities.APP_CONTEXT.getSystemService(Context.NOTIFICATION_SERVICE);
		nManager.cancelAll();
	}

	/**
	 * Uses _activityMgr, so onCreate must have run first.
	 */
	public static boolean isEmulator(Activity activity)
	{
		// The checks run in order. A kernel version that contains x86 returns true at once.
		// Otherwise the id and build checks set the flag, and a running process whose name holds
		// either marker also sets it.
		boolean emulator = false;
		String kernelVersion  = System.getProperty("os.version");

		Log.d("Unity", "kernelVersion =" + kernelVersion);

		if( null != kernelVersion && kernelVersion.contains("x86") )
			return true;
		String android_id = Settings.Secure.getString(activity.getContentResolver(), Secure.ANDROID_ID);

		Log.d("Unity", "android_id =" + android_id);
		Log.d("Unity", "Bulid.PRODUCT =" + Build.PRODUCT);

		// Built only for the debug log. It uses no format arguments, so it is the joined text
		// itself.
		String testMsg = String.format("\n IsWifiConnect:" + IsWifiConnect(activity) + "\n Build.CPU_ABI :" + Build.CPU_ABI
				+ "\n Build.CPU_ABI2:" + Build.CPU_ABI2 + "\n Build.HARDWARE" + Build.HARDWARE
				+ "\n Build.USER" + Build.USER + "\n Build.BRAND" + Build.BRAND);

		Log.d("Unity", testMsg);

		// An empty Android ID, an sdk product name or unknown hardware each count as an emulator.
		emulator = TextUtils.isEmpty(android_id) || "google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT) || Build.HARDWARE.equals("unknown");

		// Looks at each running process and stops at the first one whose name contains either
		// marker.
		List<ActivityManager.RunningAppProcessInfo> procInfos = _activityMgr.getRunningAppProcesses(); //job 수행중인 process 가져오기
		for (int i = 0; i < procInfos.size(); i++ )
		{
			if( procInfos.get(i).processName.contains("mvagent") || procInfos.get(i).processName.contains("strai.frep") )	// 모바일 애니콘 등으로 작업중일 경우. 버젼에 따라 이름이 다를 수 있다.
			{
				emulator = true;
				break;
			}
		}

		return emulator;
	}

	/**
	 * Narrower check that uses only the product name and a hardware name containing vbox86, with
	 * no process or id lookup.
	 */
	public static boolean isEmulatorTest() {
		return "google_sdk".equals(Build.PRODUCT) || Build.HARDWARE.contains("vbox86");
	}

	/**
	 * The receiver made here is empty and this method doesn't register it. RegisterGCM later puts
	 * its own receiver in the same field. The method's real effect is starting the registration
	 * service.
	 */
	private void TokenCheck() {
		// Registering BroadcastReceiver
		if (_mRegistrationBroadcastReceiver == null) {
			_mRegistrationBroadcastReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
				}
			};
		}

		Intent intent = new Intent(this, ShiverRegistrationIntentService.class);
		startService(intent);
	}

	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		// Any result other than SUCCESS returns false. A problem the user can resolve shows
		// Google's dialog, and any other problem finishes the activity.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
						.show();
			} else {
				Log.i("MainActivity", "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}


	/**
	 * Walks the running processes and skips this app's own pid. It calls restartPackage on a
	 * process name when the process is not of service importance, or when the name contains the
	 * marker. Names containing either excluded word are left alone. For example, a foreground
	 * process named with the marker is restarted, and a service process without it is skipped.
	 */
	private void OtherAppKill()
	{
		List<ActivityManager.RunningAppProcessInfo> procInfos = _activityMgr.getRunningAppProcesses(); //job 수행중인 process 가져오기
		for (int i = 0; i < procInfos.size(); i++)
		{

			int pid = procInfos.get(i).pid; //수행중 id
			int Importance = procInfos.get(i).importance;
			if (pid != android.os.Process.myPid()) //실행 중에 나는 빼기
			{

			
				if (Importance != RunningAppProcessInfo.IMPORTANCE_SERVICE || //서비스 프로세스 빼고
					procInfos.get(i).processName.contains("mvagent"))    // 모바일 애니콘 등으로 작업중일 경우. 버젼에 따라 이름이 다를 수 있다.
				{

					if(!procInfos.get(i).processName.contains("facebook") && //페이스북 앱 빼고
						!procInfos.get(i).processName.contains("nhn"))       //엔에이치엔 앱 빼고
							_activityMgr.restartPackage(procInfos.get(i).processName);

					
				}
			}
		}


	}

	/**
	 * System.exit does not return normally, so finishing this activity ends the whole process.
	 * checkPlayServices depends on this when the device is unsupported.
	 */
	@Override
	public void finish()
	{
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
		super.finish();
	}


	/**
	 * Static restart helper: it schedules the relaunch and then exits with status 2.
	 */
	public static void restart(Activity act)
	{
		// Rebuilds this activity's launch intent, which keeps its own flags. The alarm fires it
		// about 200 ms after System.exit(2) has ended the current process.
		PendingIntent RESTART_INTENT = PendingIntent.getActivity(act.getBaseContext(), 0, new Intent(act.getIntent()), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager mgr = (AlarmManager)act.getSystemService(ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200, RESTART_INTENT); //0.2초 후 재실행

		System.exit(2);
	}

	public static String getAndID() {
		return _android_id;
	}

	/**
	 * Vibrates for the given number of milliseconds with the vibrator from onCreate.
	 */
	public static void Vibrator(long milliSeconds) {
		_vibe.vibrate(milliSeconds);
	}

	/**
	 * Stores the activity and URL, then makes the video bridge on the UI thread. With ShowToast
	 * set, a loading spinner and an intro toast also appear, and both use localized strings from
	 * CommonUtilities.
	 */
	public static void PlayMovieURL(Activity activity, String url, final boolean ShowToast, final float nVolume)
	{
		_activity = activity;
		_strUrl = url;
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				_video = new VideoViewBridge();
				_video.CreateDlg(_activity, _strUrl, ShowToast, nVolume);

				if(ShowToast)
				{
					mSpinner = ProgressDialog.show(_activity, "", CommonUtilities._GetString(_activity, "loading"), true);
					mToast = Toast.makeText(_activity, CommonUtilities._GetString(_activity, "movie_intro"), Toast.LENGTH_LONG);
					mToast.show();
				}
			}
		});
	}

	// Web Browser 호출.
	public static void WebURL(Activity activity, final String url) {
		// Any string is parsed and sent as a VIEW intent. If no app can handle it, startActivity
		// throws ActivityNotFoundException.
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity( it );
	}

	/**
	 * Stores the caller's activity, URL and object name, then sets up the web bridge on that
	 * activity's UI thread. The same bridge is reused and set up again on each call.
	 */
	public static void ConnectWebPage(Activity activity, String goName, final String url, final boolean Visility, final boolean bAccessBack, final boolean bAppQuit, final boolean bShowCloseButton) {
		_activityWeb = activity;
		_strUrlWeb = url;
		_goName = goName;

		_activityWeb.runOnUiThread(new Runnable() {
			public void run() {
				if (_web == null)
					_web = new WebViewBridge();

				_web.Init(_activityWeb, _goName, _strUrlWeb, Visility, bAccessBack, bAppQuit, bShowCloseButton);
			}
		});
	}

	/**
	 * Same flow as ConnectWebPage, but the bridge's Init_PostURL receives the POST body, the
	 * full-screen flag and the size.
	 */
	public static void ConnectWebPage_PostUrl(Activity activity, String goName, final String url, final boolean Visility, final byte[] postData, final boolean FullScreen, final int SizeX, final int SizeY) {
		_activityWeb = activity;
		_strUrlWeb = url;
		_goName = goName;

		_activityWeb.runOnUiThread(new Runnable() {
			public void run() {
				if (_web == null)
					_web = new WebViewBridge();

				_web.Init_PostURL(_activityWeb, _goName, _strUrlWeb, Visility, postData, FullScreen, SizeX, SizeY);
			}
		});

	}

	public static void DestoryWebPage()
	{
		// Does nothing when no web page was ever opened. The bridge is not set back to null, so
		// later calls still reach the same bridge.
		if(_web!=null)
		{
			_activityWeb.runOnUiThread(new Runnable() {
				public void run() {

					_web.Destory();

				}
			});

		}
	}

	public static void SetMarginsWebPage(int left, int top, int right, int bottom)
	{
		_left = left;
		_top = top;
		_right = right;
		_bottom = bottom;
		if(_web!=null)
		{
			_activityWeb.runOnUiThread(new Runnable() {
				public void run() {

					_web.SetMargins(_left, _top, _right, _bottom);

				}
			});

		}
	}

	// Session값 보존
	public static void SaveOauthToken(Activity activity, String OauthToken) {
		// The token goes in the private preferences file "log" under "authToken". commit writes it
		// before this method returns.
		SharedPreferences pref = activity.getSharedPreferences("log", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString("authToken", OauthToken);
		editor.commit();
	}

	// Session값 복원.
	public static String GetOauthToken(Activity activity) {
		SharedPreferences pref = activity.getSharedPreferences("log", Activity.MODE_PRIVATE);

		// Returns an empty string when no token has been saved.
		return pref.getString("authToken", "");
	}

	// Wifi 접속여부 확인.
	public static boolean IsWifiConnect(Activity activity) {
		ConnectivityManager conMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Asks only about the Wi-Fi network type, so mobile data counts as not connected.
		NetworkInfo netInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// getNetworkInfo(TYPE_WIFI) is null on devices without Wi-Fi.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	// Google PlayStore Open.
	public static void ConnectGooglePlay(Activity activity, final String marketURL) {

		// Opens the market URL and then ends the process at once with System.exit.
		Uri uri = Uri.parse(marketURL);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
		System.exit(0);
	}


	// Push Notification Token Id값 Return.
	public static String GetDeviceToken() {
		// Null or empty until registration has stored a token; RegisterGCM checks for both cases.
		return CommonUtilities.REGISTRATION_ID;
	}

	public static long GetCid() {
		return CommonUtilities.USER_CID;
	}

	// 현재 사용할 수 있는 메모리 값 (MB).
	public static float GetFreeMemInfo() {
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();

		_activityMgr.getMemoryInfo(memInfo);

		// availMem is in bytes. For example, 1610612736 bytes divided by 1048576 gives 1536.0 MB.
		return memInfo.availMem / (float) MEGABYTE;
	}

	// 동영상 재생시 오류시 Alert Msg.
	public static void RePlayMovieAlertMsg(Activity activity) {

		_activity = activity;
		// The retry button plays _strUrl again with the toast on and volume 1.0. The negative
		// button only closes the dialog.
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(_activity)
					.setTitle(CommonUtilities._GetString(_activity, "notify"))
					.setMessage(CommonUtilities._GetString(_activity, "failed_movie"))
					.setPositiveButton(CommonUtilities._GetString(_activity, "retry"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							PlayMovieURL(_activity, _strUrl, true, 1.0f);
							return;
						}
					})
					.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						
						}
					}).create().show();		
			}
		});
	}

	// 운영체제 버전정보 가져오기.
	public static String GetOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static void ShowProgreesDlg(Activity activity, String Msg) {
		_activity = activity;
		
		// Shows a new spinner and stores it in mSpinner without dismissing one that may already be
		// shown.
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				mSpinner = ProgressDialog.show(_activity, "", Msg, true);
			}
		});
	}

	public static void DismissProgreesDlg() {
		// Because the field is cleared, a second call does nothing.
		if (mSpinner != null) {
			mSpinner.dismiss();
			mSpinner = null;
		}


	}

	public static void Toast(Activity activity, final String msg) {
		_activity = activity;
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(_activity, msg, Toast.LENGTH_LONG);
				// Shown near the top of the screen, 50 pixels down, instead of at the default
				// bottom position.
				toast.setGravity(Gravity.TOP, 0, 50);
				toast.show();
			}
		});
	}

	public static String GetPhonyNumber(Activity activity)
	{
	    TelephonyManager telMgr = (TelephonyManager)activity.getSystemService( Context.TELEPHONY_SERVICE );


	    // Returns whatever the telephony service reports, which can be null or empty when no
	    // number is stored on the SIM.
	    return telMgr.getLine1Number();
	}

	public static String GetPhonyAgencyName(Activity activity)
	{
	    TelephonyManager telMgr = (TelephonyManager)activity.getSystemService( Context.TELEPHONY_SERVICE );


	    return telMgr.getNetworkOperatorName(); //텔레콤 이름.
	}

	public static String GetPackageName(Activity activity)
    {
        return activity.getPackageName();
    }


	public static String GetFileDir(Activity activity)
	{
		// getExternalFilesDir returns null when shared storage is not available, and this call
		// then throws.
		String dir = activity.getExternalFilesDir(null).getPath();
		return dir;
	}
	
	public static String GetRootDir(Activity activity)
	{
		
		return Environment.getExternalStorageDirectory().getPath();
	}	
	
	// GCM Tocken Id Error Message
	public static String GetTokenError() {
		return CommonUtilities.NOTICE_ERROR;
	}

	// 외부 메모리 용량 (1MB = 1024KB)  -1 가져오기 실패.
	public static long GetSDCardCapacity() {
		// Stays -1 when reading the file system stats throws, as the original comment says.
		long availableSpace = -1L;

		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());

			stat.restat(Environment.getExternalStorageDirectory().getPath());
			// Both values are cast to long before they are multiplied, so large volumes can't
			// overflow int. For example, 100000 blocks of 4096 bytes give 409600000 bytes, which
			// is 390 MB after the division truncates.
			availableSpace = (long) stat.getAvailableBlocks() *(long) stat.getBlockSize() / MEGABYTE;
		}catch (Exception e)
		{
			e.printStackTrace();
		}
       
		return availableSpace;
	}

	//Screen sleep mode.
	public static void ScreenSleep(final Activity activity)
    {
        try{
			// The outer try only covers posting the runnable. Errors inside the runnable are not
			// caught by it, except for the brightness read.
			activity.runOnUiThread(new Runnable() {
				public void run() {

					try{

						// The raw system brightness (0..255) is scaled to the 0..1 window range, as
						// Brightness does. For example, 128 is stored as about 0.50.
						BackupLight = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
					}catch(Exception e)
					{
						Log.i("log13","ScreenSleep BackupLight Exception ="+e.getMessage());
					}

					WindowManager.LayoutParams params = activity.getWindow().getAttributes();
					// Dims only this window to 0.1. The system brightness setting stays as it is.
					params.screenBrightness = 0.1f;
					activity.getWindow().setAttributes(params);

				}
			});
		}catch(Exception e)
        {
            Log.i("log13","ScreenSleep Exception ="+e.getMessage());
        }

    }


    public static void ScreenWakeUp(final Activity activity)
    {
        try{


			// Tested on the calling thread, while the restore and the reset to 0 happen later on
			// the UI thread. A saved value of 0, from a system brightness of 0 or a failed read,
			// restores nothing.
			if(BackupLight > 0)
			{
				activity.runOnUiThread(new Runnable() {
					public void run() {

						WindowManager.LayoutParams params = activity.getWindow().getAttributes();
						params.screenBrightness = BackupLight;
						activity.getWindow().setAttributes(params);
						BackupLight = 0;
					}
				});

			}
		}catch(Exception e)
		{
			Log.i("log13","ScreenWake Exception ="+e.getMessage());
		}
    }

	public static void OpenBanner(Activity activity, final String goName, final String url, final int sizeX, final int sizeY, final boolean bVisibility)
	{

		// Makes the banner bridge on first use and sets it up again with the new URL, size and
		// visibility on each call.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (_banner == null)
					_banner = new BannerBridge();

				_banner.Init(activity, goName, url, sizeX, sizeY, bVisibility);
			}
		});
	}

	public static void CloseBanner(Activity activity)
	{
		// Does nothing if no banner was ever opened. The bridge object stays in the field after
		// Destory.
		if(_banner!=null)
		{
			activity.runOnUiThread(new Runnable() {
				public void run() {

					_banner.Destory();

				}
			});

		}
	}

	//앱 메모리 사용량을 알아내자. MB 단위로 계산되어서 전달해 줌.
	public static long GetAppMemory(Activity activity) {
	    long totalPss;
	    Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
	    Debug.getMemoryInfo(memInfo);
	    // getTotalPss is in kilobytes. For example, 153600 KB divided by 1024 gives 150 MB, and
	    // any remainder is truncated.
	    totalPss = memInfo.getTotalPss(); //Pss KB
	    return totalPss/1024;
	}

	//푸시 토큰을 받기 위한 동작
    public static void RegisterGCM(Activity activity) {
	// Registering BroadcastReceiver
		_mRegistrationBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The receiver unregisters itself on the first broadcast, so each RegisterGCM call
				// reports at most one token through it.
				CommonUtilities.APP_CONTEXT.unregisterReceiver(this);
				UnityPlayer.UnitySendMessage("MainFramework", "OnReceivePushToken",CommonUtilities.REGISTRATION_ID);
			}
		};
		// If a token already exists, it is sent to Unity right away. Otherwise the registration
		// service is started, and the receiver sends the token once the service has stored it.
		if (!(CommonUtilities.REGISTRATION_ID == null || CommonUtilities.REGISTRATION_ID.isEmpty())) {
			UnityPlayer.UnitySendMessage("MainFramework", "OnReceivePushToken",CommonUtilities.REGISTRATION_ID);
		} else {
			IntentFilter filter = new IntentFilter(ShiverRegistrationIntentService.REGISTRATION_COMPLETE);
			// On SDK 26 and newer the receiver is registered with RECEIVER_NOT_EXPORTED. Older
			// versions use the plain overload.
			if (Build.VERSION.SDK_INT >= 26)
				CommonUtilities.APP_CONTEXT.registerReceiver(_mRegistrationBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			else
				CommonUtilities.APP_CONTEXT.registerReceiver(_mRegistrationBroadcastReceiver, filter);
			Intent intent  = new Intent(CommonUtilities.APP_CONTEXT, ShiverRegistrationIntentService.class);
			CommonUtilities.APP_CONTEXT.startService(intent);
		}
	}
	public static void SendLocalPush(Activity activity, int id, long time_ms, String message) {
		Log.d(TAG, "SENDING LOCAL PUSH NOTIF");
		Intent intent = new Intent(activity, ShiverLocalPushNotificationReceiver.class);
		intent.putExtra("msg", message);
		// The id is the request code, so each id is its own alarm. Sending the same id again with
		// FLAG_UPDATE_CURRENT replaces the message in the pending alarm.
		PendingIntent sender = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// time_ms is relative to now; 60000 fires one minute later. RTC_WAKEUP wakes the device to
		// deliver it.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time_ms, sender);
		Log.d(TAG, "ADDMessage ID:" + id + " Message:" + message + "TriggerTime: " + (System.currentTimeMillis() + time_ms));
	}

	public static void CancelLocalPush(Activity activity, int id) {
		Intent intent = new Intent(activity, ShiverLocalPushNotificationReceiver.class);
		// Rebuilds an intent for the same receiver with the same id, which matches the scheduled
		// alarm even without the message extra, so cancel can find it.
		PendingIntent pendnigintent = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
		am.cancel(pendnigintent);
		Log.d(TAG, "Cancel Message ID:" + id);
	}

	//밝기 조절.
	public static void Brightness(final Activity activity, final int Brightness)
	{
		// Switches the system to manual brightness first, even when the value given turns out to
		// be out of range.
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

		try{
			activity.runOnUiThread(new Runnable() {
				public void run() {

					// Only 1..255 is applied. For example, 128 sets the window to about 0.50 and
					// writes 128 to the system setting. Other values leave both unchanged.
					if(Brightness > 0 && Brightness <= 255)
					{
						WindowManager.LayoutParams params = activity.getWindow().getAttributes();
						params.screenBrightness = Brightness/255.0f;
						activity.getWindow().setAttributes(params);

						Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, Brightness);
					}
				}
			});
		}catch(Exception e)
		{
			Log.i("log13","ScreenSleep Exception ="+e.getMessage());
		}
	}


	//밝기 값 얻어오기.
	public static int GetBrightness(Activity activity)
	{
		// Returns 0 when the setting can't be read.
		int nBrightness = 0;
		try{
			nBrightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);

		}catch(Settings.SettingNotFoundException  e)
		{
			e.printStackTrace();
		}

		return nBrightness;
	}

	//자동 밝기 설정 얻어오기.
	public static boolean IsAutoBrightnessMode(Activity activity)
	{
		// Starts at 1, the value of SCREEN_BRIGHTNESS_MODE_AUTOMATIC, so a missing setting reports
		// automatic mode.
		int brightnessmode = 1;

		try{
			brightnessmode = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);

		}catch (Settings.SettingNotFoundException e)
		{
			e.printStackTrace();
		}

		return brightnessmode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
	}

	public static void SetAutoBrightness(Activity activity, boolean bauto)
	{
		if(bauto)
			Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		else
			Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	public static boolean CanKakaoInvite(Activity activity)
	{
		// Makes the link object once from the application context, then reports whether its intent
		// is available.
		if(_kakao == null)
			_kakao = KakaoLink.getLink(activity.getApplicationContext());

		return _kakao.isAvailableIntent();
	}

	public static void SendKakaoInvite(final Activity activity, final String inviteMessage, final String andSchema, final String andMarket, final String iosSchema, final String iosMarket)
	{
		if(_kakao == null)
			_kakao = KakaoLink.getLink(activity.getApplicationContext());

		activity.runOnUiThread(new Runnable() {
			public void run() {

					// Builds one metadata map for Android and one for iOS, each holding the os,
					// execute URL and install URL, and passes both in a list. Any exception is
					// only logged.
					ArrayList<Map<String, String>> ArrMetaInfo = new ArrayList<Map<String, String>>();
				try{
					Map<String , String> metaInfoAndroid = new Hashtable<String, String>(1);
					metaInfoAndroid.put("os", "android");
					metaInfoAndroid.put("executeurl", andSchema);
					metaInfoAndroid.put("installurl", andMarket);
					ArrMetaInfo.add(metaInfoAndroid);

					Map<String , String> metaInfoIOS = new Hashtable<String, String>(1);
					metaInfoIOS.put("os", "ios");
					metaInfoIOS.put("executeurl", iosSchema);
					metaInfoIOS.put("installurl", iosMarket);
					ArrMetaInfo.add(metaInfoIOS);

					_kakao.openKakaoAppLink(activity, "http://3p.gamestudio.example", inviteMessage, activity.getPackageName().toString(), "version", CommonUtilities._GetString(activity, "app_name"), "UTF-8", ArrMetaInfo);
				} catch( Exception e ){
                	Log.e("test", "kakao Exception ="+e.getMessage());
				}
			}

		});
	}





	@Override
	protected void onResume() {
        // super runs first, then the Play Services check runs again on each resume.
        super.onResume();

        // The rest runs only when the Play Services check passes. On failure, the check either
        // shows the resolution dialog or calls finish(), which ends the process.
        if(checkPlayServices()){
            // Restarts the immersive loop and resumes the video bridge if one exists.
            if(Build.VERSION.SDK_INT >= 19)
                hideSoftKey();

            if(_video != null)
                _video.Resume();
        }
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results go to the web bridge first, then to the Unity activity.
		if(_web!=null)
			_web.onActivityResult(requestCode, resultCode, data);
	 
		 super.onActivityResult(requestCode, resultCode, data);

	}




	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pauses the video bridge so playback stops while the activity is in the background.
		if(_video != null)
			_video.Pause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Removes the pending resetImmersive post, which ends the repeating loop so it no longer
		// touches the destroyed window.
		mHandler.removeCallbacks(resetImmersive);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	public void hideSoftKey(){

		if(Build.VERSION.SDK_INT >= 19)
		{
			// Removes any pending post before posting again, so only one loop runs even when
			// onResume calls this many times.
			mHandler.removeCallbacks(resetImmersive);
			mHandler.post(resetImmersive);
		}
	}

	public String Getimei()
	{
	    TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        // Returns the value the telephony service reports. getDeviceId can throw or return null
        // when the app lacks the permission or the device has no radio.
        String imei = mTelephonyMgr.getDeviceId();
		return imei;
	}

	public String Getimsi()
	{
	    TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        String imsi = mTelephonyMgr.getSubscriberId();
		return imsi;
	}

	/**
	 * Returns the first address that is not loopback and matches the requested type, looking at
	 * each interface in order. It returns null for any other type value, when no address matches,
	 * or when the lookup throws.
	 */
	public static String getLocalIpAddress( int type ) {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
			{
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
				{
					InetAddress inetAddress = enumIpAddr.nextElement(); // ipv4 , 6용 코드
					if( !inetAddress.isLoopbackAddress() )
					{
						switch( type )
						{
							case INET4ADDRESS : if( inetAddress instanceof Inet4Address ) return inetAddress.getHostAddress().toString();
								break;
							case INET6ADDRESS : if( inetAddress instanceof Inet6Address ) return inetAddress.getHostAddress().toString();
								break;
						}
					}
				}
			}
		} catch (Exception ex) { }

		return null;
	}

	String GetAppVersion()
	{
		// Stays an empty string when the package lookup fails.
		String Version = "";
		try{
			PackageInfo i  = getPackageManager().getPackageInfo(getPackageName(), 0);
			Version = i.versionName;
		}
		catch(Exception e){
		}
		return Version;
	}

	String GetCountry()
	{
		// Returns the country part of the current configuration's locale, which can be empty when
		// the locale has no country.
		Locale systemLocale = getResources().getConfiguration().locale;
		return systemLocale.getCountry(); //국가 코드
	}

	String GetMacAddress()
	{
		WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Reads the MAC address from the current Wi-Fi connection info.
		WifiInfo info = manager.getConnectionInfo();
        return info.getMacAddress();
	}

	String GetManufturer()
	{
        return android.os.Build.MANUFACTURER;
	}

	String GetModelName()
	{
        return android.os.Build.MODEL;
	}

}
