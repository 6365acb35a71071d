/*
 * Shows a web page in a dialog with no title bar, at a size the caller gives, and reports each
 * link the page follows to a Unity game object's OnWebCall handler. The constructor only stores
 * the settings. onCreate builds a vertical LinearLayout, setUpWebView fills it with an uncached
 * WebView that runs JavaScript and starts the load, and then the layout is added at the given
 * size. FbWebViewClient tells Unity about each link and then loads it in the same WebView.
 */
package com.lanlevel.stateofchaos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.unity3d.player.UnityPlayer;

public class BannerDialog extends Dialog {
 
     private WebView mWebView;
     private LinearLayout _mContent = null;
     private String _goName = null;
     private String _URL = null;
     private int _nSizeX = 0;
     private int _nSizeY = 0;
    
    /**
     * Makes the WebView fill its LinearLayout parent.
     */
    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    /**
     * Static, so it is shared by every instance and replaced on each construction; the context
     * must be an Activity or the cast throws.
     */
    private static Activity _activity = null;
     
    public BannerDialog(Context context ,String goName ,String url, int sizeX, int sizeY) {
    	super(context);
    	_activity = (Activity)context;
    	_URL = url;
    	_goName = goName;
    	_nSizeX = sizeX;
    	_nSizeY = sizeY;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return false; //Do nothing on BACK Button
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
                                      
        _mContent =  new LinearLayout(getContext());
        _mContent.setOrientation(LinearLayout.VERTICAL);
        
        setUpWebView();
        
        getWindow().getWindowManager().getDefaultDisplay();
        // The sizes are layout parameters: pixels, or the MATCH_PARENT and WRAP_CONTENT constants,
        // so a sizeX of -1 fills the width.
        addContentView(_mContent, new LinearLayout.LayoutParams(_nSizeX,_nSizeY));
    }
    
  @SuppressLint("SetJavaScriptEnabled") private void setUpWebView() {
    
      // Window features must be requested before any content is added, which is why setUpWebView
      // runs before addContentView.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      
      mWebView = new WebView(getContext());
      mWebView.setVerticalScrollBarEnabled(false);
      mWebView.setHorizontalScrollBarEnabled(false);
      mWebView.getSettings().setJavaScriptEnabled(true);
      mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
      mWebView.setVerticalScrollbarOverlay(true);
      mWebView.setWebViewClient(new FbWebViewClient());
      
      if (null != _URL) 
      {
    	  mWebView.loadUrl(_URL);
      }
      
      //Add WebView to the content view.
      mWebView.setLayoutParams(FILL);
      _mContent.addView(mWebView);
}
    private class FbWebViewClient extends WebViewClient {
        private String _url;

        /**
         * Returning true cancels default navigation. The URL is kept in _url and loaded on the UI
         * thread, so the dialog follows the link after telling Unity.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	try{
        		if(_goName != null)
        			UnityPlayer.UnitySendMessage(_goName, "OnWebCall", url);
        		
        		_url = url;
        		
        		_activity.runOnUiThread(new Runnable(){
        			public void run() 
        			{
        				mWebView.loadUrl(_url);
        				
        				
        			}
        		});
        	}
        	catch(Exception e){
        		
        	}
			return true;
            
        }
    }

}
