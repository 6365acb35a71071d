/*
 * Builds the ad wall screen in code. A RelativeLayout holds a styled title bar pinned to the top
 * and a ListView below it. The list's header is an AdHeaderItemView, and its footer is a text line
 * with the bottom label and the SDK version. inflate sets full-parent layout params and applies
 * the wall style, and getHeaderView hands out the header for callers to fill.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class AdWallView extends RelativeLayout {
	/**
	 * View ids that the RelativeLayout rules use as anchors, for example the list is placed BELOW
	 * ID_TITLE_TEXT.
	 */
	public static final int ID_TITLE_TEXT = 1;
	public static final int ID_AD_LIST = 2;
	public static final int ID_BOTTOM_TEXT = 3;

	private AdHeaderItemView headerView = null;

	public AdWallView(Context context) {
		super(context);
		init(context);
	}

	public static AdWallView inflate(Context context) {
		AdWallView wallView = new AdWallView(context);

		ViewGroup.LayoutParams rp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		wallView.setLayoutParams(rp);

		TnkStyle.AdWall.setStyle(wallView);

		return wallView;
	}

	public AdHeaderItemView getHeaderView() {
		return this.headerView;
	}

	/**
	 * 광고리스트 초기화
	 */
	private void init(Context context) {
		// The title height is scaled by the session's screenScale, so a style height of 50 at
		// scale 2.0 gives 100 pixels.
		SessionInfo sInfo = TnkCore.getInstance(context).getSessionInfo();
		float screenScale = sInfo.screenScale;

		TextView titleText = new TextView(context);

		LayoutParams rp = new LayoutParams(LayoutParams.FILL_PARENT, (int) (TnkStyle.AdWall.Header.height * screenScale));
		rp.addRule(ALIGN_PARENT_TOP);
		titleText.setLayoutParams(rp);
		titleText.setPadding(0, 5, 0, 8);
		titleText.setId(ID_TITLE_TEXT);

		titleText.setGravity(Gravity.CENTER);

		TnkStyle.AdWall.Header.setStyle(titleText);

		// These are AbsListView params because this TextView becomes a ListView footer, and list
		// children need list layout params.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		TextView bottomText = new TextView(context);
		bottomText.setLayoutParams(lp);
		bottomText.setId(ID_BOTTOM_TEXT);
		bottomText.setPadding(5, 5, 5, 5);
		bottomText.setText(Resources.getResources().detail_bottom + " " + Constants.VERSION_NUMBER);

		TnkStyle.AdWall.CopyRight.setStyle(bottomText);

		// 광고리스트화면의 ListView 객체 생성
		ListView listView = new ListView(context);

		rp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		rp.addRule(BELOW, ID_TITLE_TEXT);
		rp.addRule(ABOVE, ID_BOTTOM_TEXT);
		listView.setLayoutParams(rp);
		listView.setPadding(0, 5, 0, 5);
		// A custom divider is set only when both a drawable id and a positive height are
		// configured; the height itself is applied either way.
		if (TnkStyle.AdWall.dividerDrawable != 0 && TnkStyle.AdWall.dividerHeight > 0)
			listView.setDivider(context.getResources().getDrawable(TnkStyle.AdWall.dividerDrawable));
		listView.setDividerHeight(TnkStyle.AdWall.dividerHeight);
		listView.setId(ID_AD_LIST);
		listView.setCacheColorHint(0);

		listView.addFooterView(bottomText);

		headerView = AdHeaderItemView.inflate(context);
		listView.addHeaderView(headerView);

		this.addView(titleText);
		this.addView(listView);
	}

}
