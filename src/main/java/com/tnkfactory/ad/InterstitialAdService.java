/*
 * Fetches a full-screen ad that may be PPI or CPC and shows it with the matching view.
 * prepareInterstitialAd stores the listener, drops any held ad and starts a fetch unless one is
 * running. showInterstitialAd shows the held ad at once; if none is held, it records the activity,
 * sets showImmediate and reports failure only when no fetch is running. popupInterstitialAd picks
 * the view by ad_type, applies the settings both kinds share, shows it and then calls
 * clearInterstitialAd without starting a new fetch.
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.tnkfactory.framework.vo.ValueObject;

/**
 * 전면 and 피처드 광고 로딩/관리 서비스
 * - PPI 광고 모델과 CPC 광고 모델을 통합하여 관리한다.
 */
public class InterstitialAdService extends AbstractInterstitialAdService {

	/**
	 * Built from the ad data only in the PPI branch, and replaced by each PPI popup.
	 */
	private AppDTO appDTO = null;

	InterstitialAdService(Context context, ServiceTask serviceTask, SessionInfo sessionInfo) {
		super(context, serviceTask, sessionInfo);
	}

	/**
	 * The listener is stored here, so a later show call may pass null and still reach it.
	 */
	public void prepareInterstitialAd(final Activity activity, final String bridge, final TnkAdListener userListener) {
		this.userListener = userListener;
		fadVO = null;
		showImmediate = false;
		int orientation = getOrientation(activity);
		if (onFetching == false) {
			Logger.d("prepareInterstitialAd() : ad-fetching from server.");
			onFetching = true;
			serviceTask.getInterstitialAd(activity, orientation, bridge, interstitialServiceCallback);
		} else {
			Logger.d("prepareInterstitialAd() : previous ad-fetching not completed.");
		}
	}

	public void showInterstitialAd(Activity activity, TnkAdListener userListener) {
		showMillis = System.currentTimeMillis();
		// A null listener keeps the one stored by prepareInterstitialAd.
		if (userListener != null) {
			this.userListener = userListener;
		}
		if ((fadVO == null) || (fadVO.size() == 0)) {
			parentActivity = activity;
			showImmediate = true;
			if (onFetching == false) {
				Logger.d("showInterstitialAd() : no ad from server.");
				// No new fetch starts here, so another prepareInterstitialAd call is needed before
				// an ad can appear.
				internalListener.onFailure();
			} else {
				Logger.d("showInterstitialAd() : wait until ads arrives.");
			}
		} else {
			Logger.d("showInterstitialAd() : showup now.");
			popupInterstitialAd(activity, fadVO);
		}
	}

	/**
	 * 광고를 화면에 출력한다.
	 * - PPI/CPC에 따라서 분기되어 화면에 팝업 출력을 처리한다. 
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

			// Any ad_type other than Constants.AD_TYPE_PPI takes the CPC branch; logic_id falls
			// back to 1 when absent.
			int adType = adVO.getInt("ad_type");
			int fadLogicId = adVO.getInt("logic_id", 1);

			AbstractAdView interstitialView;
			
			if (adType == Constants.AD_TYPE_PPI) { // PPI 광고
				Logger.d("popupIntestitialAd for PPI");
				appDTO = new AppDTO(adVO);

				PpiInterstitialAdView ppiInterstitialView = PpiInterstitialAdView.inflate(activity, popupHeight, popupWidth, appDTO);

				ppiInterstitialView.setAdImage(bmp);
				ppiInterstitialView.setDescription(Utils.getFeaturedDescriptionText(appDTO));

				Bitmap frameBitmap = (Bitmap) adVO.get("frame_img");
				if (frameBitmap != null) {
					ppiInterstitialView.setAdFrame(frameBitmap);
				}
				interstitialView = ppiInterstitialView;

			} else { // CPC 광고
				Logger.d("popupIntestitialAd for CPC");

				// The default 1000 gives the view a scale factor of 1.0, leaving the image at its
				// base size.
				int scaleFactor = adVO.getInt("scale_factor", 1000);
				CpcInterstitialAdView cpcInterstitialView = CpcInterstitialAdView.inflate(activity, popupHeight, popupWidth, scaleFactor);
				
				long advAppId = adVO.getLong("app_id");
				String clickUrl = adVO.getString("clck_url");
				cpcInterstitialView.setAppId(advAppId);
				cpcInterstitialView.setClickUrl(clickUrl);

				cpcInterstitialView.setAdImage(bmp);

				Bitmap frameBitmap = (Bitmap) adVO.get("frame_img");
				Bitmap closeBitmap = (Bitmap) adVO.get("close_img");
				// The close image is used only together with a frame; without frame_img neither is
				// applied.
				if (frameBitmap != null) {
					cpcInterstitialView.setAdFrame(frameBitmap, closeBitmap);
				}
				interstitialView = cpcInterstitialView;
			}

			// Set through the common base type after either branch, so both kinds get the same
			// logic id.
			interstitialView.setLogicId(fadLogicId);

			int animationShow = adVO.getInt("fad_in_eff");
			int animationHide = adVO.getInt("fad_out_eff");
			interstitialView.setAnimationType(animationShow, animationHide);
			
			interstitialView.setListener(internalListener);
			interstitialView.show(activity);

			// Focus lets the shown view receive key events.
			interstitialView.setFocusableInTouchMode(true);
			interstitialView.setFocusable(true);
			interstitialView.requestFocus();
		} else {
			internalListener.onFailure();
		}
		// Runs whether or not the popup was shown.
		clearInterstitialAd();
	}

}
