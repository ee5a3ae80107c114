/*
 * Hosts a native player engine, loaded in the static block at the end, inside a FrameLayout. The
 * layout stacks a GL surface between two VideoView slots, and the activity forwards lifecycle,
 * focus, key, touch and gesture events to native methods. It also runs a two-slot video player
 * that the engine drives by its own numeric ids, with results sent back through JNIVideoManager
 * callbacks. An asset check, posted five seconds after onCreate, extracts content with the Unzip
 * helper and tracks progress and status in shared preferences; it asks for the storage permission
 * first. Most state is static, so onCreate must run first: it sets the handler, the stage
 * viewport, the views and the audio focus manager that the other methods use.
 */
package com.torrolio.jbgplayer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.torrolio.framework.AudioFocusManager;
import com.torrolio.framework.Download;
import com.torrolio.framework.ResourceManager;
import com.torrolio.framework.StorageManager;
import com.torrolio.framework.UDIDManager;
import com.torrolio.util.Unzip;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.fmod.FMOD;

/**
 * Video slot state, views and the controller are static, so they belong to the class rather than
 * to one activity instance; onCreate detaches any views it finds already attached before building
 * a new layout.
 */
public class MainActivity extends Activity {
	private static final String LOG_TAG = "MainActivity";
	
	/**
	 * Threshold in stage units per millisecond. In onTouchEvent, a single-finger move whose change
	 * in step length per millisecond is above this is sent as a SIMPLE gesture with that velocity;
	 * a slower move is sent as a pan step.
	 */
	public static final float VEL_DELTA = 2.0f;
	public static final int ACTION_POINTER_2_MOVE = 0x107;
	/**
	 * Phase values, passed as the first argument of NativeOnGesture. END shares the value 0 with
	 * NONE.
	 */
	public static final int	GEST_EVENT_NONE = 0;
	public static final int	GEST_EVENT_BEGIN = 1;
	public static final int	GEST_EVENT_END = 0;

	/**
	 * Kind values, passed as the second argument of NativeOnGesture. They share numbers with the
	 * phase values (PAN equals BEGIN, ZOOM equals GESTURE), so a number's meaning depends on which
	 * argument it is in.
	 */
	public static final int	GEST_EVENT_GESTURE = 2;
	public static final int	GEST_EVENT_PAN = 1;
	public static final int	GEST_EVENT_ZOOM = 2;
	
	/**
	 * SIMPLE is passed as both phase and kind for the fast single-finger move in onTouchEvent;
	 * SWIPE has the same value.
	 */
	public static final int	GEST_EVENT_SIMPLE = 3;
	public static final int	GEST_EVENT_SWIPE = 3;
		
	/**
	 * Set at the start of onCreate; getContext returns null until the first onCreate has run.
	 */
	private static Activity _this;
	
	public static Activity getContext() {
		return _this;
	}
	
	/**
	 * Created in onCreate on the thread that runs the activity; getHandler returns null before
	 * that.
	 */
	private static Handler mHandler;
	public static Handler getHandler()
	{
		return mHandler;
	}

	public static FrameLayout mFrameLayout;
	public static GLView mGLView;	
	public static Controller mController;
	/**
	 * Filled by getScreenResolution. Its left and top are added as offsets to every video
	 * rectangle and to the GL view's position, and its right and bottom are treated as width and
	 * height. It must be set before setViewPosition or SetupVideo runs.
	 */
	private static Rect mStageViewport;
	/**
	 * Full display size in pixels, used in onPrepared to stretch a video that has no rectangle.
	 */
	private static int	iScreenWidth;
	private static int	iScreenHeight;
	
	/**
	 * Milliseconds before onCreate's posted asset check runs.
	 */
	private static final int ASSETS_CHECK_DELAY = 5000;
	public static boolean bEnableInAppPurchases = false;
	/**
	 * onCreate ANDs this with a non-empty "assets_manifest_url" resource; when false,
	 * onAssetsCheck goes straight to onAssetsReady.
	 */
	private static boolean bDownloadAssetsFile = true;
	
	/**
	 * Chooses the slot in PrepareVideo. With the default true, normal videos go to slot 1 (above
	 * the GL view) and forced-background videos go to slot 0 (below it); false swaps them.
	 */
	public static boolean bInvertVideoViews = true;
	/**
	 * VIDEO_VIEW_BELOW is a count: onCreate adds slots 0 to VIDEO_VIEW_BELOW - 1 below the GL
	 * view. VIDEO_VIEW_ABOVE is the first index added above it. The *_INDEX constants name single
	 * slots.
	 */
	private static final int VIDEO_VIEW_BELOW = 1;
	private static final int VIDEO_VIEW_BELOW_INDEX = 0;
	private static final int VIDEO_VIEW_ABOVE = 1;
	private static final int VIDEO_VIEW_ABOVE_INDEX = 1;
	private static final int VIDEO_VIEW_COUNT = 2;

	private static final boolean bVideoscaledToFullScreen = false;
	private static long beginAppTimestamp = (new Date()).getTime();
	
	/**
	 * Parallel per-slot arrays, indexed by slot. iVideoId holds the engine's id for the video in
	 * the slot, or -1 when the slot is free.
	 */
	private static int[] iVideoId = new int[VIDEO_VIEW_COUNT];
	private static boolean[] bMediaIsPrepared = new boolean[VIDEO_VIEW_COUNT];
	private static boolean[] bMediaIsCompleted = new boolean[VIDEO_VIEW_COUNT];
	private static boolean[] bMediaIsLooping = new boolean[VIDEO_VIEW_COUNT];
	private static boolean[] bMediaIsPaused = new boolean[VIDEO_VIEW_COUNT];
	private static boolean[] bMediaIsHidden = new boolean[VIDEO_VIEW_COUNT];
	/**
	 * Saved playback position in milliseconds. A non-zero value marks a resume, and onPrepared
	 * then skips the PREPARED callback.
	 */
	private static int[] iMediaDuration = new int[VIDEO_VIEW_COUNT];
	private static int[] iMediaPosition = new int[VIDEO_VIEW_COUNT];
	private static VideoView[] mVideoView = new VideoView[VIDEO_VIEW_COUNT];
	private static MediaPlayer[] mMediaPlayer = new MediaPlayer[VIDEO_VIEW_COUNT];
	/**
	 * Per-video volume factor, multiplied by Platform.fVolume when applied to the player.
	 */
	private static float[] mMediaVolume = new float[VIDEO_VIEW_COUNT];
	private static String[] mVideoUri = new String[VIDEO_VIEW_COUNT];
	/**
	 * Target rectangle, already shifted by the stage viewport in SetupVideo; onPrepared sizes and
	 * places the view from it.
	 */
	private static Rect[] mVideoRectangle = new Rect[VIDEO_VIEW_COUNT];
	private static boolean bKeyboardActive = false;
	/**
	 * OpenVirtualKeyboard ignores calls until the counter reaches this value. After onStart resets
	 * the counter to 0, calls 1 to 10 only increment it and the 11th opens the keyboard and resets
	 * it to 0.
	 */
	private static final int KEYBOARD_THROTTLE_TIMEOUT = 10;
	private static int KeyboardThrottleCounter = 0;
	
	/**
	 * Set true once onAssetsCheck makes its decision. The permission flow resets it, and StopVideo
	 * or a video's completion then run the check again while it is false.
	 */
	private static boolean bAssetsChecked = false;
	/**
	 * Last path segment of the stored assets version string, passed to StorageManager as the
	 * installed directory name. For "a/b/pack.zip" it is "pack.zip"; a string with no '/' is kept
	 * whole.
	 */
	private static String sAssetsManifestName = "";
	/**
	 * Status goes from NONE to EXTRACTING just before extraction, and to READY on success. An
	 * interrupted run stays EXTRACTING, so the next check extracts again.
	 */
	private static final String ASSETS_STATUS_KEY = "Assets_Status";
	private static final String ASSETS_STATUS_NONE = "Assets.None";
	private static final String ASSETS_STATUS_EXTRACTING = "Assets.Extracting";
	private static final String ASSETS_STATUS_READY = "Assets.Ready";
	private static final String ASSETS_STATUS_DOWNLOADED = "Assets.Downloaded";
	private static final String ASSETS_VERSION_KEY = "Assets_Version";
	private static final String ASSETS_VERSION_NONE = "Assets_Version_Missing";
	/**
	 * Extraction progress saved by ExtractionProgress (files done and size left) and the install
	 * location. onAssetsUnzip reads them back to resume a partial extraction.
	 */
	private static final String ASSETS_NUMBER_KEY = "Assets.Number";
	private static final String ASSETS_SIZELEFT_KEY = "Assets.SizeLeft";
	private static final String ASSETS_LOCATION_KEY = "Assets.Location";
	private static final String ASSETS_TOTAL_KEY = "Assets.Total";
	private static Download mDownload = null;
	
	private static JNIGoogleAnalyticsManager mAnalytics = null;

	private static MessageBoxManager mMessageBoxManager = null;

	/**
	 * Passed to requestPermissions; onRequestPermissionsResult ignores results with any other
	 * code.
	 */
	private final static int REQUEST_CODE_STORAGE_PERMISSION = 56026;
	/**
	 * Resource names stored by permissionsIsGranted, so the result handler can show the settings
	 * message or ask again with the same rationale.
	 */
	private String permission_messageId;
	private String permission_settings;

	/**
	 * Touch tracking in stage coordinates: x1/y1 is the primary pointer, x2/y2 the second pointer,
	 * and the *_pre values come from the previous touch event.
	 */
	protected float x1 = 0;
	protected float x2 = 0;
	protected float y1 = 0;
	protected float y2 = 0;
	
	protected float x1_pre = 0;
	protected float y1_pre = 0;
	
	protected float x_scale = 1;
	protected float y_scale = 1;
	
	/**
	 * Holds the step length between successive primary points for one finger, or the distance
	 * between the two pointers for multi-touch. It starts at -1 before any touch.
	 */
	protected float dist_curr = -1;
	protected float dist_pre = -1; 
	protected float dist_delta = 0;
	protected float velocity = 0;
	
	/**
	 * Uptime in milliseconds. time_pre starts at 0, so the first touch gets a very large delta and
	 * a velocity near zero.
	 */
	private long time_delta = 0;
	private long time_curr = 0;
	private long time_pre = 0;
	
	private int  DeviceRotation = 0;
	private String mDebugMessage = "";

	private boolean WindowHasFocus = false;
	/**
	 * Gates every key and touch path. onAssetsCheck clears it while assets are prepared.
	 * onAssetsReady, PlayVideo, StopVideo and onResume set it, and ResumeAllVideos can clear it
	 * again.
	 */
	private boolean enableKeyInput = false;
	private boolean bSoundStarted = false;
	/**
	 * Created at the end of onCreate; onWindowFocusChanged requests or abandons audio focus
	 * through it.
	 */
	AudioFocusManager mAudioFocusManager = null;
    
    public ConnectionChangeReceiver mConnectionChangeReceiver = new ConnectionChangeReceiver();
    /**
     * Tracks whether the receiver is registered, so onPause unregisters it only after onResume
     * registered it.
     */
    private boolean bConnectionRegistered = false;
    
	@Override
	public void onStart()
	{
		super.onStart();
		
		android.util.Log.d(LOG_TAG, "LifeCycle onStart");
        {
			// A session opens only when no manager is held; onStop stops it and drops the
			// reference, so each start/stop pair opens and closes one session.
			if (mAnalytics == null)
    		{
    			mAnalytics = JNIGoogleAnalyticsManager.getInstance();
    			mAnalytics.StartSession(this);
    		}
        }
		
        // Initialize the store
		if (bEnableInAppPurchases) {
			StoreManager.instance.initialize();
		}
		// The store is set up only when in-app purchases are enabled, but the licenser is always
		// set up; onStop tears both down the same way.
		LicenserManager.instance.initialize();
		
        // Cache the native object
        NativeCacheObject();
        
        // Initialize external extensions
        InitExtensions();
        
        // Restarts the keyboard throttle, so the first ten open requests after each start are
        // ignored.
        KeyboardThrottleCounter = 0;
    }
	
    @Override
    public void onStop() {
    	// Undoes onStart in the same order; the native cached object is cleared before
    	// super.onStop.
    	android.util.Log.d(LOG_TAG, "LifeCycle onStop");
    	
        {
	    	// Stop this activity session with analytics
			if (mAnalytics != null)
	    	{
	    		mAnalytics.StopSession(this);
	    		mAnalytics = null;
	    	}
        }
    	
    	// Shut down the store manager
		if (bEnableInAppPurchases) {
			StoreManager.instance.unInitialize();
		}

		// Shut down the licenser
		LicenserManager.instance.unInitialize();
    	
		// Remove cache object
        NativeClearObject();
        
        super.onStop();
    }
 
    @Override
    protected void onPause()
    { 
    	super.onPause();
    	android.util.Log.d(LOG_TAG, "LifeCycle onPause");
    	
    	{
        	// The receiver is unregistered and ConnectionChangeManager is told focus was lost;
        	// onResume registers it again.
        	if (bConnectionRegistered)
        	{
            	unregisterReceiver(mConnectionChangeReceiver);
            	bConnectionRegistered = false;
            	ConnectionChangeManager.getInstance().setFocus(false);
            	ConnectionChangeManager.getInstance().setLostFocus(true);
        	}
        }
    	
        // Pause the controller
        if (mController != null)
        	mController.onPause();
        
        // Pause all the playing videos
        PauseAllVideos();
        
		//Native integration background handler for pause
        NativeOnPause();
        
        //Pause the surfaceView cleanly
        mGLView.onPause();
    }
    
    @Override
    protected void onResume()
    {
		android.util.Log.d(LOG_TAG, "LifeCycle onResume");
        // Order on resume: controller, native engine, GL surface, then videos. Each resume turns
        // key and touch input back on.
        super.onResume();
        
        // Resume the controller
        if (mController != null)
        	mController.onResume();
        
		enableKeyInput = true;
        
        //Native integration background handler for resume
       	NativeOnResume();
        
        //Resume the surfaceView cleanly
        mGLView.onResume();
        
        // Resume all the paused videos
        ResumeAllVideos();
        
        // Register the ConnectionChangeReceiver to listen for network changes
    	{
    		// Registered again on every resume and paired with the unregister in onPause.
    		registerReceiver(mConnectionChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        	bConnectionRegistered = true;
        	ConnectionChangeManager.getInstance().setFocus(true);
        }
    }
    
    private void InitExtensions()
    {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        android.util.Log.d(LOG_TAG, "onWindowFocusChanged (" + String.valueOf(hasFocus) + ")");
        
	    WindowHasFocus = hasFocus;
		// The engine hears about the focus change before the cast room, system UI flags and audio
		// focus are handled.
		NativeOnWindowFocusChanged(WindowHasFocus);
		  
		if(hasFocus)
		{
			JNIBlobCastManager.getInstance().DestroyRoom();
			// Re-hides the system bars, which the system can show again while the window lacks
			// focus.
			SetViewUIVisibility();
			mAudioFocusManager.requestFocus();
		}
		else
		{
			mAudioFocusManager.abandonFocus();
		}
    }
   
    /**
     * Does nothing while the keyboard is already open. Otherwise the throttle counter must reach
     * KEYBOARD_THROTTLE_TIMEOUT; a negative counter also passes.
     */
    public void OpenVirtualKeyboard(boolean multiline)
    {
    	if(!bKeyboardActive)
    	{
    		if((KeyboardThrottleCounter >= KEYBOARD_THROTTLE_TIMEOUT) || (KeyboardThrottleCounter < 0))
    		{
    			KeyboardThrottleCounter = 0;
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				if (imm != null)
				{
					Configuration config = getResources().getConfiguration();
					// The soft keyboard is shown only when no hardware keyboard is exposed, and
					// bKeyboardActive is set only in that case.
					if(config.hardKeyboardHidden == Configuration.KEYBOARDHIDDEN_YES)
					{
				    	mGLView.setMultilineTextfieldMode(multiline);
						// Restarting input after the mode change makes the input method build a
						// new connection to the GL view before the keyboard is shown.
						imm.restartInput(mGLView);
						imm.showSoftInput(mGLView, 0);
						bKeyboardActive = true;
					}
				}
    		}
    		else
    		{
    			KeyboardThrottleCounter++;
    		}
    	}
    }

    /**
     * With a hardware keyboard exposed, nothing is hidden and bKeyboardActive stays true.
     */
    public void CloseVirtualKeyboard()
    {
    	if (bKeyboardActive)
    	{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null)
			{
				Configuration config = getResources().getConfiguration();
				if(config.hardKeyboardHidden == Configuration.KEYBOARDHIDDEN_YES)
				{
					imm.hideSoftInputFromWindow(mGLView.getWindowToken(),0);
					bKeyboardActive = false;
				}
			}
    	}
    }
    
    /**
     * Static version that ignores bKeyboardActive and leaves it unchanged. It needs mGLView to
     * exist for the window token.
     */
    public static void ForceCloseVirtualKeyboard(Activity activity)
    {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
		{
			Configuration config = activity.getResources().getConfiguration();
			if(config.hardKeyboardHidden == Configuration.KEYBOARDHIDDEN_YES)
			{
				imm.hideSoftInputFromWindow(mGLView.getWindowToken(),0);
			}
		}
    }
    
    public void OpenURL(String url)
    {
    	if (!url.startsWith("https://") && !url.startsWith("http://")){
    	      url = "http://" + url;
    	}
    	Uri uriUrl = Uri.parse(url);

    	Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
    	// A new task is requested so the browser opens outside this activity's task.
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
		android.util.Log.d(LOG_TAG, "LifeCycle onCreate");
        
        // Set first, so the managers initialized below can reach the activity through getContext.
        _this = this;
        
        FMOD.init(this);
        
        ResourceManager.instance.init();
        UDIDManager.instance.init();
        StorageManager.instance.init();
        
		// Get the screen resolution
        getScreenResolution();
        
        // Change the audio stream to music so volume will adjust media player
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
       
        //Initialize message box handler
        mMessageBoxManager = MessageBoxManager.getInstance();
        
        // Trigger the UDID aquisition at the app start
        UDIDManager.instance.aquireUDID();
        
        // Initialize shared preferences
        JNISharedPreferencesManager.init();
		
		// Created before postDelayed below, which needs it.
		mHandler = new Handler();

        // An empty manifest URL resource turns off the whole extraction path.
        bDownloadAssetsFile = bDownloadAssetsFile && !ResourceManager.instance.getResourceString("assets_manifest_url").isEmpty();
		bAssetsChecked = false;
		// The first check passes true, so it waits while an intro video plays. The video's
		// completion or StopVideo runs the check later.
		mHandler.postDelayed(new Runnable() {
			public void run () {
				onAssetsCheck(true);
			}
		}, ASSETS_CHECK_DELAY);
		
		// Init in-app purchase stuff
		StoreManager.init(Platform.GetStoreId(),
				ResourceManager.instance.getResourceStringArray("skusArray"),
				ResourceManager.instance.getResourceIntegerArray("skusConsumableArray"));
		
		// Init in-app licensing stuff
		LicenserManager.init(Platform.GetStoreId(),
				ResourceManager.instance.getResourceString("licenseSku"));
        
        NativeOnCreate();

        // Initialize the fullscreen & keep screen settings
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Handles the launch intent the same way as later intents, so a .swf file opened at launch
        // reaches the engine.
        onNewIntent(getIntent());
        
        // Views found in the static fields may still have a parent. A view cannot be added to a
        // second parent, so they are removed before the new layout is built.
        if (mFrameLayout != null)
        {
        	for (int i = 0; i < VIDEO_VIEW_COUNT; i++)
        	{
            	if (mVideoView[i] != null)
            		mFrameLayout.removeView(mVideoView[i]);
        	}
        	mFrameLayout.removeView(mGLView);
        }
        // Add the surfaces
        mFrameLayout = new FrameLayout(this);
        
        for (int i = 0; i < VIDEO_VIEW_COUNT; i++)
        {
            // Slots are created only once and reused across later onCreate calls.
            if (mVideoView[i] == null)
            	InitializeVideoView(i);
        }

        mGLView = new GLView(getApplication(), this, Platform.getStageWidth(), Platform.getStageHeight());

		// Adds the slots below the GL view (only slot 0 with the current constants), centred.
		for (int i = 0; i < VIDEO_VIEW_BELOW; i++)
        {
     		mFrameLayout.addView(mVideoView[i],new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER));
        }

        // Puts the GL surface above slot 0's video surface while still letting slot 0 show through
        // its transparent parts.
        mGLView.setZOrderMediaOverlay(true);
        
        mFrameLayout.addView(mGLView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		// Video views above the GLView in the frame layout
		for (int i = VIDEO_VIEW_ABOVE; i < VIDEO_VIEW_COUNT; i++)
		{
			// Puts slot 1's surface above the GL surface.
			mVideoView[i].setZOrderOnTop(true);
			mFrameLayout.addView(mVideoView[i],new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER));
		}

		// Give the surface focus to receive events
        mGLView.requestFocus();
        
        mFrameLayout.setBackgroundColor(Color.TRANSPARENT);
        setContentView(mFrameLayout);
        
        // The frame is transparent, so the black decor background shows wherever no surface draws.
        this.getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        
        // Get the analytics helper
        {
	        JNIGoogleAnalyticsManager.getInstance();
        }
        
        JNIBlobCastManager.init(false);
        JNIecastManager.getInstance();
        JNIecastManager.init(false);

		JNIInputManager.init();
		JNILicenseManager.init();

        // Passing null sizes the GL view to the whole stage viewport; see setViewPosition.
        setViewPosition(mGLView, null);

		// Instantiate the audio focus manager for resolving focus issues
		mAudioFocusManager = new AudioFocusManager(this.getApplicationContext(), null);

		// The controller is created once and kept. It is paused right away and resumed by onResume
		// or StopVideo.
		if(mController == null){
			mController = new Controller();
		}
		mController.onPause();
    }
    
    /**
     * Runs at most once until bAssetsChecked is reset. It ends in onAssetsReady, onAssetsUpdate or
     * onAssetsUnzip.
     */
    public void onAssetsCheck(boolean checkmovie)
    {
    	if (!bAssetsChecked)
    	{
    		// While a video plays, the check completes only if assets are already ready. Otherwise
    		// it returns with the flag still false, so a later StopVideo or video completion
    		// repeats it.
    		if (checkmovie && AVideoIsPlaying())
			{
    			if (assetsAreReady())
    			{
    				bAssetsChecked = true;
    				onAssetsReady();
    			}
    			return;
			}
			// Input stays off until onAssetsReady turns it back on; on an extraction failure it
			// stays off.
			enableKeyInput = false;
			bAssetsChecked = true;
			if (bDownloadAssetsFile) 
			{
				String assets_status = JNISharedPreferencesManager.getInstance().getPreference(ASSETS_STATUS_KEY, ASSETS_STATUS_NONE);
				String assets_version = JNISharedPreferencesManager.getInstance().getPreference(ASSETS_VERSION_KEY, ASSETS_VERSION_NONE);
				sAssetsManifestName = assets_version.substring(assets_version.lastIndexOf('/') + 1);
				// Assets count as installed only when the stored status is READY and the named
				// directory exists. Anything else, including EXTRACTING from an interrupted run,
				// leads to unzip.
				if (ASSETS_STATUS_READY.equals(assets_status) && StorageManager.instance.getInstalledDirectory(sAssetsManifestName)!=null)
				{ 
					// Compare the expected assets version to the extracted one
					if (ResourceManager.instance.getResourceString("assets_manifest_url").equals(assets_version))
					{
						onAssetsReady();
					}
					else
					{
						onAssetsUpdate();
					}
				}
				else
				{
					onAssetsUnzip();
				}
			}
			else
			{
				onAssetsReady();
			}
    	}
    }
    
    /**
     * Removing the number and location preferences makes onAssetsUnzip start at file 0 in a
     * freshly chosen directory instead of resuming.
     */
    private void onAssetsUpdate()
    {
    	// Clear the preferences
    	JNISharedPreferencesManager.getInstance().removePreference(ASSETS_VERSION_KEY);
		JNISharedPreferencesManager.getInstance().removePreference(ASSETS_STATUS_KEY);
		JNISharedPreferencesManager.getInstance().removePreference(ASSETS_NUMBER_KEY);
		JNISharedPreferencesManager.getInstance().removePreference(ASSETS_SIZELEFT_KEY);
		JNISharedPreferencesManager.getInstance().removePreference(ASSETS_LOCATION_KEY);
		
		// Unzip again
		onAssetsUnzip();
    }
    
    private void onAssetsReady()
    {
		 // The returned directory is not used.
		 StorageManager.instance.getInstalledDirectory(sAssetsManifestName);
		 
		 enableKeyInput = true;
    }
    
    /**
     * Makes the same three checks as onAssetsCheck's ready path without starting anything. It does
     * update sAssetsManifestName.
     */
    private boolean assetsAreReady()
    {
		String assets_status = JNISharedPreferencesManager.getInstance().getPreference(ASSETS_STATUS_KEY, ASSETS_STATUS_NONE);
		String assets_version = JNISharedPreferencesManager.getInstance().getPreference(ASSETS_VERSION_KEY, ASSETS_VERSION_NONE);
		sAssetsManifestName = assets_version.substring(assets_version.lastIndexOf('/') + 1);
		return (ASSETS_STATUS_READY.equals(assets_status) && StorageManager.instance.getInstalledDirectory(sAssetsManifestName)!=null && 
				ResourceManager.instance.getResourceString("assets_manifest_url").equals(assets_version));
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_STORAGE_PERMISSION){
            return;
        }

        // Once granted, the check runs again with checkmovie false, so a playing video does not
        // defer it.
        if ((grantResults.length == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
			bAssetsChecked = false;
			onAssetsCheck(false);
            return;
        }

        // Denied and no rationale should be shown, which means the user chose not to be asked
        // again. Only a dialog with the settings message is shown, and its quit button finishes
        // the activity.
        if ( (permissions.length > 0) &&
        	 !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
			bAssetsChecked = false;
			final Activity activity = this;
			MessageBoxManager.MessageBox_Button_handler(
					ResourceManager.instance.getResourceString("permission_request_title"),
					ResourceManager.instance.getResourceString(permission_settings),
					ResourceManager.instance.getResourceString("permission_request_button_quit"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							activity.finish();
						}
					});
        }
        else{
            // When a rationale should be shown, or the result has no permissions (a cancelled
            // request), it asks again with the stored message. If the array is empty, the storage
            // permission is used.
            permissionsIsGranted(permissions.length > 0 ? permissions[0] : "android.permission.WRITE_EXTERNAL_STORAGE", requestCode, permission_messageId, permission_settings);
        }
    }

    /**
     * Returns true only if the permission is already held. Otherwise it starts an asynchronous
     * request and returns false, and the answer arrives in onRequestPermissionsResult.
     */
    private boolean permissionsIsGranted(final String permission, final int request_code, String messageId, String settings) {
        boolean already_granted = true;
        if (ActivityCompat.checkSelfPermission(this , permission) != PackageManager.PERMISSION_GRANTED) {
            permission_messageId = messageId;
            permission_settings = settings;
            // The rationale dialog's OK button sends the request; otherwise the request is sent
            // directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this , permission)) {
            	final Activity activity = this;
                MessageBoxManager.MessageBox_Button_handler(
				       	ResourceManager.instance.getResourceString("permission_request_title"),
				       	ResourceManager.instance.getResourceString(messageId),
				       	ResourceManager.instance.getResourceString("permission_request_button_ok"),
				       	new DialogInterface.OnClickListener() {
			       		public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions(activity,
									new String[]{permission},
									request_code);
			       		}
			       	});
            } else {
                ActivityCompat.requestPermissions(this ,
                        new String[]{permission},
                        request_code);
            }
			// Cleared so onRequestPermissionsResult can run onAssetsCheck again.
			bAssetsChecked = false;
			already_granted = false;
        }
        return already_granted;
    }

    /**
     * Rounds up to a whole number. For si false, 1536 gives exp 1 (log ratio about 1.06), prefix
     * "Ki" and ceil(1.5) = 2, so "2 KiB". For si true, 1500 gives "2 kB". Any value below the
     * unit, including negatives, prints as bytes, for example "512 B".
     */
    private String humanReadableByteCount(long bytes, boolean si) {
    	int unit = si ? 1000: 1024;
	    if (bytes < unit) return bytes + " B";
	    int exp = (int) (Math.log(bytes) / Math.log(unit));
	    String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
	    // No locale is passed, so the number follows the device's default locale.
	    return String.format("%.0f %sB", Math.ceil(bytes / Math.pow(unit, exp)), pre);    	
    }
    
    private void onAssetsUnzip()
    {
		// Without the permission nothing is extracted here; the permission result runs the check
		// again.
		if (permissionsIsGranted("android.permission.WRITE_EXTERNAL_STORAGE", REQUEST_CODE_STORAGE_PERMISSION, "permission_storage_reason", "permission_storage_settings")){
			// Create the interface instance
			Unzip.IUnzip listener = new Unzip.IUnzip() {
				public AssetManager getAssetManager() {
					return null;
				}

				// On success the current manifest URL is recorded as the version with status
				// READY, which is what later checks compare against.
				public void AssetsExtracted(Unzip.AssetExtractState result, long _extracted_total_size, String reasonId) {
					if (result == Unzip.AssetExtractState.UNZIP_SUCCESS) {
						String assets_version = ResourceManager.instance.getResourceString("assets_manifest_url");
						sAssetsManifestName = assets_version.substring(assets_version.lastIndexOf('/') + 1);
						JNISharedPreferencesManager.getInstance().setPreference(ASSETS_STATUS_KEY, ASSETS_STATUS_READY);
						JNISharedPreferencesManager.getInstance().setPreference(ASSETS_VERSION_KEY, assets_version);
						onAssetsReady();
					} else {
						// The "[SIZE]" token in the reason string is replaced with the formatted
						// byte count, for example "2 KiB".
						String reasonMessage = ResourceManager.instance.getResourceString(reasonId).replace("[SIZE]", humanReadableByteCount(_extracted_total_size, false));
						mMessageBoxManager.MessageBox(
								ResourceManager.instance.getResourceString("assets_extraction_error_title"),
								reasonMessage,
								ResourceManager.instance.getResourceString("assets_extraction_error_button_quit"),
								true);
					}
				}

				// Saved on every progress report, so an interrupted extraction can skip files
				// already done.
				public void ExtractionProgress(int extractedNumber, int sizeLeftToExtract) {
					JNISharedPreferencesManager.getInstance().setPreferenceInt(ASSETS_NUMBER_KEY, extractedNumber);
					JNISharedPreferencesManager.getInstance().setPreferenceInt(ASSETS_SIZELEFT_KEY, sizeLeftToExtract);
				}
			};
        
			// Initialize the unziping helper class
			int filesToSkip = JNISharedPreferencesManager.getInstance().getPreferenceInt(ASSETS_NUMBER_KEY);
			int sizeLeft = 0;
			String location = JNISharedPreferencesManager.getInstance().getPreference(ASSETS_LOCATION_KEY);
			if ("".equals(location) || filesToSkip == 0) {
				location = StorageManager.instance.getDirectoryForInstall().getAbsolutePath() + "/";
				JNISharedPreferencesManager.getInstance().setPreference(ASSETS_LOCATION_KEY, location);
			} else {
				sizeLeft = JNISharedPreferencesManager.getInstance().getPreferenceInt(ASSETS_SIZELEFT_KEY);
			}
			Unzip unzip = new Unzip(ResourceManager.instance.getResourceString("assets_manifest_url"),
					ResourceManager.instance.getResourceString("assets_download_title"),
					ResourceManager.instance.getResourceString("assets_download_description"),
					location, filesToSkip, sizeLeft, listener);
			// Marked EXTRACTING before extraction starts, so a crash or kill leaves a status that
			// onAssetsCheck treats as not ready.
			JNISharedPreferencesManager.getInstance().setPreference(ASSETS_STATUS_KEY, ASSETS_STATUS_EXTRACTING);
			if (unzip != null) {
				try {
					unzip.Extract(this);
				} catch (IOException e) {
					e.printStackTrace();
					// An I/O failure goes through the same failure path as a failed extraction,
					// with size 0 ("0 B").
					listener.AssetsExtracted(Unzip.AssetExtractState.UNZIP_FAILED, 0, "assets_extraction_error_message");
				}
			}
		}
    }
    
    @Override
    public void onDestroy()
    {
        android.util.Log.d(LOG_TAG, "LifeCycle onDestroy");
        
        // The download is cleared only if the assets status is not DOWNLOADED.
        if (mDownload != null)
        {
			String assets_status = JNISharedPreferencesManager.getInstance().getPreference(ASSETS_STATUS_KEY, ASSETS_STATUS_NONE);
			if (!ASSETS_STATUS_DOWNLOADED.equals(assets_status))
			{
				mDownload.Clear();
				mDownload = null;
			}
        }
        // Destroy the controller
        if (mController != null)
    		mController.onDestroy();
        
        // FMOD is closed before super.onDestroy, and System.exit then ends the process.
        FMOD.close();
        
        super.onDestroy();
        // Terminate the process
        System.exit(0);
    }

    @Override
    protected void onNewIntent(Intent in)
    {
        // Only file VIEW intents whose path ends in ".swf" are forwarded.
        if (Intent.ACTION_VIEW.equals(in.getAction()) && "file".equals(in.getScheme()))
        {
            // Splits on '.'. "movie.swf" gives ["movie","swf"] and is forwarded; "swf" alone has
            // no dot and ".SWF" does not match, so neither is.
            String path = in.getData().getPath();
            String[] s = path.split( "\\.");
            if ((s.length >= 2) && "swf".equals(s[s.length-1]))
            {
            	NativeOnOpenFile(path);
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        android.util.Log.d(LOG_TAG, "onActivityResult (" + requestCode + ", " + resultCode + ")");
        
    	// The store gets the result first and reports whether it consumed it; only unconsumed
    	// results reach the superclass.
    	if(!StoreManager.instance.onActivityResult(requestCode, resultCode, data)) {
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }
    
    
    @Override
    public void onConfigurationChanged(Configuration config)
    {
    	super.onConfigurationChanged(config);
    	// Display rotation value, 0 to 3, sent to the engine on every configuration change.
    	DeviceRotation = getWindowManager().getDefaultDisplay().getRotation();
	    NativeOnOrientation(DeviceRotation);
    }
 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bResult = true;
		// Volume keys always go to the superclass, so the system volume works. While input is
		// disabled, Back is swallowed (returns true) and other keys go to the superclass.
		if (enableKeyInput && (keyCode != KeyEvent.KEYCODE_VOLUME_UP) && (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN))
		{
			// Unless the engine handles Back, Back goes to the system and a gamepad B press is
			// turned into a Back down/up pair. When the engine handles Back, Back falls through to
			// the engine below.
			if(!JNIInputManager.getInstance().backButtonIsHandled())
			{
				// Let the system handle the Back key
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return super.onKeyDown(keyCode, event);
				}
				else
				if( keyCode == KeyEvent.KEYCODE_BUTTON_B ) {
					//Simulate and inject the Back Button when the user presses the B button
		            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		            return true;
				}
			}
				
			// With the console visible, Delete becomes '\b' (8) and then falls through to the
			// editing keys, which all send their code. Forward delete is sent as 46. Any other key
			// sends its code if it has no character, or otherwise its character with the current
			// meta state applied.
			if(JNIInputManager.getInstance().consoleIsVisible())
			{
				switch(event.getKeyCode())
				{
					case KeyEvent.KEYCODE_DEL:
						keyCode = '\b';
						// fall through
					case KeyEvent.KEYCODE_DPAD_UP:
					case KeyEvent.KEYCODE_DPAD_DOWN:
					case KeyEvent.KEYCODE_ENTER:
					case KeyEvent.KEYCODE_GRAVE:
					case KeyEvent.KEYCODE_PAGE_UP:
					case KeyEvent.KEYCODE_PAGE_DOWN:
					case KeyEvent.KEYCODE_MOVE_HOME:
					case KeyEvent.KEYCODE_MOVE_END:
					case KeyEvent.KEYCODE_F7:
						NativeOnKey(true, keyCode);
						break;						
					case KeyEvent.KEYCODE_FORWARD_DEL:
						NativeOnKey(true, 46);
						break;
					default:
						if(event.getUnicodeChar() == 0)
						{
							NativeOnKey(true, keyCode);
						}
						else
						{
				            NativeOnChar(event.getUnicodeChar(event.getMetaState()));
						}
				}
				
			}
			else
			{
				// The controller sees the key first; the engine gets it only when the renderer is
				// ready, the GL view is visible and the controller did not consume it.
				if (mGLView.RendererInitComplete() && mGLView.getVisibility() != View.INVISIBLE && (mController == null || !mController.onKeyDown(keyCode, event)))
	        	{
					// D-pad directions reach the engine as the characters '1' to '4' (codes 49 to
					// 52).
					if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
						keyCode = '1';
					else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
						keyCode = '2';
					else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
						keyCode = '3';
					else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
						keyCode = '4';
					
					NativeOnKey(true, keyCode);
	        	}
			}
		}
		else
		{
			if (keyCode != KeyEvent.KEYCODE_BACK)
				bResult = super.onKeyDown(keyCode, event);
		}
		return bResult;        
	}
 
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean bResult = true;
		// Follows the routing of onKeyDown, but key-up codes are sent without the D-pad to
		// '1'..'4' mapping. In the console, keys that produce characters send no key-up.
		if (enableKeyInput && (keyCode != KeyEvent.KEYCODE_VOLUME_UP) && (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN))
		{
			if (keyCode == KeyEvent.KEYCODE_BACK && !JNIInputManager.getInstance().backButtonIsHandled())
			{
	            return super.onKeyUp(keyCode, event);
	        }
			else
			{
				if(JNIInputManager.getInstance().consoleIsVisible())
				{
					switch(event.getKeyCode())
					{
						case KeyEvent.KEYCODE_DEL:
							keyCode = '\b';
							// fall through
						case KeyEvent.KEYCODE_DPAD_UP:
						case KeyEvent.KEYCODE_DPAD_DOWN:
						case KeyEvent.KEYCODE_ENTER:
						case KeyEvent.KEYCODE_GRAVE:
						case KeyEvent.KEYCODE_PAGE_UP:
						case KeyEvent.KEYCODE_PAGE_DOWN:
						case KeyEvent.KEYCODE_MOVE_HOME:
						case KeyEvent.KEYCODE_MOVE_END:
						case KeyEvent.KEYCODE_F7:
							NativeOnKey(false, keyCode);
							break;						
						case KeyEvent.KEYCODE_FORWARD_DEL:
							NativeOnKey(false, 46);
							break;
						default:
							if(event.getUnicodeChar() == 0)
							{
								NativeOnKey(false, keyCode);
							}
							break;
					}
				}
				else
				{
					if (mGLView.RendererInitComplete() && mGLView.getVisibility() != View.INVISIBLE )
					{
						switch(keyCode)
						{
							// A Menu release is reported as a D-pad up release, and the controller
							// is skipped for it.
							case KeyEvent.KEYCODE_MENU:
								NativeOnKey(false, KeyEvent.KEYCODE_DPAD_UP);
								break;
								
							default:
								if (mController == null || !mController.onKeyUp(keyCode, event))
								{
									NativeOnKey(false, keyCode);
								}
						}
					}
				}
			}
		}
		else 
		{
			if (keyCode != KeyEvent.KEYCODE_BACK)
				bResult = super.onKeyUp(keyCode, event);
		}
		return bResult;
	}

	@Override
	public boolean onGenericMotionEvent(final MotionEvent motion) {
		// The controller sees every generic motion, and the event is always marked consumed.
		if (mController != null) mController.onGenericMotionEvent(motion);
		return true;
	}

	/**
	 * Sends a character code to the engine through the same native call onKeyDown uses for
	 * printable console keys.
	 */
	public void onChar(int c)
	{
		NativeOnChar(c);
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent motionevent)
    {
    	// Touches are dropped while input is disabled or the renderer is not ready or visible, but
    	// true is still returned so the event counts as consumed.
    	if (enableKeyInput && mGLView.RendererInitComplete() && mGLView.getVisibility() != View.INVISIBLE )
    	{
    		int action = motionevent.getAction();	    		
    		int p_count = motionevent.getPointerCount();
    		
    		// The primary touch coordinate
    		PointF point = Platform.getStageCoordinates(motionevent.getX(0), motionevent.getY(0));
    		x1 = point.x;
    		y1 = point.y;
    		
    		time_curr = SystemClock.uptimeMillis();
    		
    		time_delta = (time_curr - time_pre);
    		
    		// Length of the primary pointer's step since the previous event.
    		dist_curr = (float)Math.sqrt((x1-x1_pre)*(x1-x1_pre)+(y1-y1_pre)*(y1-y1_pre));
    		dist_delta = dist_curr - dist_pre;

				// This is the change in step length per millisecond, not speed. A 10-unit step
				// followed 10 ms later by a 40-unit step gives |30/10| = 3, which is above
				// VEL_DELTA. Two events in the same millisecond divide by zero and give Infinity,
				// or NaN when the change is also 0.
				velocity = Math.abs(dist_delta / time_delta);
				if (p_count == 1)
				{
					// The raw action is compared here, and with one pointer it has no pointer
					// index bits.
					switch (action)
					{
						case MotionEvent.ACTION_DOWN:
						{
							NativeOnTouchMouse(action, x1, y1);
							NativeOnGesture(GEST_EVENT_BEGIN, GEST_EVENT_PAN, x1, y1, 0, 0, 1);
							break;
						}
						case MotionEvent.ACTION_UP:
						{
							NativeOnTouchMouse(action, x1, y1);
							NativeOnGesture(GEST_EVENT_END, GEST_EVENT_PAN, x1, y1, 0, 0, 1);
							break;
						}
						case MotionEvent.ACTION_MOVE:
						{
							NativeOnTouchMouse(action, x1, y1);
							if (velocity > VEL_DELTA)
							{
								NativeOnGesture(GEST_EVENT_END, GEST_EVENT_PAN, x1, y1, 0, 0, 1);
								NativeOnGesture(GEST_EVENT_SIMPLE, GEST_EVENT_SIMPLE, x1, y1, (x1 - x1_pre), (y1 -y1_pre), (velocity));
							}
							else
							{
								NativeOnGesture(GEST_EVENT_GESTURE, GEST_EVENT_PAN, x1, y1, (x1 - x1_pre), (y1 - y1_pre), (1.0f));
							}
							break;
						}
					}					
				}
				else
				{
					// With two or more pointers the tracked distance is between pointers 0 and 1,
					// and the action is masked to drop the pointer index.
					point = Platform.getStageCoordinates(motionevent.getX(1), motionevent.getY(1));
					x2 = point.x;
					y2 = point.y;

					dist_curr = (float)Math.sqrt((x2-x1)*(x2-x1) + (y2-y1)*(y2-y1));	
					dist_delta = dist_curr - dist_pre;
					
					switch (action & MotionEvent.ACTION_MASK)
					{
						case MotionEvent.ACTION_MOVE:
						{
							// The scale is relative to the previous event. Pointers 100 then 120
							// apart give 1.2. On the first two-finger move, dist_pre may still
							// hold a one-finger step length.
							NativeOnGesture(GEST_EVENT_GESTURE, GEST_EVENT_ZOOM, x1, y1, 0, 0, (dist_curr / dist_pre));
							break;
						}
						case MotionEvent.ACTION_POINTER_DOWN:
						{
							NativeOnGesture(GEST_EVENT_BEGIN, GEST_EVENT_ZOOM, x1, y1, 0, 0, 1);
							break;
						}
						case MotionEvent.ACTION_POINTER_UP:
						{
							NativeOnGesture(GEST_EVENT_END, GEST_EVENT_ZOOM, x1, y1, 0, 0, 1);
							break;
						}
					}
				}
				
				// Saved for the next event's deltas, in both the one- and two-pointer cases.
				x1_pre = x1;
				y1_pre = y1;
				dist_pre = dist_curr;
    		time_pre = time_curr;
    		
    		// Every pointer is also sent with its stable id and the unmasked action.
    		for (int i = 0; i < p_count; i++)
    		{    			
    			PointF p = Platform.getStageCoordinates(motionevent.getX(i), motionevent.getY(i));
    			int id = motionevent.getPointerId(i);
				NativeOnTouch(id, action, p.x, p.y);
        	}
	    }
	    return true;
    }
    
    private void getScreenResolution()
    {
		Display display = getWindowManager().getDefaultDisplay();

        Point size = new Point();
        
		// Below KitKat, devices with a touchscreen and any device older than Jelly Bean MR1 use
		// getSize, which leaves out system decorations. All others use getRealSize, so that call
		// is only reached on Jelly Bean MR1 or later.
		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) && (Platform.HasTouchscreen() || (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)))
		{
			display.getSize(size);
		}
		else
		{
			display.getRealSize(size);
		}

        iScreenWidth = size.x;
        iScreenHeight = size.y;
        
		// The stage layout is derived from the measured size before mStageViewport is read from
		// it.
		Platform.getPlatformLayout(iScreenWidth, iScreenHeight, true);
		Platform.setStageLayout();
		mStageViewport = Platform.getStageViewportForDevice();	
    }
    
    private void SetViewUIVisibility()
    {
		// Touchscreen devices below KitKat only get the low-profile flag, and only from Ice Cream
		// Sandwich on.
		if ((Platform.HasTouchscreen() && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT))
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        	}
        	
		}
		else    
		{
			// Re-apply the fullscreen flags a while after the system UI shows up again
	        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT))
			{
	    		// On Jelly Bean MR1 up to KitKat, the fullscreen flags are applied again 3000 ms
	    		// after the system bars reappear.
	    		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener(){
	    			@Override
	    			public void onSystemUiVisibilityChange(int visibility) {
	    				if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
	    				{
	    					mHandler.postDelayed(new Runnable() {
	    						public void run () {
	    							SetAllViewsVisibility();
	    						}
	    					}, 3000);
	    				}
	    			}
	    		});
			}
			SetAllViewsVisibility();
		}
    }
    
    /**
     * Applies the flags to the GL view and to both video slots.
     */
    private void SetAllViewsVisibility()
    {
		SetViewVisibility(mGLView);
		for (int i = 0; i < VIDEO_VIEW_COUNT; i++)
		{
			SetViewVisibility(mVideoView[i]);
		}
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void SetViewVisibility(View mView)
    {
        mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
				   View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
				   View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
				   View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
				   View.SYSTEM_UI_FLAG_FULLSCREEN |
				   View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
    
    /**
     * A null rectangle means the whole viewport. The viewport's right/bottom act as width/height:
     * left 100, top 0, right 1720, bottom 1080 gives (100,0)-(1820,1080). A given rectangle is
     * shifted in place by left/top, so the caller's object changes.
     */
    private void setViewPosition(View view, Rect rectangle)
	{
		if (rectangle == null)
		{
			rectangle = new Rect(mStageViewport);
			rectangle.right += mStageViewport.left;
			rectangle.bottom += mStageViewport.top;
		}
		else
		{
			rectangle.left += mStageViewport.left;
			rectangle.top += mStageViewport.top;
			rectangle.right += mStageViewport.left;
			rectangle.bottom += mStageViewport.top;
		}
		
		// Set the surface position and dimension inside the stage viewport
	    ViewGroup.LayoutParams source = view.getLayoutParams();
	    ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(source);
	    mlp.setMargins(rectangle.left, rectangle.top, 0, 0);
	    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mlp);
	    lp.width = rectangle.right - rectangle.left;
	    lp.height = rectangle.bottom - rectangle.top;
		
	    // The view is always made visible when it is positioned.
	    view.setVisibility(VideoView.VISIBLE);
	    view.setLayoutParams(lp);
	}

    /**
     * Returns the slot holding nameId, or -1. An id of -1 matches the first free slot.
     */
    private int FindVideoId(int nameId)
    {
		for (int i = 0; i < VIDEO_VIEW_COUNT; i++){
			if (iVideoId[i] == nameId){
				return i;
			}
		}
		return -1;
    }

    /**
     * Checks slot 1 before slot 0. A completed video's slot is reused after stopping it; -1 means
     * both slots are busy.
     */
    private int FindEmptyVideoView()
    {
		for (int i = VIDEO_VIEW_ABOVE_INDEX; i >= VIDEO_VIEW_BELOW_INDEX; i--)
		{
			if (iVideoId[i] == -1 )
			{
				return i;
			}
			else
			if (bMediaIsCompleted[i])
			{
				// just remove the last and use it
				StopVideo(iVideoId[i]);
				return i;
			}
		}
		android.util.Log.e(LOG_TAG, "Can't find an empty videoView");
		return -1;
	}
    
	/**
	 * The listeners capture the slot index i and read the shared arrays when called, so they act
	 * on whatever video the slot holds at that time.
	 */
	private void InitializeVideoView(final int i)
	{		
		mVideoView[i] = new VideoView(this);
		MediaController mediaController = new MediaController(this);
		// The media controller is attached but hidden, so no playback controls appear.
		mediaController.setVisibility(MediaController.GONE);
		mediaController.setAnchorView(mVideoView[i]);
		mVideoView[i].setMediaController(mediaController);
		FrameLayout.LayoutParams centered = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		centered.gravity = Gravity.CENTER;
		mVideoView[i].setLayoutParams(centered);
		mVideoView[i].setBackgroundColor(Color.TRANSPARENT);
		mVideoView[i].setVisibility(VideoView.INVISIBLE);
		mVideoView[i].setFocusable(false);
		mVideoView[i].setFocusableInTouchMode(false);
		
		mVideoView[i].setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{       
			public void onPrepared(MediaPlayer mediaPlayer) {
				// The view was released before it finished preparing
				if (iVideoId[i] == -1)
				{
					iMediaPosition[i] = 0;
					bMediaIsPrepared[i] = false;
					bMediaIsCompleted[i] = false;
					bMediaIsLooping[i] = false;
					bMediaIsPaused[i] = false;
					bMediaIsHidden[i] = false;
				}
				else
				{
					mMediaPlayer[i] = mediaPlayer;
					iMediaDuration[i] = mediaPlayer.getDuration();
					// Looping is applied here because the player only exists once preparation is
					// done.
					mediaPlayer.setLooping(bMediaIsLooping[i]);
		
					if (mVideoRectangle[i] != null)
					{
						// Set the video surface position and dimension here depending on the size of the screen
						ViewGroup.LayoutParams source = mVideoView[i].getLayoutParams();
					    ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(source);
					    mlp.setMargins(mVideoRectangle[i].left, mVideoRectangle[i].top, 0, 0);
					    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mlp);
					    lp.width = mVideoRectangle[i].right - mVideoRectangle[i].left;
					    lp.height = mVideoRectangle[i].bottom - mVideoRectangle[i].top;
						
						mVideoView[i].setVisibility(VideoView.VISIBLE);
					    mVideoView[i].setLayoutParams(lp);
					}
					else
					{
						// Stretch the video surface over the whole screen
						ViewGroup.LayoutParams source = mVideoView[i].getLayoutParams();
					    ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(source);
					    mlp.setMargins(0, 0, 0, 0);
					    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mlp);
					    lp.width = iScreenWidth;
					    lp.height = iScreenHeight;
	
					    mVideoView[i].setLayoutParams(lp);
					}
					
					// Moves the view to the end of the frame's child order.
					mFrameLayout.bringChildToFront(mVideoView[i]);
		
					// The prepared callback, with the duration, is sent only on a fresh prepare.
					// It is skipped when a saved position shows a resume.
					if (iMediaPosition[i] == 0)
					{
						JNIVideoManager.getInstance().Callback(iVideoId[i], JNIVideoManager.VIDEO_RESULT_PREPARED, iMediaDuration[i]);
					}
					
					// Marks the slot prepared; PlayVideo starts only prepared slots, so nothing
					// plays before this.
					bMediaIsPrepared[i] = true;
					mGLView.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		});
        
        mVideoView[i].setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			public boolean onError(MediaPlayer mp, final int what, final int extra)
			{
	        	android.util.Log.e(LOG_TAG, "onError video "+mVideoUri[i]+" nameId = " + iVideoId[i] + " on viewIndex = " + i );
	        	mVideoView[i].setVisibility(VideoView.INVISIBLE);
	        	
	        	//Reset the state of this media player
				iMediaPosition[i] = 0; 
				bMediaIsPrepared[i] = false; 
				bMediaIsCompleted[i] = false;
				bMediaIsLooping[i] = false;
				bMediaIsPaused[i] = false;
				bMediaIsHidden[i] = false;
				mVideoRectangle[i] = null;
		        // The error is reported with the slot's id before the id is cleared to -1, so the
		        // engine receives the real id.
		        NotifyNativeVideoOnError(iVideoId[i],"OnErrorListener");
		        iVideoId[i] = -1;
	        	
				mGLView.setBackgroundColor(Color.TRANSPARENT);
				
				// Returning true marks the error as handled, so the VideoView shows no error
				// dialog of its own and no completion follows.
				return true;
			}
		});
	
        mVideoView[i].setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {   
            public void onCompletion(MediaPlayer mp)
            {
            	// A looping video never completes through here.
            	if (!bMediaIsLooping[i])
            	{
    				if (!bAssetsChecked)
    				{
    					// An asset check left pending because a video was playing runs now.
    					onAssetsCheck(false);
    				}
    				bMediaIsCompleted[i] = true;
    				iMediaPosition[i] = 0;
    				// Unhides videos that PlayVideo hid for this one.
    				ShowAllPlayingVideo(iVideoId[i]);
	                JNIVideoManager.getInstance().Callback(iVideoId[i], JNIVideoManager.VIDEO_RESULT_COMPLETED, 0);
            	}
            }       
        });
			
		// Initial state: the slot is free and nothing is prepared.
		iVideoId[i] = -1;
		iMediaPosition[i] = 0;
		bMediaIsPrepared[i] = false;
		bMediaIsCompleted[i] = false;
		bMediaIsLooping[i] = false;
		bMediaIsPaused[i] = false;
		mVideoRectangle[i] = null;
    }
            
    private void SetupVideo(int viewIndex, int idMovie, String sVideoURI, boolean looping, Rect videoRectangle)
	{
		// Ignored while the slot is playing or the URI is null; no error is reported then. A
		// paused or completed video in the slot is replaced.
		if (!mVideoView[viewIndex].isPlaying() && ( sVideoURI != null ) )
    	{
 			mVideoView[viewIndex].setVisibility(VideoView.VISIBLE);
 			iVideoId[viewIndex] = idMovie;
			bMediaIsLooping[viewIndex] = looping;
			bMediaIsCompleted[viewIndex] = false;
			bMediaIsHidden[viewIndex] = false;
			iMediaPosition[viewIndex] = 0;
			mMediaVolume[viewIndex] = 1.0f;
	        // The same viewport offset as setViewPosition. The rectangle is stored and used later
	        // in onPrepared.
	        if (videoRectangle == null)
	        {
	        	videoRectangle = new Rect(mStageViewport);
	        	videoRectangle.right += mStageViewport.left;
	        	videoRectangle.bottom += mStageViewport.top;
	        }
	        else
	        {
		        videoRectangle.left += mStageViewport.left;
		        videoRectangle.top += mStageViewport.top;
		        videoRectangle.right += mStageViewport.left;
		        videoRectangle.bottom += mStageViewport.top;
	        }
			mVideoRectangle[viewIndex] = videoRectangle;
			mVideoUri[viewIndex] = sVideoURI;
			
			String sVideofile;
			// Any URI containing "http" is streamed as given.
			if (sVideoURI.contains("http"))
			{
				Uri remoteFile = Uri.parse(sVideoURI);
				mVideoView[viewIndex].setVideoURI(remoteFile);
			}
			else
			{
				// Look for a raw resource named after the file, without its extension
				File filename = new File(sVideoURI);
				// The base name without its last extension, lower-cased: "Videos/Intro.mp4" gives
				// "intro".
				sVideofile = filename.getName().split("\\.(?=[^\\.]+$)")[0].toLowerCase(Locale.US);
				int resID = getResources().getIdentifier(sVideofile , "raw", getPackageName());
				if (resID != 0)
				{
					Uri videoUrl = Uri.parse("android.resource://" + getPackageName() + "/raw/" + sVideofile);
					mVideoView[viewIndex].setVideoURI(videoUrl);
				}
				else
				{
					// Fall back to the extracted assets directory
					File file = new File(StorageManager.instance.getInstalledDirectory(sAssetsManifestName), sVideoURI);
			        if(file.exists())
			        {
			        	mVideoView[viewIndex].setVideoURI(Uri.fromFile(file));
			        }
			        else
			        {
			        	// Nothing to play: the slot is freed and the engine hears the error
			        	mVideoView[viewIndex].setVisibility(VideoView.INVISIBLE);
			        	// No source was found: the slot is freed and the engine is told
			        	// asynchronously.
			        	NotifyNativeVideoOnError(idMovie, "prepare");
			        	iVideoId[viewIndex] = -1;
			        }
				}
			}
    	}
	}

    /**
     * Schedules the error callback 100 ms ahead on a timer thread and then runs it on the UI
     * thread, so the engine always gets it after the calling method has returned. The timer
     * cancels itself after posting.
     */
    private void NotifyNativeVideoOnError(final int nameId, final String intent)
    {
    	Timer timer1 = new Timer();
    	
          timer1.schedule(new TimerTask() {
            public void run() {
                    runOnUiThread(new Runnable() {
                    	public void run() {
                    		JNIVideoManager.getInstance().Callback(nameId, JNIVideoManager.VIDEO_RESULT_ERROR, 0);
                    	}
                    });
                    timer1.cancel();
            }
          }, 100);
    }

    public void PrepareVideo(int nameId, String sVideoURI, boolean looping)
    {
    	// Uses the whole stage viewport and the normal slot choice.
    	PrepareVideo(nameId, sVideoURI, looping, null, false);
    }
    
	/**
	 * The slot depends only on the two flags; an occupied slot is handled by SetupVideo, which
	 * does nothing if the slot is playing.
	 */
	public void PrepareVideo(int nameId, String sVideoURI, boolean looping, Rect videoRectangle, boolean forceInvertInBackground)
	{		
		int viewIndex;
		if (forceInvertInBackground)
		{
        	if (bInvertVideoViews)
    		{
				viewIndex = VIDEO_VIEW_BELOW_INDEX;
			}
        	else
        	{
        		viewIndex = VIDEO_VIEW_ABOVE_INDEX;
        	}
        }
		else
		{
        	if (bInvertVideoViews)
    		{
				viewIndex = VIDEO_VIEW_ABOVE_INDEX;
			}
        	else
        	{
        		viewIndex = VIDEO_VIEW_BELOW_INDEX;
        	}
		}
		if (viewIndex < 0)
		{
			NotifyNativeVideoOnError(nameId,"prepare");
		}
		else
		{
			SetupVideo(viewIndex, nameId, sVideoURI, looping, videoRectangle);
		}
	}

	public void PlayVideo(int nameId, float fVolume)
	{
		// An unknown id is answered with an asynchronous error callback.
		int viewIndex = FindVideoId(nameId);
		if (viewIndex < 0)
		{
			NotifyNativeVideoOnError(nameId,"play");
		}
		else
		{
			if (bMediaIsPrepared[viewIndex] && !mVideoView[viewIndex].isPlaying())
	    	{
	 			bMediaIsHidden[viewIndex] = false;
	    		mVideoView[viewIndex].setVisibility(VideoView.VISIBLE);
	    		mMediaPlayer[viewIndex].setLooping(bMediaIsLooping[viewIndex]);
	    		// The engine's master volume scales the factor: Platform.fVolume 0.5 and fVolume
	    		// 0.8 play at 0.4.
	    		mMediaPlayer[viewIndex].setVolume(Platform.fVolume * fVolume, Platform.fVolume * fVolume);
	    		mMediaVolume[viewIndex] = fVolume;
	    		mVideoView[viewIndex].start();
	    	}
	 			// Other playing videos are paused and hidden even when this one is not prepared
	 			// yet and does not start. Input is turned back on either way.
	 			HideAllPlayingVideo(nameId);
	 			enableKeyInput = true;
		}
	}
 
	/**
	 * An unknown id is ignored. A prepared slot has its playback stopped or its player reset.
	 */
	public void StopVideo(int nameId)
	{
		int viewIndex = FindVideoId(nameId);
		if (viewIndex >= 0)
		{
			if (bMediaIsPrepared[viewIndex])
			{
				try
				{
					if (mVideoView[viewIndex].isPlaying())
					{
						mVideoView[viewIndex].stopPlayback();
					}
					else
					{
						mMediaPlayer[viewIndex].reset();
					}
				}
				catch (IllegalStateException ex)
				{
					// catch the casual state error but media must be cleaned up
				}
				mMediaPlayer[viewIndex] = null;
				mMediaVolume[viewIndex] = 1.0f;
				iMediaPosition[viewIndex] = 0;
				iMediaDuration[viewIndex] = -1;
				bMediaIsPrepared[viewIndex] = false;
				bMediaIsHidden[viewIndex] = false;
				bMediaIsPaused[viewIndex] = false;
				 
				// force the view to be invisible on stop
				mVideoView[viewIndex].setVisibility(VideoView.INVISIBLE);
			}
			// The slot is freed even if it was not prepared, so a pending onPrepared sees -1 and
			// drops the result.
			iVideoId[viewIndex] = -1;
			bMediaIsLooping[viewIndex] = false;
			// Runs a pending asset check; otherwise it turns input back on and resumes the
			// controller.
			if (!bAssetsChecked){
				onAssetsCheck(false);
			}
			else{
				enableKeyInput = true;
				if(mController != null){
					mController.onResume();
				}
			}
		}
	}
   
   public void PauseVideo(int nameId)
   {
	   int viewIndex = FindVideoId(nameId);
	   if (viewIndex >= 0)
	   {
		   if (bMediaIsPrepared[viewIndex])
		   {
			   if (mVideoView[viewIndex].isPlaying() && mVideoView[viewIndex].canPause())
			   {
				   // The position is read before pausing so ResumeAllVideos can seek back to it.
				   iMediaPosition[viewIndex] = mVideoView[viewIndex].getCurrentPosition();
				   mMediaPlayer[viewIndex].pause();
				   bMediaIsPaused[viewIndex] = true;
			   }
		   }
	   }
   }
   
   public void ResumeVideo(int nameId)
   {
	   int viewIndex = FindVideoId(nameId);
	   if (viewIndex >= 0)
	   {
		   if (bMediaIsPaused[viewIndex])
		   {
			   // Restarts the stored player in place, without seeking. Only slots marked paused
			   // are affected.
			   mMediaPlayer[viewIndex].start();
			   bMediaIsPaused[viewIndex] = false;
		   }
	   }
   }
    
   /**
    * Position in milliseconds, or 0 for an unknown or unprepared id.
    */
   public int TimeVideo(int nameId)
   {
	   int viewIndex = FindVideoId(nameId);
	   if (viewIndex < 0)
	   {
		   return 0;
	   }
	   else
	   {
		   if (bMediaIsPrepared[viewIndex])
		   {
			   // Playback position in milliseconds
			   return mVideoView[viewIndex].getCurrentPosition();
		   }
		   else
		   {
			   return 0;
		   }
	   }
   }
    
    public void VolumeVideo(int nameId, float fVolume)
    {
        int viewIndex = FindVideoId(nameId);
        if (viewIndex >= 0)
		{
			// A volume set before preparation is ignored and not stored.
			if (bMediaIsPrepared[viewIndex])
	    	{
				mMediaVolume[viewIndex] = fVolume;
	    		mMediaPlayer[viewIndex].setVolume(Platform.fVolume * fVolume, Platform.fVolume * fVolume);
	    	}
		}
    }
	
	/**
	 * Called from onPause. It pauses every prepared, playing slot that can pause and saves its
	 * position.
	 */
	public void PauseAllVideos()
	{
       for (int i = VIDEO_VIEW_BELOW_INDEX; i < VIDEO_VIEW_COUNT; i++)
		{
    	   if ( (bMediaIsPrepared[i]) && mVideoView[i].isPlaying() && mVideoView[i].canPause())
		   {
			   mVideoView[i].pause();
			   iMediaPosition[i] = mVideoView[i].getCurrentPosition();
			   bMediaIsPaused[i] = true;
		   }
		}
	}

	public void ResumeAllVideos()
	{
       for (int i = VIDEO_VIEW_BELOW_INDEX; i < VIDEO_VIEW_COUNT; i++)
		{
    	   // Occupied slots that are not hidden become visible, and paused ones restart at the
    	   // saved position. Free or hidden slots are made invisible.
    	   if (!bMediaIsHidden[i] && iVideoId[i] != -1)
    	   {
    		   mVideoView[i].setVisibility(VideoView.VISIBLE);
    		   if (bMediaIsPaused[i])
    		   {
    			   mVideoView[i].seekTo(iMediaPosition[i]);
    			   mVideoView[i].start();
    			   bMediaIsPaused[i] = false;
    			   // A resumed video with no rectangle turns key and touch input off.
    			   if (mVideoRectangle[i] == null)
    				   enableKeyInput = false;
    		   }
    	   }
    	   else
    	   {
    		   mVideoView[i].setVisibility(VideoView.INVISIBLE);
    	   }
		}
	}
	
	/**
	 * Pauses and hides every other playing slot and marks it hidden, so ShowAllPlayingVideo can
	 * bring it back when this video completes.
	 */
	public void HideAllPlayingVideo(int nameId)
    {
       for (int i = VIDEO_VIEW_BELOW_INDEX; i < VIDEO_VIEW_COUNT; i++)
 		{
        	if (iVideoId[i] != nameId)
        	{
        		if (bMediaIsPrepared[i] && mVideoView[i].isPlaying() )
 				{
                    if (mVideoView[i].canPause()){
                        mVideoView[i].pause();
                        bMediaIsPaused[i] = true;
                    }
                    android.util.Log.d(LOG_TAG, "HideAllPlayingVideo hidding view "+i);
    	 			bMediaIsHidden[i] = true;
    	 			mVideoView[i].setVisibility(VideoView.INVISIBLE);
 				}
        	}
 		}
    }
    
    /**
     * Reverses HideAllPlayingVideo for every slot except nameId's: prepared, hidden slots become
     * visible, and paused ones are resumed through the VideoView.
     */
    public void ShowAllPlayingVideo(int nameId)
    {
       for (int i = VIDEO_VIEW_BELOW_INDEX; i < VIDEO_VIEW_COUNT; i++)
 		{
        	if (iVideoId[i] != nameId)
        	{
        		if (bMediaIsPrepared[i] && bMediaIsHidden[i]  )
 				{
    	 			mVideoView[i].setVisibility(VideoView.VISIBLE);
                    if (bMediaIsPaused[i])
    	 			{
                        android.util.Log.d(LOG_TAG, "ShowAllPlayingVideo showing view "+i);
                         mVideoView[i].resume();
                        bMediaIsPaused[i] = false;
    	 			}
                }
        	}
 		}
    }
    
    /**
     * Used by onAssetsCheck to wait while a video plays.
     */
    public boolean AVideoIsPlaying()
    {
       for (int i = VIDEO_VIEW_BELOW_INDEX; i < VIDEO_VIEW_COUNT; i++)
		{
			if (bMediaIsPrepared[i] && mVideoView[i].isPlaying())
			{
				return true;
			}
		}
		return false;
    }
    
    /**
     * Slots with a saved position seek back to it. Those not hidden are started again through
     * PlayVideo with their saved volume.
     */
    private void RestartVideoOnFocus()
    {
       for (int i = VIDEO_VIEW_BELOW_INDEX; i < VIDEO_VIEW_COUNT; i++)
		{
			if (iMediaPosition[i] > 0)
			{
	    		mVideoView[i].seekTo(iMediaPosition[i]);
	    		if (!bMediaIsHidden[i])
	    			PlayVideo(iVideoId[i], mMediaVolume[i]);
			}
		}
    }
    
	/**
	 * Implemented in the libraries loaded below. JNI binds these by package, class and method
	 * name, so renaming any of them stops the native symbols from being found.
	 */
	private static native void NativeAppInit();
	private native void NativeOnCreate();
	private static native void NativeOnDestroy();
	private native void NativeCacheObject();
	private native void NativeClearObject();
	private static native void NativeOnResume();
	private static native void NativeOnPause();
	private static native void NativeOnTouch(int id, int action, float x, float y);
	private static native void NativeOnTouchMouse(int action, float x, float y);
	private static native void NativeOnKey(boolean down, int code);
	private static native void NativeOnChar(int code);
	private native void NativeOnLibraryInit(String swf, String path);
	private static native void NativeOnOrientation(int orientation);
	private static native void NativeOnWindowFocusChanged(boolean bHasFocus);
	private static native void NativeOnStatus(String key, String status);
	private static native void NativeOnOpenFile(String filename);
	private static native void NativeOnGeolocationUpdate(int swfid, double lat, double lon, double alt, double horizontalAccuracy, double verticalAccuracy, double heading, double speed, double timeStamp);
	private static native void NativeOnAccelerometerUpdate(int swfid, double accX, double accY, double accZ, double timestamp);
	/**
	 * The arguments are the phase, the kind, the primary stage position, the move since the
	 * previous event, and a scale or velocity.
	 */
	private static native void NativeOnGesture(int type, int gcount, float x, float y, float x_lead, float y_lead, float scale);
	static {
        // Runs once when the class is initialized, before any instance exists. NativeAppInit is
        // called only after all three libraries are loaded.
        System.loadLibrary("fmod");
        System.loadLibrary("fmodstudio");

		System.loadLibrary("FxPlayerMobile_shipping");

		NativeAppInit();
	}
}
