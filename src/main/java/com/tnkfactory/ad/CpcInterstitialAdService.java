/*
 * Fetches a CPC full-screen ad through ServiceTask and shows it as a CpcInterstitialAdView over an
 * activity. prepareInterstitialAd starts one fetch at a time, guarded by onFetching.
 * showInterstitialAd shows the held ad at once when fadVO has data. Otherwise it leaves a
 * pending-show request, or, if no fetch is running, reports failure and starts a new fetch. Each
 * popup, whether shown or failed for lack of an image, ends by starting the fetch for the next ad.
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.tnkfactory.framework.vo.ValueObject;

public class CpcInterstitialAdService extends AbstractInterstitialAdService {

	CpcInterstitialAdService(Context context, ServiceTask serviceTask, SessionInfo sessionInfo) {
		super(context, serviceTask, sessionInfo);
	}

	/**
	 * Clears the held ad and any pending show even when a fetch is already running, so calling
	 * this throws away an ad that was ready.
	 */
	public void prepareInterstitialAd(Activity activity) {
		fadVO = null;
		showImmediate = false;
		int orientation = getOrientation(activity);
		if (onFetching == false) {
			Logger.d("prepareInterstitialAd() : ad-fetching from server.");
			onFetching = true;
			serviceTask.getCpcInterstitialAd(activity, orientation, interstitialServiceCallback);
		} else {
			Logger.d("prepareInterstitialAd() : previous ad-fetching not completed.");
		}
	}

	/**
	 * The listener is replaced on every call, even with null.
	 */
	public void showInterstitialAd(Activity activity, TnkAdListener userListener) {
		showMillis = System.currentTimeMillis();
		this.userListener = userListener;
		if ((fadVO == null) || (fadVO.size() == 0)) {
			parentActivity = activity;
			showImmediate = true;
			if (onFetching == false) {
				Logger.d("showInterstitialAd() : no ad from server.");
				// With nothing held and no fetch running, failure is reported before a new fetch
				// starts, so this call never shows an ad itself.
				internalListener.onFailure();
				prepareInterstitialAd(activity);
			} else {
				Logger.d("showInterstitialAd() : wait until ads arrives.");
			}
		} else {
			Logger.d("showFeaturedAd() : showup now.");
			popupInterstitialAd(activity, fadVO);
		}
	}

	/**
	 * 광고를 화면에 출력한다.
	 * - Cpc 광고용 팝업을 화면에 표시한다.
	 * @param 	activity		UI 컨택스트를 위한 Activity 클래스
	 * @param 	adVO			광고에 대한 데이터를 담고 있는 VO 클래스
	 */		
	@Override
	protected void popupInterstitialAd(Activity activity, ValueObject adVO) {
		Bitmap bmp = (Bitmap) adVO.get("fad_img");
		if (bmp != null) {
			int res[] = getPopupSize(activity, false);
			int popupWidth = res[2];
			int popupHeight = res[3];

			int scaleFactor = adVO.getInt("scale_factor", 1000);
			CpcInterstitialAdView cpcInterstitialView = CpcInterstitialAdView.inflate(activity, popupHeight, popupWidth, scaleFactor);
			long advAppId = adVO.getLong("app_id");
			String clickUrl = adVO.getString("clck_url");
			cpcInterstitialView.setAppId(advAppId);
			cpcInterstitialView.setClickUrl(clickUrl);

			cpcInterstitialView.setAdImage(bmp);

			Bitmap frameBitmap = (Bitmap) adVO.get("frame_img");
			Bitmap closeBitmap = (Bitmap) adVO.get("close_img");
			if (frameBitmap != null) {
				cpcInterstitialView.setAdFrame(frameBitmap, closeBitmap);
			}

			int animationShow = adVO.getInt("fad_in_eff");
			int animationHide = adVO.getInt("fad_out_eff");
			cpcInterstitialView.setAnimationType(animationShow, animationHide);
			
			cpcInterstitialView.setListener(internalListener);
			cpcInterstitialView.show(activity);

			cpcInterstitialView.setFocusableInTouchMode(true);
			cpcInterstitialView.setFocusable(true);
			cpcInterstitialView.requestFocus();
		} else {
			internalListener.onFailure();
		}
		// Runs on both branches and sets fadVO to null, so each fetched ad is shown at most once
		// while the next one starts loading.
		prepareInterstitialAd(activity);
	}

}
