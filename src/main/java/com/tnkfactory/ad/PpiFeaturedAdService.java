package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.tnkfactory.framework.vo.ValueObject;

/**
 * PPI 피처드 광고 로딩/관리 서비스
 */
class PpiFeaturedAdService extends AbstractInterstitialAdService {

	private AppDTO appDTO = null;

	/**
	 * Kept so the automatic refetches after a show reuse the same title.
	 */
	private String fadTitle = null;

	PpiFeaturedAdService(Context context, ServiceTask serviceTask, SessionInfo sessionInfo) {
		super(context, serviceTask, sessionInfo);
	}

	/**
	 * 피처드 광고를 사전 로딩한다.
	 * - 피처드 광고 사용을 위해서는 showFeaturedAd() 보다 먼저 호출해야 하며, 
	 * 이 함수가 호출된 시점부터 피처드 광고가 사용자에게 노출될 떄까지의 시간동안 
	 * 피처드 광고용 데이터를 로딩한다. 따라서 이 함수를 미리 호출할 경우 피처드 광고 화면 
	 * 출력시간을 줄일 수 있다. 피처드 광고를 한번 호출하면 다음에 새로운 피처드 광고 
	 * 정보를 얻기 위해서는 다시 이 함수를 호출해야 한다.
	 * @param activity	Activity UI context 를 위핸 클래스
	 * @param title 	피처드 광고 팝업에 표시되는 제목(예. 잠깐) 
	 */		
	public void prepareFeaturedAd(Activity activity, String title) {
		// Clearing fadVO and showImmediate first means a shown ad is never reused, and the new
		// result is only stored.
		fadVO = null;
		showImmediate = false;
		this.fadTitle = title;
		if (onFetching == false) {
			Logger.d("preparePpiFeaturedAd() : ad-fetching from server.");
			onFetching = true;
			serviceTask.getFeaturedAd(activity, interstitialServiceCallback);
		} else {
			Logger.d("preparePpiFeaturedAd() : previous ad-fetching not completed.");
		}
	}

	/**
	 * 피쳐드 광고를 화면에 출력한다.
	 * @param activity	Activity UI context 를 위핸 클래스
	 * @param userListener	결과 처리용 리스너
	 */		
	public void showFeaturedAd(Activity activity, TnkAdListener userListener) {
		this.showMillis = System.currentTimeMillis();
		this.userListener = userListener;
		if ((fadVO == null) || (fadVO.size() == 0)) {
			parentActivity = activity;
			showImmediate = true;
			if (onFetching == false) {
				Logger.d("showPpiFeaturedAd() : no ad from server.");
				internalListener.onFailure();
				// Reports failure, then fetches again with the stored title. prepareFeaturedAd
				// resets showImmediate, so that ad waits for the next show call.
				prepareFeaturedAd(activity,fadTitle);
			} else {
				Logger.d("showPpiInterstitialAd() : wait until ads arrives.");
			}
		} else {
			Logger.d("showPpiFeaturedAd() : showup now.");
			popupInterstitialAd(activity, fadVO);
		}
	}

	/**
	 * 광고를 화면에 출력한다.
	 * - PPI Featured 광고 (모양) 을 화면에 표시한다.
	 * @param 	activity		UI 컨택스트를 위한 Activity 클래스
	 * @param 	adVO			광고에 대한 데이터를 담고 있는 VO 클래스
	 */		
	@Override
	protected void popupInterstitialAd(Activity activity, ValueObject adVO) {
		Bitmap bmp = (Bitmap) adVO.get("fad_img");
		if (bmp != null) {
			int res[] = getPopupSize(activity, false);
			// Featured ads use indices 0 and 1 of the popup size, unlike the interstitial
			// services.
			int popupWidth = res[0];
			int popupHeight = res[1];

			appDTO = new AppDTO(adVO);

			PpiFeaturedAdView ppiFeaturedView = PpiFeaturedAdView.inflate(activity, popupHeight, popupWidth, appDTO);

			ppiFeaturedView.getImageView().setImageBitmap(bmp);
			ppiFeaturedView.getTitleView().setText(fadTitle);
			ppiFeaturedView.getDescriptionView().setText(Utils.getFeaturedDescriptionText(appDTO));

			int animationShow = adVO.getInt("fad_in_eff");
			int animationHide = adVO.getInt("fad_out_eff");
			ppiFeaturedView.setAnimationType(animationShow, animationHide);
			
			ppiFeaturedView.setListener(internalListener);
			ppiFeaturedView.show(activity);

			ppiFeaturedView.setFocusableInTouchMode(true);
			ppiFeaturedView.setFocusable(true);
			ppiFeaturedView.requestFocus();
		} else {
			internalListener.onFailure();
		}
		// Runs after both success and failure, prefetching the next ad with the same title and
		// clearing fadVO.
		prepareFeaturedAd(activity, fadTitle);
	}

}
