/*
 * Plays a video from a URL in a full-screen, black-backed dialog and reports playback state to the
 * game through UnityPlayer messages. onCreate builds the layout and calls setUpVideoView, which
 * wires the prepare, completion, error and optional touch listeners and then starts a daemon
 * TimerThread. The prepared listener sets bPlay, which the timer polls once a second. If the
 * 20-second deadline in Time passes first, the timer asks the game to replay and closes the
 * dialog. Preparation sends AudioPlay "1" to MainFramework, and completion or a closing touch
 * sends "0". MyVideoView sizes itself from the screen size stored by onCreate and the video size
 * stored by the prepared listener.
 */
package com.lanlevel.stateofchaos;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayer;

public class VideoViewDialog extends Dialog
{   

	static final float[] DIMENSIONS_DIFF_LANDSCAPE = { 20, 60 };
	static final float[] DIMENSIONS_DIFF_PORTRAIT = { 40, 60 };
	/**
	 * Static, so each new dialog replaces the activity used by every instance to build its video
	 * view and media controller.
	 */
	private static Activity _activity = null;
	
	private MyVideoView _view;
	private RelativeLayout _mContent = null;
    
	/**
	 * Real screen size in pixels, set in onCreate; MyVideoView measures against these rather than
	 * the parent's specs.
	 */
	private int _nMinHeight = 0;
	private int _nMinWidth = 0;
	
	/**
	 * Stay 0 until onPrepared runs; MyVideoView skips aspect scaling while either is 0.
	 */
	private int mVideoHeight = 0;
	private int mVideoWidth = 0;
	
	/**
	 * Volatile so that TimerThread's polling loop sees the write made by onPrepared on the UI
	 * thread.
	 */
	private volatile boolean bPlay=false;
	/**
	 * Uptime deadline in milliseconds, set to 20,000 ms after setup, by which playback must have
	 * started.
	 */
	private long Time = 0;
	private boolean bTouch = false;
	private boolean _bTouchClose = true;
	private float _Volume = 1.0f;
	/**
	 * Playback position in milliseconds, saved by onPause and restored by onResume.
	 */
	private int StopPosition = 0;
	
	private String _strUrl;
	
	public VideoViewDialog(Context context, String url, boolean bTouchClose, float Volume)
	{
		super(context);
		this._strUrl = url;
		// The context must be an Activity, or this cast throws ClassCastException.
		_activity = (Activity) context;
		_bTouchClose = bTouchClose;
		_Volume = Volume;
	}
	
	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event)
	{
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			// Back presses return without calling super.onKeyDown, so the dialog's default back
			// handling never starts; other keys take the default path.
			if (KeyCode == KeyEvent.KEYCODE_BACK)
			{
				return false;
			}
		}

		return super.onKeyDown(KeyCode, event);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_mContent = new RelativeLayout(getContext());
	    
        // Must run before setContentView, because setUpVideoView calls requestWindowFeature, which
        // has to come before content is set; it also adds _view to _mContent, created just above.
        setUpVideoView();
        
        Display _dis = getWindow().getWindowManager().getDefaultDisplay();
    	DisplayMetrics dm = new DisplayMetrics();
    	// getRealMetrics gives the full display size, including the areas of the system bars that
    	// the immersive flags below hide.
    	_dis.getRealMetrics(dm);
    	
    	int ScreenWidth = dm.widthPixels;
    	int ScreenHeight = dm.heightPixels;
    	
    	getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.BLACK));
    	
    	_nMinWidth = ScreenWidth;
       	_nMinHeight = ScreenHeight;
       	
        setContentView(_mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        
        // Immersive sticky mode hides the status and navigation bars, and bars the user swipes in
        // hide again on their own.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	}
	

	private void setUpVideoView() 
    {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		_view = new MyVideoView(_activity);
		final MediaController _media = new MediaController(_activity);
		_media.setAnchorView(_view);
		
		Uri uri = Uri.parse(_strUrl);
		
		_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				dismiss();
				
				if(AndroidAPI.mToast!=null)
					AndroidAPI.mToast.cancel();
				
				UnityPlayer.UnitySendMessage("MainFramework", "AudioPlay", "0");
				
			}
			
		});
		
		_view.setOnErrorListener(new MediaPlayer.OnErrorListener(){

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				
				if(AndroidAPI.mSpinner!=null)
					AndroidAPI.mSpinner.dismiss();
				
				return false;
			}
		});
		
		_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
            @Override
            public void onPrepared(MediaPlayer mp)
            {
           		mVideoHeight = mp.getVideoHeight();
           		mVideoWidth = mp.getVideoWidth();
       			
           		UnityPlayer.UnitySendMessage("MainFramework", "AudioPlay", "1");
           		
        		if(AndroidAPI.mSpinner!=null)
        			AndroidAPI.mSpinner.dismiss();
        		
        		if (mp != null)
       				mp.setVolume(_Volume, _Volume);

        		// MyVideoView.onMeasure ignores these specs and reads the fields, which now
        		// include the video size stored above.
        		_view.measure(_nMinWidth, _nMinHeight);
        		
           		_view.start();
           		_view.requestFocus();
           		// Once this is set, TimerThread stops without sending the replay alert.
           		bPlay = true;
           		
           		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }
         });
		
		if(_bTouchClose)
		{
			// The first touch is ignored; the second one closes the video
			_view.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					if(event.getAction()==MotionEvent.ACTION_DOWN)
					{
						if(bTouch)
						{
							dismiss();
							
							if(AndroidAPI.mToast!=null)
								AndroidAPI.mToast.cancel();
							
							UnityPlayer.UnitySendMessage("MainFramework", "AudioPlay", "0");
						}
						
						bTouch = true;
					}
					// Returning false lets VideoView's own touch handling run as well, such as
					// toggling the media controller.
					return false;
				}
			});
		}
	
		
		_view.setMediaController(_media);
		_view.setVideoURI(uri);
		_view.setZOrderOnTop(true);
		
		// Example: setup at uptime 5,000 gives Time 25,000; if onPrepared has not run by the first
		// poll after 25,000, the replay message is sent.
		Time = SystemClock.uptimeMillis()+20000;
		
		RelativeLayout.LayoutParams layoutParams= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		_mContent.addView(_view, layoutParams);
		
		TimerThread Timer = new TimerThread();
		// A daemon thread does not keep the process alive.
		Timer.setDaemon(true);
		Timer.start();
		
	}
	
	// Closes the dialog and asks the game to replay if playback has not started before the timeout
	class TimerThread extends Thread
	{
		boolean bThread = true;
		
		@Override
		public void run()
		{
			// The loop ends when playback has started, when the deadline passes without playback,
			// or when sleep throws.
			while (bThread)
			{
				if(bPlay)
					bThread = false;
				
				if(Time < SystemClock.uptimeMillis()&& !bPlay)
				{
					UnityPlayer.UnitySendMessage("MainFramework", "RePlayMovieAlertMsg", "");
					dismiss();
					
					if(AndroidAPI.mSpinner!=null)
						AndroidAPI.mSpinner.dismiss();
					
					bThread = false;
				}
				try
				{
					Thread.sleep(1000);
				}
				catch (Exception e)
				{
					bThread = false;
				}
			}
		}
	}
	
	/**
	 * VideoView that ignores the parent's measure specs and sizes itself from the stored screen
	 * and video sizes.
	 */
	class MyVideoView extends VideoView
	{

		public MyVideoView(Context context)
		{
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			// With touch-to-close off, the video is scaled to cover the screen; with it on, the
			// view takes exactly the screen size.
			if(!_bTouchClose)
			{
				int width = _nMinWidth;
				int height = _nMinHeight;

				// Scale the video to cover the screen, keeping its aspect ratio
				if (mVideoWidth > 0 && mVideoHeight > 0)
				{
					float original_width = mVideoWidth;
					float original_height = mVideoHeight;
					float designer_width = _nMinWidth;
					float designer_height = _nMinHeight;
					float original_ratio = original_width / original_height;
					float designer_ratio = designer_width / designer_height;
					// Example: screen 1920x1080 (ratio 1.778) and video 640x480 (ratio 1.333);
					// 1.333 is less, so height becomes 1920 / 1.333 = 1440 and width stays 1920,
					// which exceeds the screen height by 360 pixels.
					if (original_ratio < designer_ratio)
					{
						designer_height = designer_width / original_ratio;
					}
					else
					{
						designer_width = designer_height * original_ratio;
					}
					width = (int) designer_width;
					height = (int) designer_height;
				}

				setMeasuredDimension(width, height);
			}
			else
			{
				setMeasuredDimension(_nMinWidth, _nMinHeight);
			}
		}
	}
	
	public void onPause()
	{
		// Dialog has no onPause or onResume callback, so these run only when called from outside,
		// and only after onCreate has created _view.
		StopPosition = _view.getCurrentPosition();
		_view.pause();
	}
	
	public void onResume()
	{
		_view.seekTo(StopPosition);
		_view.start();
	}
}
