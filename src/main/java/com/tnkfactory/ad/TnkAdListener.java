package com.tnkfactory.ad;

/**
 * What an app hears of an ad: loaded, shown, closed (0 by the close button) or failed.
 */
public interface TnkAdListener {

	/**
	 * Called for every close, so compare type with 0 to tell a close-button close from the others.
	 */
	void onClose(int type);

	void onShow();

	void onFailure();

	void onLoad();
}
