/*
 * Shows an install ad over the screen as a frame image around a centred popup holding the ad
 * image, the description and a close button. Sizes come from the screen size given at
 * construction. The setters fill the image, description and frame afterwards, and
 * requestServerOnClick opens the promotion for the AppDTO's app id.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A PPI (install) ad over the whole screen: its image in a frame, the description and a close button.
 */
public class PpiInterstitialAdView extends AbstractAdView {

	private final AppDTO appDTO;
	private final ImageView frameView;
	private final ImageView imageView;
	private final TextView descriptionView;

	PpiInterstitialAdView(Context context, int screenHeight, int screenWidth, AppDTO appDTO) {
		super(context);
		this.appDTO = appDTO;
		// The popup takes 80% of the screen width and 70% of its height; on a 1080 by 1920 screen
		// that is 864 by 1344 pixels.
		int width = (int) (screenWidth * 0.8f);
		int height = (int) (screenHeight * 0.7f);

		frameView = new ImageView(context);
		frameView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The frame is 10% larger each way and is added before addPopup runs; for the popup above
		// it is 950 by 1478 pixels.
		LayoutParams frameParams = new LayoutParams((int) (width * 1.1f), (int) (height * 1.1f));
		frameParams.addRule(CENTER_IN_PARENT);
		addView(frameView, frameParams);

		LinearLayout popup = addPopup(width, height);
		imageView = addImage(popup);
		descriptionView = addText(popup, 14);
		addButton(popup, Resources.getResources().close, closeListener);
	}

	public static PpiInterstitialAdView inflate(Context context, int screenHeight, int screenWidth, AppDTO appDTO) {
		PpiInterstitialAdView view = new PpiInterstitialAdView(context, screenHeight, screenWidth, appDTO);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	public void setAdImage(Bitmap adImage) {
		imageView.setImageBitmap(adImage);
	}

	public void setDescription(String description) {
		descriptionView.setText(description);
	}

	public void setAdFrame(Bitmap frameImage) {
		frameView.setImageBitmap(frameImage);
	}

	@Override
	protected void requestServerOnClick() {
		openPromotion(appDTO.getLong(Constants.Columns.APP_ID));
	}
}
