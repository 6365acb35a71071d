/*
 * Turns a local-notification broadcast into a system notification whose text comes from the "msg"
 * extra, but only when the app's own process is not in the foreground. It scans the running
 * processes for one named after the package with foreground importance. If none is found, it
 * builds a tap intent that opens AndroidAPI and posts a notification with the default notification
 * sound.
 */
package com.lanlevel.stateofchaos;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.List;

public class ShiverLocalPushNotificationReceiver extends BroadcastReceiver {

    private static final String TAG = "ShiverLocalPush";

    @Override
    public void onReceive(Context context, Intent intent) {        
    	try {
	    	Log.d(TAG, "STARTING Local Push Notification On Receive");
	    	//Grab extras
	    	Bundle bundle = intent.getExtras();
	    	// A missing extras bundle throws here and ends in the catch, so no notification is
	    	// shown.
	    	String extra_message = bundle.getString("msg");
	    	String packageName = context.getPackageName();
	    	long when = System.currentTimeMillis();
	    	
	    	ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	    	List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
	    	boolean isAndroidAppOpen = false;
	    	for (ActivityManager.RunningAppProcessInfo appProcess : procInfos)
	    	{
	    	    // Both checks must hold: a foreground process with another name, or this package
	    	    // in the background, does not count as open.
	    	    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND 
	    	    		&& appProcess.processName.equals(packageName))
	    	    {
	    	    	isAndroidAppOpen = true;
	    	    	break;
	    	    }
	    	}
	    	
	    	// Only notify while the app is not in the foreground
	    	if(!isAndroidAppOpen)
		    {
				Intent applicationIntent = new Intent(context, AndroidAPI.class);
				applicationIntent.setAction(Intent.ACTION_MAIN);
				applicationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				// NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TOP
				// with SINGLE_TOP reuses a running instance rather than stacking a new one.
				applicationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
				// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
				// PendingIntent, updated in place.
				PendingIntent pit = PendingIntent.getActivity(context, 0, applicationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
				Uri alarmsound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
				// Auto-cancel removes the notification once it is tapped.
				NotificationCompat.Builder notif = new NotificationCompat.Builder(context)
					.setSmallIcon(CommonUtilities._GetDrawable(context, "notification_icon"))
					.setContentTitle(CommonUtilities._GetString(context,"app_name"))
					.setContentText(extra_message)
					.setAutoCancel(true)
					.setSound(alarmsound)
					.setContentIntent(pit);
				
				// Get an instance of the NotificationManager service
		    	NotificationManager mNotificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		    	
		    	// The ID is the time in ms cut to an int, so notifications at different times stay apart.
		    	int  myID = (int) when;
		    	
		    	mNotificationManager.notify(myID, notif.build());
	    	}
    	}
    	
    	catch (Exception e) {
    		Log.d(TAG, "THERE WAS AN ERROR ON LOCAL PUSH NOTIFICATION TRIGGERRING -> " + e.getMessage());
    	}
    }
}
