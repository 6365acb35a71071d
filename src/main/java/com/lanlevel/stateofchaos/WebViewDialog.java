/*
 * Shows a web page in a dialog built from the app's custom_webview layout, with home, back,
 * forward, refresh and back-to-game buttons, and reports navigation and closing to a game object
 * through OnWebCall messages. One constructor loads a URL by GET and configures the back key and
 * buttons; the other posts data and sets full-screen mode and size. onCreate calls setUpWebView,
 * which inflates and sizes the layout, wires the buttons, configures the WebView and starts the
 * first load. Each navigation the page starts is sent to the game and then loaded in the same
 * view. _bSendClose keeps dismiss from repeating a close message that was already sent.
 */
package com.lanlevel.stateofchaos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

public class WebViewDialog extends Dialog {
	
	static final String DISPLAY_STRING = "touch";
	/**
	 * Margins in dp, width then height, subtracted from the display size when the dialog is not
	 * full screen.
	 */
	static final float[] DIMENSIONS_DIFF_LANDSCAPE = { 20, 30 };
	static final float[] DIMENSIONS_DIFF_PORTRAIT = { 40, 60 };
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT); 
			
	/**
	 * Static, so the newest dialog's activity is used by every instance for resources, alerts and
	 * finishing.
	 */
	private static Activity _activity = null;
	
	private WebView mWebView;
	private View _mContent = null;
	private String _goName = null;
	private String _URL = null;
	private boolean _Visility = false;
	private byte[] _postData = null;
	
	/**
	 * True only for the POST constructor; it makes the first load use postUrl instead of loadUrl.
	 */
	private boolean _usePostUrl = false;
	private boolean _fullScreen = false;
	private boolean _AccessBack = false;
	private int _sizeX = 0;
	private int _sizeY = 0;
	private boolean _AppQuit = false;
	private boolean _bShowCloseButton = false;
	private boolean _bSendClose = false;
	
	public WebViewDialog(Context context, String GameObjName, String Url, boolean Visility, boolean bAccessBack, boolean bAppQuit, boolean bShowCloseButton) {
		super(context);
		_activity = (Activity) context;
		_URL = Url;
		_goName = GameObjName;
		_Visility = Visility;
		_AccessBack = bAccessBack;
		_fullScreen = false;
		_AppQuit = bAppQuit;
		_bShowCloseButton = bShowCloseButton;
	}
	
	private ValueCallback<Uri> mUploadMessage;
	private final static int FILECHOOSER_RESULTCODE = 1;

	public boolean onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if(requestCode == FILECHOOSER_RESULTCODE)
		{
			// With no pending callback, false goes back to WebViewBridge.onActivityResult as not
			// handled; codes other than 1 fall through to true.
			if (null == mUploadMessage) return false;
			Uri result = intent == null || resultCode != Activity.RESULT_CANCELED ? null : intent.getData();
			mUploadMessage.onReceiveValue(result);
			// Cleared after delivery, so the callback receives a value only once.
			mUploadMessage = null;
		}
		
		return true;
	}
	
	public WebViewDialog(Context context, String GameObjName, String Url,
			boolean Visility, byte[] arrBytes, boolean FullScreen, int SizeX, int SizeY)
	{
		super(context);
		_activity = (Activity) context;
		_URL = Url;
		_goName = GameObjName;
		_Visility = Visility;
		// _AccessBack, _AppQuit and _bShowCloseButton keep their false defaults here, so back and
		// forward stay visible and back-to-game is hidden.
		_usePostUrl = true;
		_postData = arrBytes;
		_fullScreen = FullScreen;
		_sizeX = SizeX;
		_sizeY = SizeY;	
	}
	
	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event)
	{
		// In full screen, back is swallowed. Otherwise back first steps back in page history, and
		// only with no history and _AccessBack set does it reach the default handling, which can
		// close the dialog.
		if (_fullScreen && KeyCode == KeyEvent.KEYCODE_BACK)
		{
			return false;
		}
		
		if (KeyCode == KeyEvent.KEYCODE_BACK)
		{
			if (mWebView.canGoBack())
			{
				mWebView.goBack();
				return false;
			}
			else
			{
				if (!_AccessBack)
					return false;
			}
		}

		return super.onKeyDown(KeyCode, event);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpWebView();
	}
	
	private void setUpWebView() 
    {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Layout and view ids are looked up by name at runtime; a missing name gives id 0, and
		// setup fails on the inflate or on the null view that findViewById returns.
		int custom_webviewID = _activity.getResources().getIdentifier("custom_webview", "layout",  _activity.getPackageName());
		_mContent = ((LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(custom_webviewID, null);
		Display _dis = getWindow().getWindowManager().getDefaultDisplay();
		float scale = getContext().getResources().getDisplayMetrics().density;
		float[] dimensions =(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? DIMENSIONS_DIFF_LANDSCAPE : DIMENSIONS_DIFF_PORTRAIT;
		
		if(_fullScreen)
		{
			addContentView(_mContent, new LinearLayout.LayoutParams(
					_dis.getWidth(),
					_dis.getHeight()));
		}
		else
		{
			// Example: portrait, density 2.0, display 1080x1920 gives width 1080 - (int)(40*2+0.5)
			// = 1000 and height 1920 - (int)(60*2+0.5) = 1800.
			addContentView(_mContent, new LinearLayout.LayoutParams(
					_dis.getWidth() - (int) (dimensions[0] * scale + 0.5f),
					_dis.getHeight() - (int) (dimensions[1] * scale + 0.5f)));
		}
		
		int layout_top = _activity.getResources().getIdentifier( "layout_top", "id",  _activity.getPackageName());
		
		RelativeLayout layout_top_layout  = (RelativeLayout)findViewById(layout_top);
		// INVISIBLE hides the toolbar but still reserves its space in the layout.
		if(_fullScreen)
			layout_top_layout.setVisibility(View.INVISIBLE);
		else
			layout_top_layout.setVisibility(View.VISIBLE);
		
		int button_home = _activity.getResources().getIdentifier( "button_home", "id",  _activity.getPackageName());
		Button button_home_bt = (Button)findViewById(button_home);
		button_home_bt.setOnClickListener(
				new View.OnClickListener() { 
					public void onClick(View v) {
						// Home reloads _URL by GET, even when the dialog first posted, and picks
						// up any URL set later by LoadURL.
						if(_URL.length()>=1)
							mWebView.loadUrl(_URL);
					}
				} );
		
		int button_back = _activity.getResources().getIdentifier( "button_back", "id",  _activity.getPackageName());
		Button button_back_bt  = (Button)findViewById(button_back); 
		
		if (_AppQuit)
			button_back_bt.setVisibility(View.INVISIBLE);
		
		button_back_bt.setOnClickListener(
				new View.OnClickListener() { 
					public void onClick(View v) {
						if (mWebView.canGoBack())
							mWebView.goBack();
					}
				} );
		
		int button_forward = _activity.getResources().getIdentifier( "button_forward", "id",  _activity.getPackageName());
		Button button_forward_bt  = (Button)findViewById(button_forward); 
		

		if (_AppQuit)
			button_forward_bt.setVisibility(View.INVISIBLE);
		
		button_forward_bt.setOnClickListener(
				new View.OnClickListener() { 
					public void onClick(View v) {
						if (mWebView.canGoForward())
							mWebView.goForward();
					}
				} );
		
		int button_refresh = _activity.getResources().getIdentifier( "button_refresh", "id",  _activity.getPackageName());
		Button button_refresh_bt  = (Button)findViewById(button_refresh); 
		button_refresh_bt.setOnClickListener(
				new View.OnClickListener() { 
					public void onClick(View v) {
						mWebView.reload();
					}
				} );
		
		int button_backtogame = _activity.getResources().getIdentifier( "button_backtogame", "id",  _activity.getPackageName());
		Button button_backtogame_bt  = (Button)findViewById(button_backtogame); 

		if ( !_bShowCloseButton )
			button_backtogame_bt.setVisibility(View.INVISIBLE);

		button_backtogame_bt.setOnClickListener(
				new View.OnClickListener() { 
					public void onClick(View v) {
						// With _AppQuit, the whole activity finishes. Otherwise _bSendClose is set
						// before the close message is sent, so the dismiss that follows does not
						// send it again.
						if (_AppQuit){
							dismiss();
							_activity.finish();
						}
						else {
							if(_goName != null) {
								_bSendClose = true;
								UnityPlayer.UnitySendMessage(_goName, "OnWebCall", "close");
							}
							dismiss();
						}
					}
				} );
		
		int webView_main = _activity.getResources().getIdentifier( "webView_main", "id", _activity.getPackageName());

		mWebView = (WebView) findViewById(webView_main);
		mWebView.setBackgroundColor(Color.BLACK);
	
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setTextZoom(100);
		mWebView.setPadding(0, 0, 0, 0);
		// Initial zoom is 30 percent.
		mWebView.setInitialScale(30);
		mWebView.getSettings().setSupportMultipleWindows(true);
		mWebView.setWebViewClient(new FbWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient()
		{
 
		 @Override
		 public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result)
		 {
			 // Alerts appear as a native dialog that cannot be cancelled; its only button confirms
			 // the result, which lets the page's alert call return.
			 new AlertDialog.Builder(_activity)
			 .setTitle(CommonUtilities._GetString(_activity, "AlerDlgTitle"))
			 .setMessage(message)
			 .setPositiveButton(CommonUtilities._GetString(_activity, "ok"), new android.content.DialogInterface.OnClickListener()
			 {

				public void onClick(DialogInterface dialog, int which)
				{
					result.confirm();
				}
				 
			 })
			 .setCancelable(false)
			 .create()
			 .show();
			return true;
		 }
		 
		});
		
		// A null _URL leaves the view empty until LoadURL is called.
		if (_URL != null)
		{
			if (_usePostUrl == false)
			{
				mWebView.loadUrl(_URL);
			}
			else
			{

				Log.e("unity", "shouldOverrideUrlLoading=" + _URL);
				mWebView.postUrl(_URL, _postData);
			}
		}
	}
	
	public void LoadURL(String url) 
	{
		_URL = url;
		// Valid only after onCreate, since mWebView is created there.
		mWebView.loadUrl(_URL);
		Log.d("test", "LoadURL : " + _URL);
	}

	public void SetMargins(int l, int t, int r, int b)
	{
		// layout takes left, top, right and bottom edge coordinates, not margin widths.
		_mContent.layout(l, t, r, b);
	}

	@Override
	public void dismiss(){
		super.dismiss();
		// Sends close only for non-quitting dialogs that have a game object and have not sent it
		// yet.
		if ( !_AppQuit && !_bSendClose && _goName != null ) {
			Log.d("Unity", "dismiss!!!!");
			UnityPlayer.UnitySendMessage(_goName, "OnWebCall", "close");
			_bSendClose = true;
		}
	}
	public void Destory() {
		try {
			// Must follow onCreate; any exception, such as from a null mWebView, is caught and
			// logged.
			mWebView.stopLoading();
			ViewGroup webViewParent = (ViewGroup) mWebView.getParent();
			if (webViewParent != null)
				webViewParent.removeView(mWebView);
			mWebView.destroy();
			onStop();
			dismiss();
			
		} catch (Exception e) {
			Log.i("test", e.getMessage());
		}
	}

	private int GetScale(int PIC_WIDTH)
	{
		Display _dis = getWindow().getWindowManager().getDefaultDisplay();
		int width = _dis.getWidth();
		// Returns the display width as a truncated percentage of PIC_WIDTH: a width of 1080 and a
		// PIC_WIDTH of 720 give 150.
		Double val = (new Double(width) / new Double(PIC_WIDTH));
		val = val * 100d;
		Log.d("WebView", "Width = " + width + " PIC_WIDTH =" + PIC_WIDTH + " SCALE = " + val.intValue());
		return val.intValue();
	}
	
	private class FbWebViewClient extends WebViewClient {

		private String _url;

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
			// Cancelling rejects the load on any SSL error instead of proceeding.
			handler.cancel();
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("test", "FbWebViewClient shouldOverrideUrlLoading=" + url);

			try {

				if (_goName != null) {
					UnityPlayer.UnitySendMessage(_goName, "OnWebCall", url);
					Log.e("test", "FbWebViewClient _goName = " + _goName + "  OnWebCall=" + url);
				}
				
				// Returning true after loading the URL through the UI thread keeps navigation
				// inside this view, after the game has been told.
				_url = url;
				_activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mWebView.loadUrl(_url);
					}
				});


			} catch (Exception e) {
			}
			return true;
		}
		
		@Override	
		public void onPageFinished(WebView view, String url) 
		{ 
			super.onPageFinished(view, url);
			try {

				// Among finished pages, only those whose URL contains mi_server are reported to
				// the game.
				if (url.contains("mi_server")) {
					Log.e("test", "onPageFinished=" + url);
					if (_goName != null) {
						UnityPlayer.UnitySendMessage(_goName, "OnWebCall", url);
					}
				}
				
			} catch (Exception e) {
			}
		}
		
	}

	
}
