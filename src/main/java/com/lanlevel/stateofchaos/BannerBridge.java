/*
 * Shows a web banner for a Unity game object in one of two ways: a visible BannerDialog, or an
 * off-screen WebView that only loads the page. Link clicks are passed to the game object's
 * OnWebCall handler, and Destory releases whichever of the two Init made.
 */
package com.lanlevel.stateofchaos;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

public class BannerBridge {

	private BannerDialog _bannerDialog = null;
	private String _goName;
	private WebView mWebView = null;
	public void Init(Context context, String goName, String url, int sizeX, int sizeY, boolean bVisibility) {
		if(bVisibility){
			_bannerDialog = new BannerDialog(context ,goName ,url, sizeX, sizeY );
			_bannerDialog.show();
		}
		else{
			// _goName is set only on this branch; the dialog reports clicks through its own
			// client.
			_goName = goName;
			mWebView = new WebView(context);
			
	    	mWebView.setVerticalScrollBarEnabled(false);
	    	mWebView.setHorizontalScrollBarEnabled(false);
	    	mWebView.getSettings().setJavaScriptEnabled(true);
	        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	        mWebView.setVerticalScrollbarOverlay(true);
	        mWebView.setWebViewClient(new FbWebViewClient());
	        
	    	mWebView.loadUrl(url); 
		}
	}
	/**
	 * Closes the dialog and destroys the off-screen WebView, whichever Init made.
	 */
	public void Destory(){
		if(_bannerDialog != null)
			_bannerDialog.dismiss();
		if(mWebView != null)
		{
			mWebView.destroy();
			mWebView = null;
		}
	}
	
    private class FbWebViewClient extends WebViewClient {
        private String _url;

        /**
         * Returning true stops the WebView from navigating, so a clicked link is only reported to
         * Unity and never loaded. Exceptions from the send are ignored.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	try{
        		if(_goName != null)
        			UnityPlayer.UnitySendMessage(_goName, "OnWebCall", url);
        	}
        	catch(Exception e){
        		
        	}
			return true;
            
        }
    }
}
