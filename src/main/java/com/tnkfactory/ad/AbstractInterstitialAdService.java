/*
 * Adds the fetch-then-show flow for interstitial ads. A subclass sets onFetching and starts a
 * fetch. interstitialServiceCallback then stores the result in fadVO and clears the flag. If a
 * show was requested meanwhile, the ad pops up only when it arrives within AD_TIMEOUT of
 * showMillis. Otherwise the listener gets onLoad, or onFailure for a late, empty or failed result.
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;

import com.tnkfactory.framework.vo.ValueObject;

public abstract class AbstractInterstitialAdService extends AbstractAdService {
	/**
	 * In milliseconds. An ad that arrives 5000 ms or more after the show request is reported as a
	 * failure instead of shown.
	 */
	protected static final long AD_TIMEOUT = 5000;

	protected ValueObject fadVO = null;
	protected boolean showImmediate = false;
	protected long showMillis = 0;
	protected boolean onFetching = false;

	protected ServiceCallback interstitialServiceCallback = new ServiceCallback() {

		@Override
		public void onReturn(Context context, Object result) {
			Logger.d("prepareInterstitialAd() : ad-fetching completed.");
			
			fadVO = (ValueObject)result;
			onFetching = false;
			
			if (fadVO != null && fadVO.size() > 0) {
				if (showImmediate) {
					if(System.currentTimeMillis() - showMillis < AD_TIMEOUT) {
						try {
							popupInterstitialAd(parentActivity, fadVO);
						} catch (Exception e) {
							Logger.e("popupInterstitialAd() : " + (e.getMessage() == null ? e.toString() : e.getMessage()));
						}
					} else {
						internalListener.onFailure();
					}
				} else {
					internalListener.onLoad();
				}
			} else {
				internalListener.onFailure();
			}
		}

		@Override
		public void onError(Context context, Throwable error) {
			Logger.e(error.getMessage() == null ? error.toString() : error.getMessage());
			onFetching = false;
			internalListener.onFailure();
		}

	};

	AbstractInterstitialAdService(Context context, ServiceTask serviceTask, SessionInfo sessionInfo) {
		super(context, serviceTask, sessionInfo);
	}

	/**
	 * Drops the cached ad and any pending show, but leaves onFetching as it is.
	 */
	protected void clearInterstitialAd() {
		fadVO = null;
		showImmediate = false;
	}

	protected abstract void popupInterstitialAd(Activity activity, ValueObject fad);
}
