/*
 * Lets Unity create a VideoViewDialog and forward pause and resume to the most recent one.
 */
package com.lanlevel.stateofchaos;

import android.content.Context;

public class VideoViewBridge {

	private VideoViewDialog _viewDialog = null;

	public void CreateDlg(Context context, String url, boolean bTouchClose, float Volume) {
		_viewDialog = new VideoViewDialog(context, url, bTouchClose, Volume );
		_viewDialog.show();
	}
	
	/**
	 * CreateDlg must run first; before that, _viewDialog is null.
	 */
	public void Pause(){
		_viewDialog.onPause();
	}
	
	public void Resume(){
		_viewDialog.onResume();
	}
}
