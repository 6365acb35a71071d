/*
 * Base ad view that show adds over an activity's whole content and removeFromParent takes out,
 * each with an animation picked from Constants' ANIMATION_ codes. Subclasses build their layout
 * with addPopup, addText, addImage and addButton. A tap on the image reaches onClick and then the
 * subclass's requestServerOnClick, which can call openPromotion to fetch a URL and open it. show
 * reports onShow, and closeListener removes the view and reports onClose(0).
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

/**
 * An ad shown over the activity's content, with its show and hide animations (Constants'
 * ANIMATION_ types). A click on the ad goes to requestServerOnClick.
 */
abstract class AbstractAdView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Length of every show and hide animation, in milliseconds.
	 */
	private static final int ANIMATION_MILLIS = 400;

	protected Context context;
	protected TnkAdListener listener = null;
	/**
	 * Sent with the click-URL request in openPromotion; zero until setLogicId is called.
	 */
	protected int featuredLogicId = 0;
	private int animationShow = Constants.ANIMATION_NONE;
	private int animationHide = Constants.ANIMATION_NONE;

	AbstractAdView(Context context) {
		super(context);
		this.context = context;
	}

	public void setLogicId(int logicId) {
		featuredLogicId = logicId;
	}

	public void setAnimationType(int animationShow, int animationHide) {
		this.animationShow = animationShow;
		this.animationHide = animationHide;
	}

	public void setListener(TnkAdListener listener) {
		this.listener = listener;
	}

	public void show(Activity activity) {
		// Added on top of the existing content and filling the window.
		activity.addContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// true picks the entering direction. A null result means the view appears at once with no
		// animation.
		Animation animation = animation(animationShow, true);
		if (animation != null) {
			startAnimation(animation);
		}
		if (listener != null) {
			// onShow fires when the view is added, not when the animation ends.
			listener.onShow();
		}
	}

	/**
	 * The parent keeps drawing the view while its hide animation runs.
	 */
	public void removeFromParent() {
		ViewGroup parent = (ViewGroup) getParent();
		// A view that was never shown, or was already removed, has no parent and is left alone.
		if (parent != null) {
			Animation animation = animation(animationHide, false);
			if (animation != null) {
				startAnimation(animation);
			}
			parent.removeView(this);
		}
	}

	@Override
	public void onClick(View v) {
		requestServerOnClick();
	}

	protected abstract void requestServerOnClick();

	/**
	 * Asks the server for the ad's promotion URL and opens it.
	 */
	protected void openPromotion(long appId) {
		// The callback receives the URL as a String. FLAG_ACTIVITY_NEW_TASK lets startActivity
		// work from a context that is not an activity.
		TnkCore.getInstance(context).serviceTask().getCpcUrlFeatured(context, appId, featuredLogicId, new ServiceCallback() {
			public void onReturn(Context context, Object result) {
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) result)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				} catch (Exception ex) {
					Logger.e("error while moving on url : " + result + ", exception = " + ex.toString());
				}
			}
		});
	}

	/**
	 * Subclasses use this as the close button's handler.
	 */
	protected final OnClickListener closeListener = new OnClickListener() {
		public void onClick(View v) {
			removeFromParent();
			if (listener != null) {
				// The listener gets close code 0 after the view has been removed.
				listener.onClose(0);
			}
		}
	};

	/**
	 * A white box of the given size, centered on a dimmed background that takes the taps around it.
	 */
	protected LinearLayout addPopup(int width, int height) {
		// Half-transparent grey (alpha 0x80) over the whole view. setClickable makes the view
		// consume taps so they do not reach the activity beneath.
		setBackgroundColor(0x80505050);
		setClickable(true);
		LinearLayout popup = new LinearLayout(context);
		popup.setOrientation(LinearLayout.VERTICAL);
		popup.setBackgroundColor(0xFFFFFFFF);
		// width and height are in pixels or are LayoutParams constants such as MATCH_PARENT.
		LayoutParams params = new LayoutParams(width, height);
		params.addRule(CENTER_IN_PARENT);
		addView(popup, params);
		return popup;
	}

	protected TextView addText(ViewGroup parent, float textSize) {
		TextView text = new TextView(context);
		text.setTextColor(0xFF202020);
		// setTextSize(float) takes scaled pixels (sp).
		text.setTextSize(textSize);
		text.setPadding(10, 5, 10, 5);
		parent.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return text;
	}

	/**
	 * The ad's image, taking the popup's free height; a click on it is a click on the ad.
	 */
	protected ImageView addImage(ViewGroup parent) {
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setOnClickListener(this);
		// Height 0 with weight 1 gives the image whatever height the texts and buttons leave.
		// FIT_XY stretches it to fill that box without keeping its aspect ratio.
		parent.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
		return image;
	}

	protected Button addButton(ViewGroup parent, String label, OnClickListener onClick) {
		Button button = new Button(context);
		button.setText(label);
		button.setOnClickListener(onClick);
		parent.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return button;
	}

	private static Animation animation(int type, boolean in) {
		if (type == Constants.ANIMATION_RANDOM) {
			// nextInt(n) gives 0 to n-1, so the +1 picks a code from 1 to MAX_ANIMATIONS
			// inclusive.
			type = 1 + new Random().nextInt(Constants.MAX_ANIMATIONS);
		}
		final int self = Animation.RELATIVE_TO_SELF;
		// from and to swap with the direction: showing runs an offset from 1 to 0 and hiding from
		// 0 to 1, so each hide mirrors its show.
		float from = in ? 1.0f : 0.0f;
		float to = in ? 0.0f : 1.0f;
		Animation animation;
		switch (type) {
			case Constants.ANIMATION_ALPHA:
				// Alpha runs to→from, the reverse of the offsets: 0 to 1 when showing (fade in), 1
				// to 0 when hiding.
				animation = new AlphaAnimation(to, from);
				break;
			case Constants.ANIMATION_BOTTOMUP:
				// Y offsets are fractions of the view's own height: showing starts one height
				// below and rises to 0, and hiding slides down one height.
				animation = new TranslateAnimation(self, 0, self, 0, self, from, self, to);
				break;
			case Constants.ANIMATION_TOPDOWN:
				// Negated offsets: showing drops in from one height above, and hiding slides up.
				animation = new TranslateAnimation(self, 0, self, 0, self, -from, self, -to);
				break;
			case Constants.ANIMATION_LEFTIN:
				// Showing enters from one width to the left, and hiding leaves to the left.
				animation = new TranslateAnimation(self, -from, self, -to, self, 0, self, 0);
				break;
			case Constants.ANIMATION_RIGHTIN:
				// Showing enters from one width to the right, and hiding leaves to the right.
				animation = new TranslateAnimation(self, from, self, to, self, 0, self, 0);
				break;
			case Constants.ANIMATION_SPIN:
				// Turns about the center: 360 to 0 degrees when showing, 0 to 360 when hiding.
				animation = new RotateAnimation(from * 360, to * 360, self, 0.5f, self, 0.5f);
				break;
			case Constants.ANIMATION_FLIP:
				// Only the width scales, about the center: 0 to 1 when showing, 1 to 0 when
				// hiding.
				animation = new ScaleAnimation(to, from, 1.0f, 1.0f, self, 0.5f, self, 0.5f);
				break;
			default:
				// Any code not listed above gives no animation, and callers then skip animating.
				return null;
		}
		animation.setDuration(ANIMATION_MILLIS);
		return animation;
	}
}
