package com.tnkfactory.ad;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.TextView;

/**
 * The ad wall list's header line.
 */
class AdHeaderItemView extends TextView {

	AdHeaderItemView(Context context) {
		super(context);
	}

	static AdHeaderItemView inflate(Context context) {
		AdHeaderItemView view = new AdHeaderItemView(context);
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		// setPadding takes raw pixels, so this gap is not scaled by screen density.
		view.setPadding(10, 10, 10, 10);
		view.setText(Resources.getResources().header_text);
		TnkStyle.AdWall.CopyRight.setStyle(view);
		return view;
	}
}
