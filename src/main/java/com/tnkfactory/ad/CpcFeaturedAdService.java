/*
 * Fetches a featured ad and shows it as a popup view. prepareFeaturedAd clears the cached ad and
 * starts a fetch unless one is running. showFeaturedAd pops up a cached ad at once; with none
 * cached, it marks a pending show that the inherited callback completes if the ad arrives in time.
 * Each popup attempt that passes the 24-hour check starts a new fetch.
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.tnkfactory.framework.vo.ValueObject;

class CpcFeaturedAdService extends AbstractInterstitialAdService {
	/**
	 * Sent with every fetch request; nothing in this class changes it from 0.
	 */
	private int fadCount = 0; // default
	private String fadTitle = null;

	CpcFeaturedAdService(Context context, ServiceTask serviceTask, SessionInfo sessionInfo) {
		super(context, serviceTask, sessionInfo);
	}

	public void prepareFeaturedAd(Activity activity, String title) {
		this.fadVO = null;
		this.showImmediate = false;
		this.fadTitle = title;

		int orientation = getOrientation(activity);
		// fadVO and showImmediate are cleared before this check. So a call made during a fetch
		// cancels any pending show, while the running fetch still stores its result.
		if (!onFetching) {
			Logger.d("prepareFeaturedAd() : ad-fetching from server.");
			onFetching = true;
			serviceTask.getCpcFeaturedAd(activity, orientation, fadCount, interstitialServiceCallback);
		} else {
			Logger.d("prepareFeaturedAd() : previous ad-fetching not completed.");
		}
	}

	public void showFeaturedAd(Activity activity, TnkAdListener listener) {
		this.showMillis = System.currentTimeMillis();
		this.userListener = listener;

		// With no ad cached and no fetch running, the caller gets onFailure at once and a new
		// fetch starts. Because prepareFeaturedAd clears showImmediate, that fetch only loads an
		// ad for a later call.
		if (fadVO == null || fadVO.size() == 0) {
			this.parentActivity = activity;
			this.showImmediate = true;

			if (!onFetching) {
				Logger.d("showFeaturedAd() : no ad from server.");
				internalListener.onFailure();
				prepareFeaturedAd(activity, fadTitle);
			} else {
				Logger.d("showFeaturedAd() : wait until ads arrives.");
			}
		} else {
			Logger.d("showFeaturedAd() : showup now.");
			popupInterstitialAd(activity, fadVO);
		}
	}

	@Override
	protected void popupInterstitialAd(Activity activity, ValueObject fad) {
		Bitmap bmp = (Bitmap) fad.get(Constants.Columns.FEATURED_IMAGE);
		if (bmp != null) {
			// 최근 광고 보기 여부
			long ctime = System.currentTimeMillis();
			long ltime = Settings.getLastNoTodayTime(activity);
			// Nothing is shown within 24 hours (86,400,000 ms) of the time Settings keeps. This
			// return also skips the refetch at the end and calls no listener.
			if (ctime - ltime < 24 * 60 * 60 * 1000)
				return;
			// 최근 광고 보기 여부

			int[] res = getPopupSize(activity, false); // not for list
			int popupWidth = res[0];
			int popupHeight = res[1];

			CpcFeaturedAdView cpcFeaturedView = CpcFeaturedAdView.inflate(activity, popupHeight, popupWidth);
			long advAppId = fad.getLong(Constants.Columns.APP_ID);
			cpcFeaturedView.setAppId(advAppId);

			cpcFeaturedView.getImageView().setImageBitmap(bmp);
			cpcFeaturedView.getTitleView().setText(fadTitle);

			// animations
			int animationShow = fad.getInt(Constants.Columns.FAD_IN_EFFECT);
			int animationHide = fad.getInt(Constants.Columns.FAD_OUT_EFFECT);
			cpcFeaturedView.setAnimationType(animationShow, animationHide);
			// animations

			cpcFeaturedView.setListener(internalListener);

			cpcFeaturedView.show(activity);

			cpcFeaturedView.setFocusableInTouchMode(true);
			cpcFeaturedView.setFocusable(true);
			cpcFeaturedView.requestFocus();
		} else {
			internalListener.onFailure();
		}
		// Runs after every popup attempt, shown or failed, to fetch a replacement; the early
		// return above is the only path that skips it.
		prepareFeaturedAd(activity, fadTitle);
	}
}
