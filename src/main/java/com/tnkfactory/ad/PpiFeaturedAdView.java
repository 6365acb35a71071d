/*
 * Shows an install ad as a full-size view holding a popup with a title, an image, a description
 * and a close button, stacked in that order. The caller fills the three views through the getters.
 * The AppDTO given at construction supplies the app id that requestServerOnClick passes to
 * openPromotion.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A PPI (install) ad in a popup: title, image, description and a close button.
 */
public class PpiFeaturedAdView extends AbstractAdView {

	private final AppDTO appDTO;
	private final TextView titleView;
	private final ImageView imageView;
	private final TextView descriptionView;

	PpiFeaturedAdView(Context context, int popupHeight, int popupWidth, AppDTO appDTO) {
		super(context);
		this.appDTO = appDTO;
		LinearLayout popup = addPopup(popupWidth, popupHeight);
		titleView = addText(popup, 18);
		imageView = addImage(popup);
		descriptionView = addText(popup, 14);
		addButton(popup, Resources.getResources().close, closeListener);
	}

	public static PpiFeaturedAdView inflate(Context context, int popupHeight, int popupWidth, AppDTO appDTO) {
		PpiFeaturedAdView view = new PpiFeaturedAdView(context, popupHeight, popupWidth, appDTO);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public TextView getDescriptionView() {
		return descriptionView;
	}

	@Override
	protected void requestServerOnClick() {
		// The id is read at click time; a missing or non-number app id gives 0 through
		// ValueObject.getLong.
		openPromotion(appDTO.getLong(Constants.Columns.APP_ID));
	}
}
