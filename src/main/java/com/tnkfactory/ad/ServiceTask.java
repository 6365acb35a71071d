/*
 * Each request starts a new thread that calls PacketService.invoke, then answer posts the result
 * or exception to the main looper, so callbacks always run on the main thread. For ad requests,
 * each image URL present in the returned ad is downloaded and decoded before the callback, so
 * onReturn sees the Bitmaps already stored in the ValueObject. The CPC URL request skips the image
 * step and passes on whatever invoke returns.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.tnkfactory.framework.vo.ValueObject;

import java.io.InputStream;
import java.net.URL;

/**
 * Asks the ad server on a background thread and answers on the main thread. An ad's images
 * (img_url, fimg_url, cimg_url) are loaded into it as Bitmaps (fad_img, frame_img, close_img).
 * The first argument of each ad request is the kind of ad asked for (0 for either).
 */
class ServiceTask {

	/**
	 * Each row pairs the column holding a URL with the column that receives the decoded Bitmap;
	 * rows are handled in this order.
	 */
	private static final String[][] IMAGES = {
			{Constants.Columns.IMAGE_URL, Constants.Columns.FEATURED_IMAGE},
			{Constants.Columns.FRAME_IMAGE_URL, Constants.Columns.FRAME_IMAGE},
			{Constants.Columns.CLOSE_IMAGE_URL, Constants.Columns.CLOSE_IMAGE}};

	private final PacketService packetService;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	ServiceTask(PacketService packetService) {
		this.packetService = packetService;
	}

	void getInterstitialAd(Context context, int orientation, String bridge, ServiceCallback callback) {
		getAd(context, Constants.METHOD_GET_INTERSTITIAL_AD, callback, 0, orientation, bridge);
	}

	void getCpcInterstitialAd(Context context, int orientation, ServiceCallback callback) {
		getAd(context, Constants.METHOD_GET_CPC_INTERSTITIAL_AD, callback, Constants.AD_TYPE_CPC, orientation);
	}

	void getPpiInterstitialAd(Context context, int orientation, ServiceCallback callback) {
		getAd(context, Constants.METHOD_GET_PPI_INTERSTITIAL_AD, callback, Constants.AD_TYPE_PPI, orientation);
	}

	void getFeaturedAd(Context context, ServiceCallback callback) {
		getAd(context, Constants.METHOD_GET_FEATURED_AD, callback, Constants.AD_TYPE_PPI);
	}

	void getCpcFeaturedAd(Context context, int orientation, int count, ServiceCallback callback) {
		getAd(context, Constants.METHOD_GET_CPC_FAD, callback, Constants.AD_TYPE_CPC, orientation, count);
	}

	void getCpcUrlFeatured(final Context context, final long appId, final int logicId, final ServiceCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				try {
					answer(context, callback, packetService.invoke(Constants.SERVICE_PROMOTION, Constants.METHOD_GET_CPC_URL, new Object[] {appId, logicId}), null);
				} catch (Exception e) {
					answer(context, callback, null, e);
				}
			}
		}).start();
	}

	private void getAd(final Context context, final String method, final ServiceCallback callback, final Object... args) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// If invoke returns anything other than a ValueObject, the cast throws
					// ClassCastException; it is caught below and reaches onError.
					ValueObject ad = (ValueObject) packetService.invoke(Constants.SERVICE_INTERSTITIAL, method, args);
					if (ad != null) {
						for (String[] image : IMAGES) {
							String url = ad.getString(image[0]);
							if (url != null) {
								// A failed download throws, which skips the remaining images and
								// sends the whole request to onError instead of onReturn.
								try (InputStream in = new URL(url).openStream()) {
									// If the bytes are not an image, decodeStream gives null, and
									// null is stored under the Bitmap column.
									ad.put(image[1], BitmapFactory.decodeStream(in));
								}
							}
						}
					}
					answer(context, callback, ad, null);
				} catch (Exception e) {
					answer(context, callback, null, e);
				}
			}
		}).start();
	}

	private void answer(final Context context, final ServiceCallback callback, final Object result, final Throwable error) {
		mainHandler.post(new Runnable() {
			public void run() {
				if (error == null) {
					callback.onReturn(context, result);
				} else {
					callback.onError(context, error);
				}
			}
		});
	}
}
