/*
 * Holds the SDK's user-facing strings in one shared instance, which views read through
 * getResources when they are built.
 */
package com.tnkfactory.ad;

/**
 * The SDK's texts.
 */
class Resources {

	private static final Resources resources = new Resources();

	String detail_bottom = "Rewards are given by each advertiser. SDK version";
	String header_text = "Install or try an app below to get your reward.";
	String close = "Close";
	String not_today = "Not today";

	static Resources getResources() {
		return resources;
	}
}
