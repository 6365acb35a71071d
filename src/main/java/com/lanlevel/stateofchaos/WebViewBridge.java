/*
 * Serves as the game's entry point for web content, shown either in a visible WebViewDialog or
 * loaded in a WebView that is never shown. Init loads by GET and Init_PostURL by POST. With
 * Visility true, each call replaces any existing dialog; with it false, each replaces the hidden
 * WebView and remembers the game object name. LoadURL, SetMargins, Destory and onActivityResult
 * forward to the current dialog and do nothing while none exists. The hidden WebView's client
 * never lets it navigate; each URL it would load is sent to the game object as an OnWebCall
 * message instead.
 */
package com.lanlevel.stateofchaos;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

public class WebViewBridge {

	/**
	 * Holds at most one dialog; each visible Init call disposes the previous dialog.
	 */
	private WebViewDialog _viewDialog = null;
	private android.webkit.WebView _mWebView = null;
	/**
	 * Set only by the hidden-WebView branches; names the game object that receives OnWebCall
	 * messages from FbWebViewClient.
	 */
	private String _goName = null;

	public void Init(Context context, String GameObjName, String Url, boolean Visility, boolean bAccessBack, boolean bAppQuit, boolean bShowCloseButton) {
		if (Visility) {
	        if(_viewDialog!=null)
	        {
	        	// Dismissing the old dialog also makes it send its own close message to its game
	        	// object, unless that message was already sent.
	        	_viewDialog.dismiss();
	        	_viewDialog=null;
	        }
	        
	        _viewDialog = new WebViewDialog(context, GameObjName, Url, Visility, bAccessBack, bAppQuit, bShowCloseButton);
	        // setFlags takes the value and then the mask, so FLAG_FULLSCREEN is set and
	        // FLAG_LAYOUT_IN_SCREEN, present only in the mask, is cleared.
	        _viewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
			_viewDialog.show();
	        
		} else {
		
			Log.e("test", "Init=" + Url);
			
			_goName = GameObjName;
			
			if(_mWebView!=null)
			{
				// The hidden WebView is never added to a layout, so destroy alone releases it
				// before it is replaced.
				_mWebView.destroy();
				_mWebView = null;
			}
			
			_mWebView = new android.webkit.WebView(context);
			_mWebView.setVerticalScrollBarEnabled(false);
			_mWebView.setHorizontalScrollBarEnabled(false);
			_mWebView.getSettings().setJavaScriptEnabled(true);
			_mWebView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
			_mWebView.setVerticalScrollbarOverlay(true);
			_mWebView.setWebViewClient(new FbWebViewClient());
			
			_mWebView.loadUrl(Url);
		}
	}
	
	public void Init_PostURL(Context context, String GameObjName, String Url, boolean Visility, byte[] postData, boolean FullScreen, int SizeX, int SizeY)
	{
		if (Visility)
		{
			if (_viewDialog != null)
			{
				_viewDialog.dismiss();
				_viewDialog = null;
			}
	
			_viewDialog = new WebViewDialog(context, GameObjName, Url, Visility, postData, FullScreen, SizeX, SizeY);
			// The size and transparent background are applied after show(), on the window the
			// dialog has already set up.
			_viewDialog.show();
			WindowManager.LayoutParams params = _viewDialog.getWindow().getAttributes(); 
	        // SizeX and SizeY are window sizes in pixels.
	        params.width = SizeX;
	        params.height = SizeY;
	        _viewDialog.getWindow().setAttributes(params);
	        _viewDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	        
		}
		else
		{
			Log.e("test", "Init_PostURL=" + Url);

			_goName = GameObjName;
			if (_mWebView != null)
			{
				_mWebView.destroy();
				_mWebView = null;
			}

			_mWebView = new android.webkit.WebView(context);
			_mWebView.setVerticalScrollBarEnabled(false);
			_mWebView.setHorizontalScrollBarEnabled(false);
			_mWebView.getSettings().setJavaScriptEnabled(true);
			_mWebView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
			_mWebView.setVerticalScrollbarOverlay(true);
			_mWebView.setWebViewClient(new FbWebViewClient());
			// postUrl sends postData as the body of a POST request.
			_mWebView.postUrl(Url, postData);
		}
	}
	
	public void LoadURL(String url)
	{
		if (_viewDialog != null)
			_viewDialog.LoadURL(url);
	}
	
	public void SetMargins(int l, int t, int r, int b)
	{
		if (_viewDialog != null)
			_viewDialog.SetMargins(l, t, r, b);
	}

	/**
	 * The reference is cleared, so later LoadURL or SetMargins calls do nothing.
	 */
	public void Destory() {
		if (_viewDialog != null) {

			// The dialog's Destory stops and destroys its WebView before the dialog is dismissed.
			_viewDialog.Destory();
			_viewDialog.dismiss();
			_viewDialog = null;
			
			
			Log.i("test", "Destory WebDialog!!!");
		} else {
			Log.i("test", "Destory _viewDialog == NULL");
		}
	}
	
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// With no dialog, the result is reported as not handled.
		if (_viewDialog != null)
			return _viewDialog.onActivityResult(requestCode, resultCode, data);
		return false;
	}

	private class FbWebViewClient extends WebViewClient {

		private String _url;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("test", "WebviewBridge shouldOverrideUrlLoading=" + url);

			try {
				if (_goName != null) {
					UnityPlayer.UnitySendMessage(_goName, "OnWebCall", url);
					Log.e("test", "shouldOverrideUrlLoading OnWebCall" + url);
				}

			} catch (Exception e) {
			}
			// Returning true cancels the navigation, so the hidden WebView stays on its first page
			// and the URL only reaches the game; exceptions from sending are ignored.
			return true;
		}
		
	}
}
