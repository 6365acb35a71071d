/*
 * Fetches an interstitial ad from the server and shows it as a popup built from an image held in
 * the inherited fadVO. prepareFeaturedAd clears the held ad and starts a request unless the
 * onFetching flag says one is already running. showFeaturedAd pops up the held ad, or, when none
 * is held, records the activity and sets showImmediate. popupInterstitialAd builds and shows the
 * view, then always starts fetching the next ad.
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.tnkfactory.framework.vo.ValueObject;

public class PpiInterstitialAdService extends AbstractInterstitialAdService {
	
	private AppDTO appDTO = null;
	
	PpiInterstitialAdService(Context context, ServiceTask serviceTask, SessionInfo session) {
		super(context, serviceTask, session);
	}

	/**
	 * 백그라운드에서 이미지를 미리 가져온다.
	 */
	public void prepareFeaturedAd(Activity activity) {
		
    	// Clearing these first means a show call made before the new ad arrives finds no ad to
    	// display.
    	fadVO = null;
    	showImmediate = false;
    	
		int orientation = getOrientation(activity);
		if (!onFetching) {
			Logger.d("preparePpiInterstitialAd() : ad-fetching from server.");
			onFetching = true;
			serviceTask.getPpiInterstitialAd(activity, orientation, interstitialServiceCallback);
		}
		else {
			Logger.d("preparePpiInterstitialAd() : previous ad-fetching not completed.");
		}
	}

	/**
	 * interstitial 광고를 보여준다.
	 */
	public void showFeaturedAd(Activity activity, TnkAdListener adListener) {
		
    	showMillis = System.currentTimeMillis();
    	userListener = adListener;
		
		if (fadVO == null || fadVO.size() == 0) {
			// 현재 fad가 없어서 보여줄게 없으면 지금 불러 온다.
			parentActivity = activity;
	    	showImmediate = true;	        	
			// With no request pending, the caller is told of failure at once and a fetch begins;
			// with one pending, only showImmediate and parentActivity are set.
			if (!onFetching) {
				Logger.d("showPpiInterstitialAd() : no ad from server.");
				internalListener.onFailure();
				prepareFeaturedAd(activity);
			}
			else {
				Logger.d("showPpiInterstitialAd() : wait until ads arrives.");
				// do nothing
			}
		}
		else {
			Logger.d("showPpiInterstitialAd() : showup now.");
			
			// 바로 지금 보여지는 단계인데 광고 정보가 있으면 보여나. 
			popupInterstitialAd(activity, fadVO);
		}
	}
	
	@Override
	protected void popupInterstitialAd(Activity activity, ValueObject adVO) {
		
		Bitmap bmp = (Bitmap) adVO.get("fad_img");
		if (bmp != null) {
			// Elements 2 and 3 are read as screen width and height, and inflate receives them as
			// height then width.
			int[] res = getPopupSize(activity, false);
			int screenWidth = res[2];
			int screenHeight = res[3];
			appDTO = new AppDTO(adVO);
			PpiInterstitialAdView interstitialView = PpiInterstitialAdView.inflate(activity, screenHeight, screenWidth, appDTO);
			interstitialView.setAdImage(bmp);
			interstitialView.setDescription(Utils.getFeaturedDescriptionText(appDTO));
			Bitmap frameBitmap = (Bitmap) adVO.get("frame_img");
			if (frameBitmap != null) {
				interstitialView.setAdFrame(frameBitmap);
			}
			
			int animationShow = adVO.getInt("fad_in_eff");
			int animationHide = adVO.getInt("fad_out_eff");
			
			interstitialView.setAnimationType(animationShow, animationHide);
			interstitialView.setListener(internalListener);
			interstitialView.show(activity);
			interstitialView.setFocusableInTouchMode(true);
			interstitialView.setFocusable(true);
			interstitialView.requestFocus();
		}
		// TODO 광고 정보의 이미지가 아직 준비되지 않았을 경우에 대한 처리가 필요하다...
		else {
			// Without an image, failure is reported instead of showing an empty view.
			internalListener.onFailure();
		}
		
		// This runs whether or not the popup appeared, so every attempt clears fadVO and requests
		// a fresh ad.
		prepareFeaturedAd(activity);
	}
	
}
