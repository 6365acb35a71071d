/*
 * Shows a click ad as a full-size view holding a popup with a title, an image, a close button and
 * a "not today" button, stacked in the order they are added. The caller fills the title and image
 * through the getters and sets the app id with setAppId. requestServerOnClick passes that id to
 * openPromotion. The "not today" button saves the current time through Settings, then closes
 * through the same listener as the close button.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A CPC (click) ad in a popup: title, image, a close button and a "not today" button, after which
 * no featured CPC ad shows for 24 hours.
 */
public class CpcFeaturedAdView extends AbstractAdView {

	/**
	 * Stays 0 until setAppId is called, so openPromotion gets 0 if the caller never sets it.
	 */
	private long appId = 0;
	private final TextView titleView;
	private final ImageView imageView;

	CpcFeaturedAdView(Context context, int popupHeight, int popupWidth) {
		super(context);
		LinearLayout popup = addPopup(popupWidth, popupHeight);
		titleView = addText(popup, 18);
		imageView = addImage(popup);
		addButton(popup, Resources.getResources().close, closeListener);
		addButton(popup, Resources.getResources().not_today, new OnClickListener() {
			public void onClick(View v) {
				Settings.setLastNoTodayTime(getContext(), System.currentTimeMillis());
				closeListener.onClick(v);
			}
		});
	}

	public static CpcFeaturedAdView inflate(Context context, int popupHeight, int popupWidth) {
		CpcFeaturedAdView view = new CpcFeaturedAdView(context, popupHeight, popupWidth);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	public void setAppId(long appId) {
		this.appId = appId;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public TextView getTitleView() {
		return titleView;
	}

	@Override
	protected void requestServerOnClick() {
		openPromotion(appId);
	}
}
