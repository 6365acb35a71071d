/*
 * Builds the CPC full-screen popup as a view tree in code and opens the ad's link when the image
 * is clicked. The constructor sizes and adds a dimmed backdrop, a centred guide container, the ad
 * image, a frame over it and a close button in the guide's top-right corner. setAdImage and
 * setAdFrame later find those children by their fixed ids. requestServerOnClick, an override of
 * the base view, either opens the stored click URL or asks the server for one and opens the answer
 * in urlServiceCallback.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class CpcInterstitialAdView extends AbstractAdView {

	/**
	 * These ids are given in init and looked up by the setters; if they stop matching,
	 * findViewById returns null and the setters silently do nothing.
	 */
	private static final int ID_CLOSE_BUTTON = 2;
	private static final int ID_IMAGE_VIEW = 3;
	private static final int ID_FRAME_VIEW = 4;

	/**
	 * Read only when clickUrl is null, as the app id sent with the server request for a click URL.
	 */
	private long appId = 0;
	private String clickUrl = null;

	CpcInterstitialAdView(Context context, int screenHeight, int screenWidth, int scaleFactor) {
		super(context);
		init(context, screenHeight, screenWidth, scaleFactor);
	}

	/**
	 * Takes height before width, and the shown callers pass popup height first; the returned view
	 * fills its parent.
	 */
	public static CpcInterstitialAdView inflate(Context context, int screenHeight,
			int screenWidth, int scaleFactor) {
		ViewGroup.LayoutParams masterViewParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		CpcInterstitialAdView interstitialView = new CpcInterstitialAdView(
				context, screenHeight, screenWidth, scaleFactor);
		interstitialView.setLayoutParams(masterViewParams);
		// 배경 클릭이 아래 화면으로 전달되지 않도록 소비한다.
		interstitialView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
			}
		});

		return interstitialView;
	}

	public void setAppId(long appId) {
		this.appId = appId;
	}

	public void setClickUrl(String url) {
		clickUrl = url;
	}
	
	public void setAdImage(Bitmap adImage) {
		ImageView imageView = (ImageView) findViewById(ID_IMAGE_VIEW);
		if (imageView != null) {
			imageView.setImageBitmap(adImage);
		}
	}

	/**
	 * The close image is applied only through this call, and the shown callers make it only when a
	 * frame image exists, so without a frame the close button keeps the plain ImageButton look.
	 */
	public void setAdFrame(Bitmap frameImage, Bitmap closeButtonImage) {
		ImageView frameView = (ImageView) findViewById(ID_FRAME_VIEW);
		if (frameView != null) {
			frameView.setImageBitmap(frameImage);
		}

		ImageButton closeButton = (ImageButton) findViewById(ID_CLOSE_BUTTON);
		if (closeButton != null) {
			closeButton.setBackgroundDrawable(new BitmapDrawable(closeButtonImage));
		}
	}

	/**
	 * Three cases: a non-null URL starting with "empty" does nothing; any other non-null URL opens
	 * in a VIEW intent; null asks the server for a URL using appId and featuredLogicId, with the
	 * answer arriving in urlServiceCallback.
	 */
	@Override
	protected void requestServerOnClick() {
		if (clickUrl != null) {
			if (clickUrl.startsWith("empty") == false) {
				try {
					Intent showIntent = new Intent("android.intent.action.VIEW", Uri.parse(clickUrl));
					// Failures to start the activity, such as no app able to handle the URL, are
					// logged and swallowed so a click does not crash the host.
					context.startActivity(showIntent);
				} catch (Exception ex) {
					Logger.e("error while moving on click url : " + clickUrl + ", exception = " + ex.toString());
				}
			}
		} else {
			ServiceTask serviceTask = TnkCore.getInstance(context).serviceTask();
			serviceTask.getCpcUrlFeatured(context, appId, featuredLogicId, urlServiceCallback);
		}
	}

	/**
	 * Receives the URL from getCpcUrlFeatured and opens it with the Context handed to the
	 * callback, not the view's own.
	 */
	private ServiceCallback urlServiceCallback = new ServiceCallback() {
		public void onReturn(Context context, Object result) {
			String url = (String) result;
			try {
				Intent showIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
				context.startActivity(showIntent);
			} catch (Exception ex) {
				Logger.e("error while moving on url : " + url + ", exception = " + ex.toString());
			}
		}
	};

	private void init(Context context, int screenHeight, int screenWidth, int scaleFactor) {
		// ARGB colour with alpha 0x80, so the screen behind the popup shows through dimmed.
		setBackgroundColor(0x80505050);

		// Indexes follow getDimension's order, and all eight values are used below.
		int[] dimens = getDimension(screenWidth, screenHeight, scaleFactor);
		int imageWidth = dimens[0];
		int imageHeight = dimens[1];
		int frameWidth = dimens[2];
		int frameHeight = dimens[3];
		int guideWidth = dimens[4];
		int guideHeight = dimens[5];
		int closeWidth = dimens[6];
		int closeHeight = dimens[7];

		/* 가이드 레이아웃 구현 beg ******************************************************** */
		RelativeLayout.LayoutParams rlParamGuideLayout = new RelativeLayout.LayoutParams(
				guideWidth, guideHeight);
		rlParamGuideLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

		RelativeLayout guideLayout = new RelativeLayout(context);
		guideLayout.setLayoutParams(rlParamGuideLayout);
		// The guide is the parent of the image, frame and close button, so all three are placed
		// within its box, not the whole screen.
		addView(guideLayout);
		/* 가이드 레이아웃 구현 end ******************************************************** */

		/* 광고 이미지 버튼 구현 beg ******************************************************* */
		RelativeLayout.LayoutParams rlParamAdImage = new RelativeLayout.LayoutParams(
				imageWidth, imageHeight);
		rlParamAdImage.addRule(RelativeLayout.CENTER_IN_PARENT);

		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(rlParamAdImage);
		imageView.setId(ID_IMAGE_VIEW);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Only the image reacts to ad clicks, with this view as its listener; the frame gets no
		// listener.
		imageView.setOnClickListener(this);
		guideLayout.addView(imageView);
		/* 광고 이미지 버튼 구현 end ******************************************************* */

		/* 광고 프레임 구현 beg ************************************************************ */
		RelativeLayout.LayoutParams rlParamAdFrame = new RelativeLayout.LayoutParams(
				frameWidth, frameHeight);
		rlParamAdFrame.addRule(RelativeLayout.CENTER_IN_PARENT);

		ImageView frameView = new ImageView(context);
		frameView.setLayoutParams(rlParamAdFrame);
		frameView.setId(ID_FRAME_VIEW);
		frameView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Added after the image, so the frame draws on top of it.
		guideLayout.addView(frameView);
		/* 광고 프레임 구현 end ************************************************************ */
		
		/* 닫기 버튼 구현 beg *********************************************************** */
		RelativeLayout.LayoutParams rlParamCloseButton = new RelativeLayout.LayoutParams(
				closeWidth, closeHeight);
		rlParamCloseButton.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Pinned to the guide's top-right corner and added last, so it draws above the frame.
		rlParamCloseButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		ImageButton closeButton = new ImageButton(context);
		closeButton.setLayoutParams(rlParamCloseButton);
		closeButton.setId(ID_CLOSE_BUTTON);
		closeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The view removes itself before telling the listener, passing 0 as the close
				// code.
				removeFromParent();
				if (listener != null) {
					listener.onClose(0);
				}
			}
		});
		guideLayout.addView(closeButton);
		/* 닫기 버튼 구현 end *********************************************************** */
	}
	
	/**
	 * Returns eight pixel sizes: image, frame, guide and close, each as width then height. The
	 * branch depends on whether width exceeds height, so a square screen takes the portrait
	 * branch. Only the image is scaled by scaleFactor/1000; frame, guide and close depend on
	 * screen width alone. Each height is a fixed ratio of its width.
	 */
	private int[] getDimension(int screenWidth, int screenHeight, int scaleFactor) {
		int[] vSize = new int[8];

		float imageWidth = 0.0f;
		float imageHeight = 0.0f;
		float frameWidth = 0.0f;
		float frameHeight = 0.0f;
		float closeWidth = 0.0f;
		float closeHeight = 0.0f;
		float guideWidth  = 0.0f;
		float guideHeight = 0.0f;
		float factor = scaleFactor / 1000.0f;

		if (screenWidth > screenHeight) {
			/* Landscape 모드 */
			imageWidth  = screenWidth * 0.640f * 1.10f * factor;
			imageHeight = imageWidth * 0.513f;

			// In landscape the image, frame and guide widths carry an extra 1.10 multiplier, but
			// the close button does not.
			frameWidth  = screenWidth * 0.734f * 1.10f;
			frameHeight = frameWidth * 0.588f;

			closeWidth  = screenWidth * 0.0516f;
			closeHeight = closeWidth;

			guideWidth  = screenWidth * 0.750f * 1.10f;
			guideHeight = guideWidth  * 0.667f;
		} else {
			/* Potrait 모드 */
			imageWidth  = screenWidth * 0.694f * factor;
			imageHeight = imageWidth * 1.458f;

			frameWidth  = screenWidth * 0.856f;
			frameHeight = frameWidth * 1.394f;

			closeWidth  = screenWidth * 0.0833f;
			closeHeight = closeWidth;

			guideWidth  = screenWidth * 0.889f;
			guideHeight = guideWidth  * 1.500f;
		}

		// Rounds by adding 0.5 and truncating. Example, portrait, width 720, factor 1.0: image
		// width 720*0.694=499.68 gives 500, height 499.68*1.458=728.53 gives 729; frame 616x859,
		// guide 640x960, close 60x60.
		vSize[0] = (int) (0.5f + imageWidth);
		vSize[1] = (int) (0.5f + imageHeight);
		vSize[2] = (int) (0.5f + frameWidth);
		vSize[3] = (int) (0.5f + frameHeight);
		vSize[4] = (int) (0.5f + guideWidth);
		vSize[5] = (int) (0.5f + guideHeight);
		vSize[6] = (int) (0.5f + closeWidth);
		vSize[7] = (int) (0.5f + closeHeight);

		return vSize;
	}

}
