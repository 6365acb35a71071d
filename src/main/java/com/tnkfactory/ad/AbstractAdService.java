/*
 * Base for the ad services. It holds the server task, the session, and the activity and listener
 * of the current ad. It works out popup size and orientation from the default display. Subclasses
 * report events through internalListener, which passes each one on only when userListener is set,
 * so callers may leave the listener null.
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

abstract class AbstractAdService {
	protected ServiceTask serviceTask = null;
	protected SessionInfo sessionInfo = null;
	protected Activity parentActivity = null;
	protected TnkAdListener userListener = null;
	/**
	 * Subclasses and views call this wrapper rather than userListener itself. It reads the field
	 * at call time, so a listener assigned later still gets the events.
	 */
	protected TnkAdListener internalListener = new TnkAdListener() {
		public void onClose(int type) {
			if (userListener != null)
				userListener.onClose(type);
		}

		public void onShow() {
			if (userListener != null)
				userListener.onShow();
		}

		public void onFailure() {
			if (userListener != null)
				userListener.onFailure();
		}

		public void onLoad() {
			if (userListener != null)
				userListener.onLoad();
		}

	};

	AbstractAdService(Context context, ServiceTask serviceTask, SessionInfo sessionInfo) {
		this.serviceTask = serviceTask;
		this.sessionInfo = sessionInfo;
	}

	/**
	 * Returns {popupWidth, popupHeight, screenWidth, screenHeight} in pixels. Portrait 720x1280
	 * gives width 720, with height 936 for a list or 720 otherwise. Landscape 1280x720 gives
	 * height 662 (720*0.92) and width 728 (662*1.1). A square screen takes the landscape branch
	 * here because the test is strict.
	 */
	protected int[] getPopupSize(Context context, boolean isList) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		boolean isVertical = false;

		if (screenWidth < screenHeight) {
			isVertical = true;
		}

		int popupWidth = 0;
		int popupHeight = 0;

		if (isVertical) {
			popupWidth = (int) (screenWidth * 1.0);
			if (isList) {
				popupHeight = (int) (popupWidth * 1.3);
			} else {
				popupHeight = (int) (popupWidth * 1.0);
			}
		} else {
			popupHeight = (int) (screenHeight * 0.92);
			popupWidth = (int) (popupHeight * 1.1);
		}

		return new int[] {
				popupWidth, popupHeight, screenWidth, screenHeight
		};
	}

	/**
	 * Returns landscape only when width > height; a square screen counts as portrait.
	 */
	protected int getOrientation(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		if (screenWidth > screenHeight) {
			return Configuration.ORIENTATION_LANDSCAPE;
		}

		return Configuration.ORIENTATION_PORTRAIT;
	}
}
