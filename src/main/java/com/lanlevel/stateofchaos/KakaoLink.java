/*
 * Wraps a context to check for the messenger's link scheme and to open it. openKakaoAppLink
 * URL-encodes each parameter in the given charset, wraps the meta entries as {"metainfo": [...]},
 * appends that as one more parameter, and starts an ACTION_SEND intent with the resulting URI.
 */
package com.lanlevel.stateofchaos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * Builds the messenger app's link intent ("kakaolink://send?...") and starts it.
 */
public class KakaoLink {

	private static final String LINK_URI = "kakaolink://send";
	private static final String API_VERSION = "2.0";

	private final Context context;

	private KakaoLink(Context context) {
		this.context = context;
	}

	public static KakaoLink getLink(Context context) {
		return new KakaoLink(context);
	}

	/**
	 * Whether an app on the device answers the link intent.
	 */
	public boolean isAvailableIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse(LINK_URI));
		// Flags 0 applies no filter. An empty list means no app handles the scheme, and
		// startActivity would then throw ActivityNotFoundException.
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/**
	 * encoding must be a charset name that URLEncoder accepts, or UnsupportedEncodingException
	 * reaches the caller.
	 */
	public void openKakaoAppLink(Activity activity, String url, String message, String appId, String appVer, String appName, String encoding, ArrayList<Map<String, String>> metaInfoArray) throws UnsupportedEncodingException {
		JSONArray metaInfo = new JSONArray();
		// Each map becomes one JSON object, so the keys of a map become fields of its entry.
		for (Map<String, String> meta : metaInfoArray)
			metaInfo.put(new JSONObject(meta));

		StringBuilder uri = new StringBuilder(LINK_URI).append("?type=app&apiver=").append(API_VERSION);
		uri.append("&url=").append(URLEncoder.encode(url, encoding));
		uri.append("&msg=").append(URLEncoder.encode(message, encoding));
		uri.append("&appid=").append(URLEncoder.encode(appId, encoding));
		uri.append("&appver=").append(URLEncoder.encode(appVer, encoding));
		uri.append("&appname=").append(URLEncoder.encode(appName, encoding));
		// Example: one meta map {os=android} gives {"metainfo":[{"os":"android"}]}, which is
		// encoded as a single value.
		uri.append("&metainfo=").append(URLEncoder.encode("{\"metainfo\":" + metaInfo + "}", encoding));

		activity.startActivity(new Intent(Intent.ACTION_SEND, Uri.parse(uri.toString())));
	}
}
