/*
 * Hosts a native game engine in a single Android activity. Startup checks locale, expansion files
 * and memory, shows a downloader screen when files must be fetched, then builds the render
 * surface, sets up billing and licensing and plays the opening movie. Native code drives the
 * device through the JavaCallback_ methods (EGL setup and swaps, sounds, songs with fades, video,
 * keyboard, purchases, shared values) and hears back through the NativeCallback_ methods. Many
 * callbacks post tasks to handler so view and media work runs on the main thread, and lifecycle
 * events funnel into setInterruption, which pauses and resumes media, the wake lock and the
 * engine.
 */
package com.Evrenia.Horn.Paid;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL11;

/**
 * Also receives MediaPlayer completion through onCompletion and downloader client events through
 * onServiceConnected, onDownloadProgress and onDownloadStateChanged.
 */
public class UE3JavaApp extends Activity implements MediaPlayer.OnCompletionListener, IDownloaderClient {

	/**
	 * Folder under storagePath that holds game files; storageDir is storagePath plus this name and
	 * a slash, and the name is published to native code as BASE_DIR.
	 */
	static String baseDirName = "HornGame";
	
	static long getUptimeMillis()
	{
		return SystemClock.uptimeMillis();
	}
	
	/**
	 * Runs once when the class loads, before any instance exists, so every native method declared
	 * below can be bound when first called.
	 */
	static
	{
		System.loadLibrary("UnrealEngine3");
	}
	
	/**
	 * Main-thread handler built in onCreate and built again in startup; many JavaCallback_ methods
	 * post their work here instead of touching views or media players on the calling thread.
	 */
	protected Handler handler = null;
	private Runnable pendingTask = null;		
	/**
	 * Set by onDownloadStateChanged according to the state group; while true the pause button
	 * becomes an Exit button and the dashboard is left as it is.
	 */
	boolean downloadActive = false;
	private boolean initialized = false;
	/**
	 * True between a pause-side and a resume-side call of setInterruption; it guards each side so
	 * its work runs once per transition.
	 */
	private boolean interrupted = false;
	private Runnable hideTask = null;
	private boolean destroyed = false;
	private boolean resumed = true;
	/**
	 * EGL handles: display, config and context are filled by JavaCallback_initEGL, the surface by
	 * createEglSurface; cleanupEGL clears the surface and, on full shutdown, the display and
	 * context.
	 */
	private EGL10 egl = null;	
	private GL11 gl = null;
	private EGLSurface eglSurface = null;
	private EGLDisplay	eglDisplay = null;	
	EGLContext	eglContext = null;	
	private EGLConfig eglConfig = null;	
	private Timer timer = null;
	/**
	 * Stays null when the main expansion file cannot be opened in continueStartup;
	 * JavaCallback_StartVideo then falls back to loose files or assets.
	 */
	public ZipResourceFile expansionZip;
	private SoundPool soundPool = null;
    /**
     * Joined and cleared by JavaCallback_StartVideo before a new movie start is posted.
     */
    Thread movieThread = null;  
	MediaPlayer moviePlayer = null;
	/**
	 * Current song player; released and set to null when a fade-out ends and when playback
	 * completes.
	 */
	MediaPlayer songPlayer = null;
	/**
	 * Song path and loop flag that updateSongFade queues once a fade-out reaches zero; the path is
	 * emptied afterwards.
	 */
	String pendingSong = "";	
	/**
	 * Song level is songBaseVolume times songClassVolume; the target values replace the live ones
	 * when a fade-out ends, and fadeLength divides the remaining time during a fade-in.
	 */
	float songBaseVolume = 1.0f;
	float songClassVolume = 1.0f;
	float targetSongBaseVolume = 1.0f;
	float fadeLength = 1.0f;
	float targetFadeLength = 1.0f;
	float targetSongClassVolume = 1.0f;
	float targetSongClassVolumeMax = 1.0f;
	boolean pendingSongLoop = false;
	Timer fadeTimer = null;
	/**
	 * Uptime of the previous updateSongFade call, used to measure elapsed seconds between calls.
	 */
	long lastFadeTime = 0;
	/**
	 * Seconds of fade left: above zero counts down a fade-in, below zero counts up towards zero
	 * for a fade-out, and zero means no fade is running.
	 */
	float fadeRemaining = 0.0f;
	/**
	 * Maps a sound file name to its SoundPool sound ID; JavaCallback_UnloadSoundID searches it by
	 * value.
	 */
	private HashMap soundIdCache;
	private MediaPlayer spareMoviePlayer = null;
	SurfaceView glSurfaceView = null;
	/**
	 * Reported to native code by JavaCallback_IsMoviePlaying; set when a start is requested and
	 * cleared by stopMovie, not read from the player itself.
	 */
	private boolean movieActive = false;
	float volumeScale = 1.0f;
	/**
	 * Set by JavaCallback_PauseSong and cleared by JavaCallback_ResumeSong; a song paused this way
	 * is not restarted when the app comes back from an interruption.
	 */
	boolean songPaused = true;
	private String unusedKey = "";
	
    private int downloadState;
	private ProgressBar progressBar;
	private TextView statusText;
	private TextView progressFractionText;
	private TextView progressPercentText;
	private TextView progressSpeedText;
	private TextView timeRemainingText;
	private Button pauseButton;
	private View dashboardView;
	boolean downloadPaused;
    private IStub downloaderStub;

    /**
     * One entry per expected expansion file, built in setDownloaderVersion from the package
     * version code.
     */
    private static ExpansionFileInfo[] expansionFileInfos;
    
	View cellularApprovalView;
	private Button wifiSettingsButton;
	IDownloaderService downloaderService;
	/**
	 * Package version code read in onCreate; it names the main and patch .obb files and stays -1
	 * until then.
	 */
	private static int expansionVersion = -1;
	private static boolean unusedStaticFlag = false;
	static SharedPreferences prefs = null;
	/**
	 * Loaded from the recordedPurchases preference in startup; resetPurchaseCount sets it back to
	 * zero.
	 */
	static int purchaseCount = 0;
	/**
	 * Chooses between the app's Android/data folder and the root of external storage in
	 * initStorageAndMemory.
	 */
	private boolean useExternalDataDir = true;
	private String storageDir = "";
	boolean debugFlag = false;
	SurfaceView gameSurfaceView = null;
	/**
	 * Ratio of render buffer size to view size; fixSurfaceSize shrinks the buffer by it and
	 * onTouchEvent scales touch coordinates by it so both agree.
	 */
	float surfaceScale = 1.0f;
	private boolean systemStatsOk = true;
	/**
	 * Resuming from an interruption requires this to be true, so a resume attempted in onResume
	 * without window focus waits for onWindowFocusChanged.
	 */
	private boolean hasWindowFocus = true;
	boolean fadeComplete = false;
	HashMap localValues = new HashMap();	
	int initWidth = 0;
	int initHeight = 0;
	/**
	 * Counts every failed or skipped buffer swap in JavaCallback_swapBuffers; nothing here resets
	 * it.
	 */
	private int swapFailCount = 0;
	private int screenWidth = -1;
	private int screenHeight = -1;
	/**
	 * Surface scales used when a native device check matches; createGameSurface starts from them
	 * and JavaCallback_SetFixedSizeScale multiplies by them.
	 */
	private float tegra2Scale = 0.7f;
	private float tegra3Scale = 0.8f;
	private String javaDate = null;
	/**
	 * Keyboard overlay views and their visibility; while keyboardShown is true, touches are
	 * swallowed and Enter or Back ends text entry.
	 */
	LinearLayout keyboardLayout = null;
	EditText inputField = null;
	boolean keyboardShown = false;
	TextView licenseText = null;
	private Runnable surfaceTask = null;
	private boolean networkConnected = false;
	private boolean wifiConnected = false;
	private boolean spareFlag = false;
	/**
	 * Screen-dim wake lock acquired when the game surface is created and again on each resume;
	 * released when the app is interrupted.
	 */
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Marker file name under storageDir; written before the process is killed on a lost EGL
	 * context and deleted when the game surface is created.
	 */
	private String crashFileName = ".crash";
	String storagePath = "";
	private String storageRoot = "";
	private String externalRoot = "";
	private String unusedLabel = "";
	private boolean unusedFlag = false;
	private RelativeLayout overlayLayout = null;
	private RelativeLayout rootLayout = null;		
	/**
	 * When true it blocks the resume side of setInterruption and the final interruption call in
	 * continueStartup.
	 */
	private boolean appFinishing = false;
	private boolean licenseCheckEnabled = true;
	LicenseChecker licenseChecker = null;
	String accessCode = null;
	/**
	 * Built in continueStartup only when a license check runs; JavaCallback_ShowSplash reuses it.
	 */
	private com.google.android.vending.licensing.d licensePolicy = null;
	private HornDownloaderService hornDownloader = null;
	/**
	 * Billing is reported as supported only when iapAvailable, iapInitialized and
	 * playStoreVersionOk all hold and purchaseInProgress is false.
	 */
	private boolean iapAvailable = true;
	boolean iapInitialized = false;
	private boolean playStoreVersionOk = false;
	private PurchaseObserver purchaseObserver = null;
	private BillingService billingService = null;
	boolean purchaseInProgress = false;
	/**
	 * SKU of the latest purchase request, kept in its original case; the string "null" means none
	 * has been made.
	 */
	String purchaseProductId = "null";		
	private View.OnClickListener primaryClickListener = new PrimaryClickListener(this);
	private View.OnClickListener secondaryClickListener = new SecondaryClickListener(this);
	private View spareView = null;
	private boolean spareViewShown = false;

	/**
	 * Static helpers that take the activity as an argument and set one field; each returns a fixed
	 * value: false here, true in setFadeComplete and zero in resetPurchaseCount.
	 */
	static boolean clearPurchaseInProgress( UE3JavaApp app )
	{
		app.purchaseInProgress = false;
		return false;
	}

	static boolean setFadeComplete( UE3JavaApp app )
	{
		app.fadeComplete = true;
		return true;
	}

	static void applySongVolume( UE3JavaApp app, float value )
	{
		app.setSongVolume( value );
	}

	static int resetPurchaseCount()
	{
		purchaseCount = 0;
		return 0;
	}

	/**
	 * Returns the first line containing MemTotal, or an empty string when no line matches or an
	 * IOException occurs; reading stops at the matching line.
	 */
	private static String readMemInfoLine( File meminfoFile )
	{
		StringBuilder str = new StringBuilder();

		try
		{
			String line;			
			BufferedReader reader = new BufferedReader( new FileReader( meminfoFile ) );

			while( true )
			{
				line = reader.readLine();
				
				//Bail on null or found
				if( line == null )
				{
					break;
				}
				
				if( line.indexOf("MemTotal") != -1 )
				{
					str = str.append( line );
					break;
				}
			}

			reader.close();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}

		return str.toString();
	}
	
	/**
	 * Applies the same level to left and right channels; a null player is ignored and any
	 * exception from the player is swallowed so a fade step never throws.
	 */
	private void setSongVolume( float value )
	{
		if( songPlayer != null )
		{		
			try
			{				
				songPlayer.setVolume( value, value );		
			} 
			catch( Exception e )
			{				
				String message = "EXCEPTION - song setVolume acting up: " + e.getMessage();
			}
		}
	}

	// Advances the current song fade; a negative remaining time fades out and then starts the pending song
	static void updateSongFade( UE3JavaApp app )
	{
		// Elapsed time is in seconds: uptime moving from 10,000 to 10,250 ms gives 0.25.
		long now = SystemClock.uptimeMillis();
		float elapsed = (float) ((now - app.lastFadeTime) / 1000.0);
		app.lastFadeTime = now;

		// With fadeRemaining at zero no fade is running and the call only updates lastFadeTime.
		if( app.fadeRemaining != 0.0f )
		{
			if( app.fadeRemaining < 0.0f )
			{
				app.fadeRemaining += elapsed;

				if( app.fadeRemaining < 0.0f )
				{
					// The fade-out level shrinks with the remaining time: fadeRemaining -1.0 plus
					// 0.25 s is -0.75, and with targetSongClassVolume, songBaseVolume and
					// songClassVolume all 1.0 the volume is 0.75.
					app.setSongVolume( -app.fadeRemaining / app.targetSongClassVolume * app.songBaseVolume * app.songClassVolume );
				}
				else
				{
					// Fade-out finished: silence the song, release the old player, adopt the
					// target base volume, fade length and class volume, then queue the pending
					// song; queueSong only posts, so the new song starts after this call returns.
					app.setSongVolume( 0.0f );

					if( app.songPlayer != null )
					{
						try
						{
							if( app.songPlayer.isPlaying() )
							{
								app.songPlayer.stop();
							}

							app.songPlayer.release();
						}
						catch( Exception e )
						{
							String message = "EXCEPTION - song acting up: " + e.getMessage();
						}

						app.songPlayer = null;
					}

					app.fadeRemaining = 0.0f;
					app.songBaseVolume = app.targetSongBaseVolume;
					app.fadeLength = app.targetFadeLength;
					app.targetSongClassVolume = app.targetSongClassVolumeMax;
					app.queueSong( app.pendingSong, app.pendingSongLoop );
					app.pendingSong = "";
				}
			}
			else
			{
				app.fadeRemaining -= elapsed;

				if( app.fadeRemaining > 0.0f )
				{
					// The fade-in level rises as time runs out: fadeLength 2.0 and fadeRemaining
					// 2.0 minus 0.5 s gives 1.5, so the volume is (1 - 1.5/2.0) times base times
					// class, 0.25 at full levels.
					app.setSongVolume( (1.0f - app.fadeRemaining / app.fadeLength) * app.songBaseVolume * app.songClassVolume );
				}
				else
				{
					// Once the fade-in passes zero the full level is set, so an overshooting step
					// never leaves the song quieter than intended.
					app.setSongVolume( app.songBaseVolume * app.songClassVolume );
					app.fadeRemaining = 0.0f;
				}
			}
		}
	}
	
	/**
	 * Posts rather than plays directly, so song setup runs on the handler's thread in the order
	 * requests arrive.
	 */
	private void queueSong( String soundFile, boolean loop )
	{
		handler.post( new PlaySongTask( this, soundFile, loop) );
	}

	/**
	 * A file under storageDir wins; otherwise the name is tried as an asset and its descriptor
	 * closed at once. If neither exists the movie is stopped, native code is told it finished and
	 * false is returned, so the caller can return without posting playback.
	 */
	private boolean verifyVideoSource( String fileName )
	{
		File file = new File( storageDir + fileName );
		
		if( !file.exists() )
		{
			try
			{
				final AssetManager assets = this.getAssets();

				//Fallback, check the assets
				AssetFileDescriptor afd = assets.openFd( fileName );
				afd.close();
					
			} catch( Exception e )
			{
				String message = "EXCEPTION - Failed to find video!!! " + storageDir + fileName;
				stopMovie();
				NativeCallback_MovieFinished();
				return false;
			}
		}
	
		return true;
	}
	
	/**
	 * Entry points implemented in the native library; the calls below pass device stats, screen
	 * size, input, interruption, network, movie end and purchase results into the engine.
	 */
	public native boolean NativeCallback_SystemStats( long availableMem, int processors );
	public native boolean NativeCallback_Initialize( int width, int height, float diagonal, boolean lowMem );
	public native String NativeCallback_GetGraphicsPath();
	public native boolean NativeCallback_InterruptionChanged( boolean val );
	public native void NativeCallback_Cleanup();
	public native void NativeCallback_PostInitUpdate( int status1, int status2 );
	public native boolean NativeCallback_InitEGLCallback();
	public native boolean NativeCallback_IsTegra3Device();
	public native boolean NativeCallback_IsTegra2Device();
	public native boolean NativeCallback_InputEvent( int Action, int x, int y, int index, long eventTime );
	public native boolean NativeCallback_KeyEvent( int Action, int keyCode, int unicode, KeyEvent event );
	public native void NativeCallback_KeyPadChange( boolean hidden );
	public native void NativeCallback_KeyboardFinished( String text );
	public native void NativeCallback_LanguageSet( String language );
	public native void NativeCallback_NetworkUpdate( boolean connected, boolean wifi );
	public native void NativeCallback_TapjoyVideoComplete();
	public native void NativeCallback_TapjoyVideoReady();
	public native void NativeCallback_TapjoyVideoError( String errorMessage );
	public native void NativeCallback_TapjoyGetDisplayAdResponse();
	public native void NativeCallback_TapjoyGetDisplayAdResponseFailed( String error );
	public native void NativeCallback_TapjoyEarnedTapPoints( int amount );
	public native void NativeCallback_TapjoyGetAwardPointsResponse( String currencyName, int pointTotal );
	public native void NativeCallback_TapjoyGetAwardPointsResponseFailed( String error );
	public native void NativeCallback_TapjoyGetUpdatePoints( String currencyName, int pointTotal );
	public native void NativeCallback_TapjoyGetUpdatePointsFailed( String error );
	public native void NativeCallback_TapjoyGetSpendPointsResponse( String currencyName, int amountSpent );
	public native void NativeCallback_TapjoyGetSpendPointsResponseFailed( String error );	
	public native void NativeCallback_MovieFinished();
	
	public native void NativeCallback_AndroidIAPPurchaseSucceeded(String productID);
	public native void NativeCallback_AndroidIAPPurchaseFailed(String productID, String code);
	public native void NativeCallback_AndroidIAPPurchaseRestored(String productID);
	public native void NativeCallback_AndroidIAPPurchaseCanceled(String productID);	

	/**
	 * Returns this package's versionCode, or 0 if the package manager cannot find it; onCreate
	 * uses it as the expansion file version.
	 */
	private int getVersionCode() {
		PackageManager packageManager = getPackageManager();
		int versionCode = 0;
		
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo( getPackageName(), 0 );
			versionCode = packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}	

	/**
	 * Sets the surface buffer to the view size times surfaceScale, truncated: a 1280x800 view at
	 * 0.8 gives a 1024x640 buffer, which the surface scales up to fill the view.
	 */
	final void fixSurfaceSize()
	{
		SurfaceHolder surfaceHolder = gameSurfaceView.getHolder();
		
		float width = gameSurfaceView.getWidth();
		float height = gameSurfaceView.getHeight();
		
		String message = "Width: " + width + " Height: " + height;
		
		message = "GScreenScalePercent: " + surfaceScale;
		int calcWidth = (int) (width * surfaceScale);
		int calcHeight = (int) (height * surfaceScale);
		
		surfaceHolder.setFixedSize(calcWidth, calcHeight);
	}
	
	/**
	 * Sends available memory and core count to native code, works out storage paths, reads total
	 * RAM and either posts the low-memory task or builds the game surface. It always returns true;
	 * the memory test only decides which of the two runs.
	 */
	private boolean initStorageAndMemory() {
		String packageName = getPackageName();
		String message = "PackageName: " + packageName;
		
		// Makes the hardware volume keys adjust the music stream, the same stream the SoundPool is
		// created on in onCreate.
		setVolumeControlStream( AudioManager.STREAM_MUSIC );
		
		final ActivityManager actMgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo minfo = new ActivityManager.MemoryInfo();
		actMgr.getMemoryInfo(minfo);

		message = " minfo.availMem " + minfo.availMem;
		message = " minfo.lowMemory " + minfo.lowMemory;
		message = " minfo.threshold " + minfo.threshold;

		systemStatsOk = NativeCallback_SystemStats( minfo.availMem, Runtime.getRuntime().availableProcessors() );

		message = "Android build version: " + Integer.parseInt(Build.VERSION.SDK);

		// Setup the location of the assets
		if (useExternalDataDir)
		{
			storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
					"/Android/data/" + packageName + "/";
		} else
		{
			storagePath = 	Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		}

		storageRoot = storagePath;
		externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

		storageDir = storagePath + baseDirName + "/";
		message = "Storage Path: " + storageDir;
		
		// 512 MB is assumed when the meminfo file is missing or its MemTotal line does not split
		// into exactly three parts.
		int mbMemTotal = 512;
		
		//Alternate retrieval of the max memory
		File meminfo = new File( "proc/meminfo" );

		if( meminfo.exists() )
		{
			String mem = readMemInfoLine( meminfo );			
			
			String[] strings = mem.split( "[ ]+" );
			
			// A line such as "MemTotal: 524288 kB" splits on runs of spaces into three parts; the
			// middle value in kB divided by 1024 gives 512 MB.
			if( strings.length == 3 )
			{
				mbMemTotal = Integer.parseInt( strings[1] ) / 1024;
			}
		}
		
		message = " TotalMemory " + mbMemTotal;
		
		//Bail if there is not enough memory available
		if( mbMemTotal < 267 )
		{
			// On this branch no game surface is created, so the engine never gets a surface to
			// render to.
			handler.post(new LowMemoryTask(this, this));
		}
		else
		{			
			createGameSurface();
		}			
		
		return true;
	}
	
	/**
	 * True when either native device check passes; onStart, onResume and onRestart exit the
	 * process when it is false.
	 */
	private boolean isTegraDevice()
	{
		boolean value1 = NativeCallback_IsTegra3Device();
		boolean value2 = NativeCallback_IsTegra2Device();
		
		return value1 || value2;
	}

	// In-app billing needs Play Store version 2.3 or later
	private boolean isPlayStoreVersionSupported()
	{
		boolean supported = false;
		PackageManager packageManager = getPackageManager();

		try
		{
			// A versionName such as 3.4.7 gives major 3 and passes; 2.2.11 fails and 2.3 passes. A
			// missing store package, a null name or a non-numeric part ends in the catch and
			// leaves false.
			String[] versionParts = packageManager.getPackageInfo( "com.android.vending", 0 ).versionName.split( "\\." );

			if( versionParts.length >= 2 )
			{
				int major = Integer.parseInt( versionParts[0] );
				int minor = Integer.parseInt( versionParts[1] );

				if( major > 2 || major == 2 && minor >= 3 )
				{
					supported = true;
				}
			}
		}
		catch( Exception e )
		{
		}

		return supported;
	}

	/**
	 * Returns false at the first entry for which Helpers.b returns false on the name built from
	 * isMain and fileVersion; otherwise true, including for an empty list.
	 */
	private boolean expansionFilesDelivered()
	{
		for( ExpansionFileInfo info : expansionFileInfos )
		{
			if( !Helpers.b( this, Helpers.getExpansionAPKFileName( this, info.isMain, info.fileVersion ) ) )
			{
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Prefers a file at storageDir plus the name, otherwise the asset of that name by descriptor,
	 * offset and length. An IOException from the file branch propagates, while a missing asset is
	 * swallowed and leaves the player without a source.
	 */
	public final void setVideoDataSource(MediaPlayer mediaPlayer, String videoFile) throws IOException 
	{
		String filePath = storageDir + videoFile;
		String message = "";
		
		File file = new File( filePath );
		
		if( file.exists() )
		{
			mediaPlayer.setDataSource( filePath );			
			message = "Starting video(from Storage): " + filePath;
		}
		else
		{
			final AssetManager assets = this.getAssets();
			
			try
			{
				final AssetFileDescriptor afd = assets.openFd( videoFile );
				mediaPlayer.setDataSource( afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength() );
				afd.close();
				message = "Starting video(from Assets): " + videoFile;
			} catch( Exception e )
			{
				message = "EXCEPTION - Failed Finding video in scard & assets: " + videoFile;
			}			
		}
	}
	
	/**
	 * Same lookup as setVideoDataSource but for songPlayer, which the caller must have created
	 * first.
	 */
	public final void setSongDataSource(String songFile) throws IOException 
	{
		String filePath = storageDir + songFile;
		String message = "";
		
		File file = new File( filePath );
		
		if( file.exists() )
		{
			songPlayer.setDataSource( filePath );			
			message = "Starting song(from Storage): " + filePath;
		}
		else
		{
			final AssetManager assets = this.getAssets();
			
			try
			{
				final AssetFileDescriptor afd = assets.openFd( songFile );
				songPlayer.setDataSource( afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength() );
				afd.close();
				message = "Starting song(from Assets): " + songFile;
			} catch( Exception e )
			{
				message = "EXCEPTION - Failed Finding song in scard & assets: " + songFile;
			}
		}
	}
	
	
	/**
	 * Clears movieActive at once, so JavaCallback_IsMoviePlaying reports false immediately, while
	 * the player teardown runs later in the posted task.
	 */
	private void stopMovie()
	{
		movieActive = false;
		handler.post( new StopMovieTask(this) );		
	}
	
	/**
	 * Coordinates are truncated to ints and padded before posting: x 100.7, y 300, width 400 and
	 * height 40 become 100, 295, 400 and 50.
	 */
	public void JavaCallback_ShowKeyBoard( String title, float x, float y, float width, float height )
	{
		handler.post(new ShowKeyboardTask(this, this, (int) height + 10, (int) y - 5, title, (int) x,
				(int) width));
	}
	
	public void JavaCallback_HideKeyBoard( boolean donotHide )
	{
		handler.post( new HideKeyboardTask(this, donotHide) );
	}
	
	public void JavaCallback_HideSplash()
	{
	}

	/**
	 * Starts a fresh LicenseChecker with the shared licensePolicy and the key from
	 * HornDownloaderService, reporting to a SplashLicenseCheckCallback; nothing is drawn here.
	 */
	public void JavaCallback_ShowSplash()
	{
		SplashLicenseCheckCallback splashCallback = new SplashLicenseCheckCallback( this );
		new LicenseChecker( getBaseContext(), licensePolicy, HornDownloaderService.getLicenseKey() ).a( splashCallback, false );
	}
	
	public void JavaCallback_TapjoySetBannerSize( String view )
	{
		
	}
	
	public void JavaCallback_TapjoyHideBannerAd()
	{
		
	}
	
	public void JavaCallback_TapjoyShowBannerAd()
	{
		
	}
	
	public void JavaCallback_TapjoyShowOffers()
	{
		
	}
	
	public void JavaCallback_TapjoyGetTapPoints()
	{
		
	}
	
	public void JavaCallback_TapjoySpendTapPoints( int amount )
	{
		
	}

	public void JavaCallback_TapjoyAwardTapPoints( int amount )
	{
		
	}
	
	public void JavaCallback_TapjoyConnect( String siteKey, String secretKey )
	{
		
	}

	public int JavaCallback_LoadSoundFile( String fileName )
	{
		return -1;			
	}	
	
	/**
	 * Removes the first cache entry whose value equals soundID and unloads that sound. It returns
	 * straight after the map removal, so the iterator is never advanced over a changed map; an ID
	 * not found in the cache is left loaded.
	 */
	public void JavaCallback_UnloadSoundID( int soundID )
	{
		// See if any of the cached ones match sound ID.  if so, unload it.
		Iterator iterator = soundIdCache.entrySet().iterator();
		
		while( iterator.hasNext() )
		{
			Map.Entry<String, Integer> pairs = (Map.Entry<String, Integer>) iterator.next();
			Integer value = pairs.getValue();
			
			// The null check comes first because unboxing a null Integer for the comparison would
			// throw.
			if( value != null && value == soundID )
			{
				String message = "****************UNLOADING SOUND FILE FROM CACHE!!!: " + pairs.getKey() + "****************" ;
				soundIdCache.remove( pairs.getKey() );
				soundPool.unload( soundID );
				return;
			}
			
		}	
		
		String message = "***********########ATTEMPTED TO UNLOAD SOUND, BUT SOUND_ID NOT FOUND!!!!!: " + soundID + "########***********";
	}
	
	/**
	 * Starts the sound at zero left and right volume, priority 0 and rate 1, with -1 for endless
	 * looping. The returned stream ID, 0 on failure, is what JavaCallback_SetVolume and
	 * JavaCallback_StopSound expect, so callers set the level after starting.
	 */
	public int JavaCallback_PlaySound( int soundID, boolean mLooping )
	{
		return soundPool.play( soundID, 0, 0, 0, mLooping? -1 : 0, 1 );
	}	
	
	public void JavaCallback_StopSound( int streamID )
	{
		soundPool.stop( streamID );		
	}
	
	public void JavaCallback_SetVolume( int streamID, float leftVolume )
	{
		//Note streamID is returned from JavaCallback_PlaySound
		soundPool.setVolume( streamID, leftVolume, leftVolume );
	}
	
	/**
	 * Posted so the class volume changes on the handler's thread, in order with the other song
	 * tasks.
	 */
	public void JavaCallback_SetSongSoundClassVolume( final float volume )
	{		
		handler.post( new SongSoundClassVolumeTask(this, volume) );
	}

	/**
	 * Both values get a floor of 0.001, so 0 or -2 become 0.001; SongFadeTask therefore always
	 * receives strictly positive values.
	 */
	public void JavaCallback_SetSongFadeValues( final float fadeLength, final float fadeVolume )
	{
		float fadeTime = fadeLength;
		float targetVolume = fadeVolume;
		fadeTime = Math.max( fadeTime, 0.001f );
		targetVolume = Math.max( targetVolume, 0.001f );
		
		handler.post( new SongFadeTask(this, fadeTime, targetVolume) );		
	}
	
	/**
	 * Capped from above only: 1.5 becomes 1.0 while a negative value passes through unchanged.
	 */
	public void JavaCallback_SetSongBaseVolume( final float volume )
	{
		float safeVolume = Math.min( 1.0f, volume );
		
		handler.post( new SongBaseVolumeTask(this, safeVolume) );
	}

	public void JavaCallback_UpdateMusicVolume( float volume )
	{
		handler.post( new UpdateMusicVolumeTask(this, volume) );
	}
	
	/**
	 * Runs on the calling thread rather than through the handler; songPaused is set first, so a
	 * later resume from an interruption leaves the song paused even if pause() throws.
	 */
	public void JavaCallback_PauseSong()
	{		
		try
		{
			songPaused = true;
			
			if( songPlayer != null )
			{
				songPlayer.pause();
			}
		} catch( Exception e )
		{			
			String message = "Failed PauseSong " + e.getMessage();
		}
	}
	
	/**
	 * Builds the path from the bare name, so Theme becomes HornGame/Music/Theme.mp3.
	 */
	public void JavaCallback_PlaySong( String soundFile, boolean loop )
	{
		queueSong( "HornGame/Music/" + soundFile + ".mp3", loop );
	}
	
	public void JavaCallback_ResumeSong()
	{		
		try
		{
			songPaused = false;
			
			if( songPlayer != null )
			{
				songPlayer.start();
			}
		} catch( Exception e )
		{			
			String message = "Failed ResumeSong " + e.getMessage();
		}
	}
	
	public void JavaCallback_StopSong()
	{
		handler.post( new StopSongTask(this) );
	}
	
	public void JavaCallback_StartVideo( String fileName )
	{
		// The bare name gets folder and extension, so Intro becomes HornGame/Movies/Intro.m4v.
		String filePath = "HornGame/Movies/" + fileName + ".m4v";
		
		//stopMovie immediately
		stopMovie();
		
		// Set after stopMovie cleared it, so the flag reads true while the start task waits behind
		// the stop task; the handler runs them in posting order.
		movieActive = true;
		
		try
		{
			// Any exception here, including the one thrown when expansionZip is null, sends the
			// path to verifyVideoSource, which has already stopped the movie and notified native
			// code when it returns false.
			expansionZip.b( filePath );
		}catch( Exception e )
		{
			boolean fileOk = verifyVideoSource( filePath );
			
			if( !fileOk )
			{
				return;
			}
		}			
		
		// Waits for the previous movie thread to end before queuing the new start; join blocks the
		// calling thread, and an interrupt is ignored.
		if( movieThread != null )
		{
			try
			{
				movieThread.join();
			} catch( Exception e )
			{			
				
			}	
			
			movieThread = null;
		}		

		handler.post( new StartVideoTask(this, this, filePath) );
	}
	
	public void JavaCallback_StopVideo()
	{				
		// Stop the movie if it's in progress
		stopMovie();
		
	}
	
	public void JavaCallback_ShowCloseDialog(final String msg, final String title, final String yesText)
	{
		handler.post( new CloseDialogTask(this, this, msg, title, yesText) );		
	}
	
	public void JavaCallback_FlurryOnPageView()
	{

	}

	public void JavaCallback_FlurryOnStartSession(String appKey) 
	{	

	}
	
	public void JavaCallback_FlurryOnError(String errorID, String message, String errorClass)
	{
		
	}

	public void JavaCallback_FlurrySetUseHttps( boolean useHttps )
	{
		
	}

	public void JavaCallback_FlurrySetAge( int age )
	{
		
	}

	public void JavaCallback_FlurrySetGender( byte gender )
	{
		
	}

	public void JavaCallback_FlurrySetUserID( String userID )
	{
		
	}
	
	public void JavaCallback_FlurrySetContinueSessionMillis( long millis )
	{
		
	}

	public boolean JavaCallback_IsMoviePlaying() 
	{
		return movieActive;
	}

	public boolean JavaCallback_IsVideoPlaying()	
	{
		return JavaCallback_IsMoviePlaying();
	}

	public void JavaCallback_FlurryOnEndSession() 
	{
		
	}

	public void JavaCallback_FlurryLogEventTimed(String eventID, boolean timed) 
	{

	}

	public void JavaCallback_FlurryLogEvent(String eventID) 
	{

	}

	public void JavaCallback_FlurrySetLogEnabled(boolean enabled) 
	{

	}
	
	/**
	 * Replaces the static list with exactly one entry for the given version, so
	 * expansionFilesDelivered checks a single file.
	 */
	private void setDownloaderVersion( int version )
	{
		String message = "setDownloaderVersion called " + version;
		
		expansionFileInfos = new ExpansionFileInfo[1];
		expansionFileInfos[0] = new ExpansionFileInfo( version );		
	}

	/**
	 * Records the date, loads saved language and purchase count, and exits if the saved language
	 * no longer matches the device locale. Otherwise it checks expansion files: with no Google
	 * account it waits on MissingAccountTask, if a download starts it shows the download screen
	 * and returns, and in every other case it calls continueStartup.
	 */
	public final void startup()
	{
		String deviceId = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		javaDate = new SimpleDateFormat( "MM/yy/dd" ).format( new Date() );

		String message = "Current Date: " + javaDate;
		message = "DeviceID: " + deviceId;
		message = "Model: " + Build.MODEL;
		message = "PackageName: " + getPackageName();
		message = "Android build version: " + Integer.parseInt(Build.VERSION.SDK);

		prefs = getPreferences(MODE_PRIVATE);
		String language = prefs.getString("language", "null");
		purchaseCount = prefs.getInt("recordedPurchases", 0);

		//If the language no longer matches what has been reset
		if( !language.equals("null") && !language.equals( getResources().getConfiguration().locale.getLanguage() ) )
		{
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("language", "null");
			edit.commit();
			// finish is overridden with an empty body, so System.exit is what ends the process
			// here.
			finish();
			System.exit(0);
		}
		else
		{
			playStoreVersionOk = isPlayStoreVersionSupported();
			// A new Handler replaces the one made in onCreate; both belong to the main thread, so
			// tasks already posted through the old one still run.
			handler = new Handler();

			boolean waitingForAccount = false;

			if( !expansionFilesDelivered() )
			{
				if( !hasGoogleAccount() )
				{
					waitingForAccount = true;
					handler.post( new MissingAccountTask(this) );
				}
				else
				{
					try
					{
						Intent launchIntent = getIntent();
						// The notification intent reopens this activity with the launch action and
						// categories, reusing an existing instance at the top instead of stacking
						// a new one.
						Intent notifierIntent = new Intent( this, getClass() );
						notifierIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
						notifierIntent.setAction( launchIntent.getAction() );

						if( launchIntent.getCategories() != null )
						{
							for( String category : launchIntent.getCategories() )
							{
								notifierIntent.addCategory( category );
							}
						}

						PendingIntent pendingIntent = PendingIntent.getActivity( this, 0, notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT );

						// Show the download screen while the expansion files are fetched
						if( DownloaderService.startDownloadServiceIfRequired( this, pendingIntent, HornDownloaderService.class ) != 0 )
						{
							// A non-zero result means a download was started, so the client stub
							// is connected and the download layout replaces the game;
							// continueStartup is not called. On zero, or when the package lookup
							// throws, control falls through to continueStartup.
							downloaderStub = DownloaderClientMarshaller.CreateStub( this, HornDownloaderService.class );
							downloaderStub.a( this );

							setContentView( R.layout.main );

							progressBar = (ProgressBar) findViewById( R.id.progressBar );
							statusText = (TextView) findViewById( R.id.statusText );
							progressFractionText = (TextView) findViewById( R.id.progressAsFraction );
							progressPercentText = (TextView) findViewById( R.id.progressAsPercentage );
							progressSpeedText = (TextView) findViewById( R.id.progressAverageSpeed );
							timeRemainingText = (TextView) findViewById( R.id.progressTimeRemaining );
							dashboardView = findViewById( R.id.downloaderDashboard );
							cellularApprovalView = findViewById( R.id.approveCellular );
							pauseButton = (Button) findViewById( R.id.pauseButton );
							wifiSettingsButton = (Button) findViewById( R.id.wifiSettingsButton );

							pauseButton.setOnClickListener( new PauseClickListener(this) );
							wifiSettingsButton.setOnClickListener( new WifiSettingsClickListener(this) );
							((Button) findViewById( R.id.resumeOverCellular )).setOnClickListener( new ResumeOverCellularClickListener(this) );
							return;
						}
					}
					catch( PackageManager.NameNotFoundException e )
					{
						e.printStackTrace();
					}
				}
			}

			if( !waitingForAccount )
			{
				continueStartup();
			}
		}
	}
	
	@Override	
    public final void onServiceConnected(Messenger m) 
	{
        // Builds a proxy to the downloader service from its messenger and gives the service this
        // activity's stub messenger, so progress and state updates come back here.
        downloaderService = DownloaderServiceMarshaller.CreateProxy(m);
        downloaderService.onClientUpdated(downloaderStub.getMessenger());
    }
	
    @Override
    public final void onDownloadProgress(DownloadProgressInfo p) 
    {
        progressSpeedText.setText(getString(R.string.kilobytes_per_second,
                Helpers.a(p.mCurrentSpeed)));
        timeRemainingText.setText(getString(R.string.time_remaining,
                Helpers.a(p.mTimeRemaining)));

        // Both totals are shifted right by 8, dividing by 256, to fit an int: 300,000,000 bytes
        // becomes 1,171,875. The percent uses the full long values, so 75,000,000 of 300,000,000
        // shows 25%.
        progressBar.setMax((int) (p.mOverallTotal >> 8));
        progressBar.setProgress((int) (p.mOverallProgress >> 8));
        progressPercentText.setText(Long.toString(p.mOverallProgress * 100 / p.mOverallTotal) + "%");
        progressFractionText.setText(Helpers.a(p.mOverallProgress, p.mOverallTotal));
    }
    
    @Override
    public final void onDownloadStateChanged(int newState) 
    {	
        // Stays true, leaving the progress bar indeterminate, only for the first group and the
        // default case; every other listed group clears it.
        boolean disableRetry = true;
        String message = "setState: " + newState;

        // The status text changes only on a real state change; the flag and visibility mapping
        // below runs on every call.
        if (downloadState != newState) 
        {                        
            downloadState = newState;            
            statusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        }
        
        boolean paused;
        boolean showDashboard;
        boolean showCellular;
        
        switch (newState) 
        {
            case 1:
            case 2:
            case STATE_CONNECTING:
                paused = false;
                showCellular = false;
                showDashboard = true;
                break;

            case 4:
                downloadActive = false;
                paused = false;
                showCellular = false;
                showDashboard = true;
                disableRetry = false;
                break;

            case 5:
                //Download is finished
                downloadActive = false;
                // Returns early: the pause button becomes an OK button wired to
                // ApproveCellularClickListener, and none of the shared visibility logic below
                // runs.
                pauseButton.setVisibility( View.VISIBLE );
                dashboardView.setVisibility( View.VISIBLE );
                cellularApprovalView.setVisibility( View.GONE );
                statusText.setText(R.string.text_unpacking_complete);
                pauseButton.setOnClickListener( new ApproveCellularClickListener(this) );
                pauseButton.setText( android.R.string.ok );
                return;

            case STATE_PAUSED_BY_REQUEST:
                downloadActive = false;
                paused = true;
                showCellular = false;
                showDashboard = true;
                disableRetry = false;
                break;
                
            case 8:
            case 9:
                downloadActive = true;
                paused = true;
                showCellular = true;
                showDashboard = false;
                disableRetry = false;
                break;

            case 10:
            case 12:
                downloadActive = true;
                paused = true;
                showCellular = false;
                showDashboard = true;
                disableRetry = false;
                break;

            case 13:
            case 14:
            case 16:
            case 17:
                downloadActive = true;
                paused = true;
                showCellular = false;
                showDashboard = false;
                disableRetry = false;
                break;

            default:
                downloadActive = false;
                paused = true;
                showCellular = false;
                showDashboard = true;
                break;
        }

        // While downloadActive is true only the button changes to Exit and downloadPaused copies
        // interrupted; dashboard, cellular view and progress bar keep their previous state.
        if (downloadActive) 
        {        	
            downloadPaused = interrupted;
            pauseButton.setText(R.string.Exit);
            pauseButton.setVisibility(View.VISIBLE);
        } 
        else
        {
            int dashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;

            if (dashboardView.getVisibility() != dashboardVisibility) {
                dashboardView.setVisibility(dashboardVisibility);
            }

            int cellularVisibility = showCellular ? View.VISIBLE : View.GONE;

            if (cellularApprovalView.getVisibility() != cellularVisibility) {
                cellularApprovalView.setVisibility(cellularVisibility);
            }
            
            progressBar.setIndeterminate(disableRetry);
            updatePauseButton( paused );                        
        }        
    }
	
    /**
     * Stores the paused state and shows Resume while paused, Pause otherwise.
     */
    final void updatePauseButton( boolean isPaused )
    {
        downloadPaused = isPaused;
        int stringResourceID = downloadPaused
        		? R.string.text_button_resume : R.string.text_button_pause;
        pauseButton.setText(stringResourceID);
    }    
    
    /**
     * Returns the first non-loopback address of the first interface that has one, IPv4 or IPv6, in
     * interface order; null when none exists or listing fails. setInterruption stores it as
     * LOCAL_IP.
     */
    public static String getLocalIpAddress()
    {
        try 
        {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) 
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) 
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) 
                    { 
                        //returns the first
                        return inetAddress.getHostAddress().toString(); 
                    }
                }
            }
        } catch (SocketException ex) 
        {
            System.out.println(ex.toString());
        }                 
        
        return null;
    }

	/**
	 * Scales the requested percent by the device factor before posting the resize: 1.0 becomes 0.8
	 * with tegra3Scale or 0.7 with tegra2Scale, and other devices keep the value.
	 */
	public void JavaCallback_SetFixedSizeScale(final float scalePercent) 
	{	
		float scaleValue = scalePercent;
		
		if( NativeCallback_IsTegra3Device() )
		{
			scaleValue *= tegra3Scale;			
		}
		else if( NativeCallback_IsTegra2Device() )
		{
			scaleValue *= tegra2Scale;
		}
		
		surfaceScale = scaleValue;
		
		handler.post(new SetFixedSizeTask( this ));		
	}
	
	/**
	 * Reports false while a purchase or restore is in progress, because both set
	 * purchaseInProgress before posting their task.
	 */
	public boolean JavaCallback_AndroidIAPIsBillingSupported() {
		return iapAvailable && iapInitialized && playStoreVersionOk && !purchaseInProgress;
	}

	/**
	 * Keeps the SKU as given in purchaseProductId but sends it lower-cased, so Gold_Pack is
	 * requested as gold_pack; purchaseInProgress is set before posting so billing reads as
	 * unavailable at once.
	 */
	public void JavaCallback_AndroidIAPRequestPurchase( String SKU ) {
		purchaseProductId = SKU;

		String message = "JavaCallback_AndroidIAPRequestPurchase( " + SKU.toLowerCase() + " )";

		purchaseInProgress = true;		
		handler.post( new PurchaseRequestTask(this, billingService, SKU.toLowerCase()) );
	}

	public void JavaCallback_AndroidIAPRestoreTransactions() {
		purchaseInProgress = true;		
		handler.post( new RestoreTransactionsTask(this, billingService) );
	}

	public void JavaCallback_AndroidIAPConfirmTransaction( String[] productIDs ) {
	}

	public void JavaCallback_AndroidIAPGetPurchaseInformation( String[] productIDs ) {
	}

	/**
	 * The nonce is only put in a message; saved purchases are replayed from preferences.
	 */
	public void JavaCallback_AndroidIAPRestoreTransactionInformation( long nounce ) {
		String message = "JavaCallback_AndroidIAPRestoreTransactionInformation( " + nounce + " )";
		processWaitingPurchases();
	}

	/**
	 * Looks for main.<version>.<package>.obb and patch.<version>.<package>.obb in
	 * Android/obb/<package> on mounted external storage, both using expansionVersion. Found paths
	 * are stored main first; a main request returns index 0, a patch request index 1, and an empty
	 * string is returned when nothing fits.
	 */
	public String JavaCallback_GetExpansionFilename( boolean isMainFile ) {
		int mainVersion = expansionVersion;
		int patchVersion = expansionVersion;

		// Build the full path to the .obb file
		String packageName = getPackageName();
		Vector <String>foundFiles = new Vector<String>();

		if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) )
		{
			File rootPath = Environment.getExternalStorageDirectory();

			File expPath = new File(rootPath.toString() + "/Android/obb/" + packageName );

			if( expPath.exists() ) {
				// A version of 0 or less, such as the initial -1, skips the lookup and leaves the
				// list empty.
				if( mainVersion > 0 ) {
					String strMainPath = expPath + File.separator + "main." + mainVersion + "." + packageName + ".obb";

					File main = new File( strMainPath );

					if( main.isFile() ) {
						//If there are two, we want the patch to be at index 1
						foundFiles.add( strMainPath );
					}
				}

				if( patchVersion > 0 ) {
					String strPatchPath = expPath + File.separator + "patch." +
							mainVersion + "." + packageName + ".obb";

					File patch = new File( strPatchPath );

					if( patch.isFile() ) {
						//If there are two, we want the patch to be at index 1
						foundFiles.add( strPatchPath );
					}
				}
			}
		}

		String[] foundFilesArray = new String[foundFiles.size()];
		foundFiles.toArray( foundFilesArray );

		// When only the patch file exists it sits at index 0, so a main request returns the patch
		// path and a patch request returns an empty string.
		if (isMainFile) {
			if (foundFilesArray.length > 0) {
				String name;

				name = "Got main expansion filename: " + foundFilesArray[0];
				return foundFilesArray[0];
			}
		} else {
			if (foundFilesArray.length > 1) {
				String name;

				name = "Got patch expansion filename: " + foundFilesArray[1];
				return foundFilesArray[1];
			}
		}

		return new String();
	}

	public void JavaCallback_LaunchSupportEmail( String bodyText )
	{		
		handler.post( new LaunchEmailTask(this, bodyText) );
	}
	
	/**
	 * Writes the single byte 1 to storageDir plus .crash; any failure is swallowed, and both
	 * callers kill the process right after. createGameSurface deletes the file on the next start.
	 */
	private void writeCrashMarker()
	{		
		try
		{
		  	String path = storageDir + crashFileName;
		    
		  	File lFile = new File( path );
		    
		    OutputStream lFileStream = new FileOutputStream(lFile);
		    lFileStream.write(1);			    
		    lFileStream.close();
		  }
		  catch(Exception e){
			  
		  }
	}

	/**
	 * Initialises the default display, asks for up to 20 configs meeting the request below, scores
	 * each against iConfigParms and keeps the lowest, then creates a client-version-2 context.
	 * Returns false on a failed initialise, an EGL error, zero configs or no chosen config; the
	 * window surface is made later by createEglSurface.
	 */
	public boolean JavaCallback_initEGL( UE3JavaApp$EGLConfigParms iConfigParms ) {

		final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
		// EGL_NV_depth_nonlinear attribute and value
		final int EGL_DEPTH_ENCODING_NV = 0x30E2;
		final int EGL_DEPTH_ENCODING_NONLINEAR_NV = 0x30E3;

		int cfgAttribs[] = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };

		UE3JavaApp$EGLConfigParms desiredAttribs = new UE3JavaApp$EGLConfigParms( this, iConfigParms );
		desiredAttribs.validConfig = 0;

		egl = (EGL10) EGLContext.getEGL();

		int evErr = egl.eglGetError();
		eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

		String message = "eglDisplay: " + eglDisplay + ", err: " + egl.eglGetError();

		int [] iVersion = new int[2];
		boolean ret = egl.eglInitialize(eglDisplay, iVersion);

		message = "EglInitialize returned: " + ret;

		if (ret == false)
		{
			return false;
		}

		evErr = egl.eglGetError();

		if (evErr != EGL10.EGL_SUCCESS)
		{
			return false;
		}

		message = "eglInitialize err: " + evErr;

		String eglExtensions = egl.eglQueryString(eglDisplay, EGL10.EGL_EXTENSIONS);
		eglExtensions = " " + eglExtensions + " ";

		message = "egl extensions: " + eglExtensions;

		// eglChooseConfig treats the size entries as minimums, so any config with at least these
		// bits can match; the closest one is picked by the score below.
		int[] attrVals = new int[] {
				EGL10.EGL_SAMPLE_BUFFERS, 0, 
				EGL10.EGL_RED_SIZE,   5,
				EGL10.EGL_GREEN_SIZE, 6,
				EGL10.EGL_BLUE_SIZE,  5,
				EGL10.EGL_ALPHA_SIZE, 0,
				EGL10.EGL_STENCIL_SIZE, 0,
				EGL10.EGL_DEPTH_SIZE, 16,
				EGL10.EGL_BUFFER_SIZE, 0,
				EGL10.EGL_TRANSPARENT_TYPE, EGL10.EGL_NONE,
				EGL10.EGL_RENDERABLE_TYPE, 4,
				EGL10.EGL_NONE
		};

		final int maxConfigs = 20;

		EGLConfig[] configs = new EGLConfig[maxConfigs];
		int[] numConfigs = new int[1];

		ret = egl.eglChooseConfig(eglDisplay, attrVals, configs, configs.length, numConfigs);
		message = "eglChooseConfig ret: " + ret;
		evErr = egl.eglGetError();			
		message = "eglChooseConfig err: " + evErr;

		message = "eglChooseConfig count: " + numConfigs[0];

		if (numConfigs[0] == 0)
		{
			return false;
		}

		boolean foundConfig = false;
		// Starts at the largest int so the first scored config always wins the first comparison.
		int minScore = Integer.MAX_VALUE;
		int[] attrVal = new int[1];

		//Create a set of parms to compare to desired
		UE3JavaApp$EGLConfigParms curAttribs = new UE3JavaApp$EGLConfigParms(this);

		//Find the config closest to the requested parameters
		for( int i = 0; i < numConfigs[0];  i++ )
		{
			//get the attributes for this config
			egl.eglGetConfigAttrib(eglDisplay, configs[i], EGL10.EGL_SAMPLE_BUFFERS, attrVal);
			curAttribs.sampleBuffers = attrVal[0];

			egl.eglGetConfigAttrib(eglDisplay, configs[i], EGL10.EGL_RED_SIZE, attrVal);
			curAttribs.redSize = attrVal[0];

			egl.eglGetConfigAttrib(eglDisplay, configs[i], EGL10.EGL_GREEN_SIZE, attrVal);
			curAttribs.greenSize = attrVal[0];

			egl.eglGetConfigAttrib(eglDisplay, configs[i], EGL10.EGL_BLUE_SIZE, attrVal);
			curAttribs.blueSize = attrVal[0];

			egl.eglGetConfigAttrib(eglDisplay, configs[i], EGL10.EGL_ALPHA_SIZE, attrVal);
			curAttribs.alphaSize = attrVal[0];

			egl.eglGetConfigAttrib(eglDisplay, configs[i], EGL10.EGL_DEPTH_SIZE, attrVal);
			curAttribs.depthSize = attrVal[0];

			egl.eglGetConfigAttrib(eglDisplay, configs[i], EGL10.EGL_STENCIL_SIZE, attrVal);
			curAttribs.stencilSize = attrVal[0];

			// Score weights: missing non-linear depth adds 1<<28, each sample-buffer step 1<<24,
			// colour bits 1<<16, depth bits 1<<8 and stencil bits 1. Against the 5/6/5, 16-depth
			// default, an 8/8/8/8, 24-depth, 8-stencil config without non-linear depth scores
			// 268,435,456 + 1,048,576 + 2,048 + 8 = 269,486,088.
			int nonLinearDepth /*specifies the device uses non-linear Z depth encoding */ = 0;
			// The query returns false on drivers without the attribute, leaving nonLinearDepth at
			// 0 and adding the penalty.
			if( egl.eglGetConfigAttrib(eglDisplay, configs[i], EGL_DEPTH_ENCODING_NV, attrVal) )
			{
				nonLinearDepth = (attrVal[0] == EGL_DEPTH_ENCODING_NONLINEAR_NV) ? 1 : 0;
			}

			// Lower is better; configs without non-linear depth are pushed down
			int diff = (Math.abs(curAttribs.sampleBuffers - iConfigParms.sampleBuffers) << 24) + 
					((Math.abs(curAttribs.redSize - iConfigParms.redSize) 
							+ Math.abs(curAttribs.greenSize  - iConfigParms.greenSize)
							+ Math.abs(curAttribs.blueSize  - iConfigParms.blueSize)
							+ Math.abs(curAttribs.alphaSize  - iConfigParms.alphaSize)) << 16) +
							(Math.abs(curAttribs.depthSize  - iConfigParms.depthSize) << 8) +
							Math.abs(curAttribs.stencilSize - iConfigParms.stencilSize) +
							((1 - nonLinearDepth) << 28);

			message = "New config score: " + diff + " (nonLinearDepth=" + nonLinearDepth + ")";

			for( int k = 0; k < (attrVals.length - 1)>>1; k++ )
			{
				egl.eglGetConfigAttrib(eglDisplay, configs[i], attrVals[k<<1], attrVal);

				if( attrVal[0] >= attrVals[(k<<1)+1] )
					message = "setting " + k + ", matches: " + attrVal[0];
			}					
				
			// Strictly lower only, so on a tie the earlier config from eglChooseConfig is kept.
			if( diff < minScore )
			{
				message="--> New config chosen: " + i + " <--";
				UE3JavaApp$EGLConfigParms chosenAttribs = new UE3JavaApp$EGLConfigParms( this, curAttribs );
				chosenAttribs.validConfig = 1;
				eglConfig = configs[i];
				foundConfig = true;
				minScore = diff;
			}			
		}

		if( !foundConfig )
		{
			return false;
		}

		// Create the context so we have something....
		eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, cfgAttribs);

		message = "eglCreateContext: " + egl.eglGetError();

		// The GL interface comes from the context; no surface exists yet, so nothing is current
		// after this call.
		gl = (GL11) eglContext.getGL();

		return true;
	}

	/**
	 * Binds the context to the window surface for the calling thread, and fails without touching
	 * EGL while either is still null. On a lost context the crash marker is written and the
	 * process is killed at once.
	 */
	public boolean JavaCallback_makeCurrent() {
		boolean returnBool = true;

		if( eglContext == null )
		{
			returnBool = false;
			System.out.println("eglContext is NULL");
		}
		else if( eglSurface == null )
		{
			returnBool = false;
			System.out.println("eglSurface is NULL");
		}
		else if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext))
		{
			returnBool = false;
			int error = egl.eglGetError();
			System.out.println("eglMakeCurrent err: " + error);

			if( error == EGL11.EGL_CONTEXT_LOST )
			{
				System.out.println("EGL11.EGL_CONTEXT_LOST err: " + error);

				writeCrashMarker();
				android.os.Process.killProcess( android.os.Process.myPid() );
			}
		}
		else
		{
			System.out.println("eglMakeCurrent succeeded");
		}

		return returnBool;
	}

	/**
	 * Posts the rebuild and returns false right away; the outcome is not reported through this
	 * return value.
	 */
	public boolean JavaCallback_reinitEGL() 
	{	
		handler.post( new ReinitEglTask( this ) );

		return false;
	}

	/**
	 * Every failure, including a null surface, adds to swapFailCount; only a lost context kills
	 * the process, and other errors just return false.
	 */
	public boolean JavaCallback_swapBuffers() 
	{
		boolean returnBool = false;

		if( eglSurface != null && egl.eglSwapBuffers(eglDisplay, eglSurface) )
		{
			returnBool = true;
		}
		else
		{
			swapFailCount++;

			if( eglSurface == null )
			{
				System.out.println("swapBuffers: eglSurface is NULL");
			}
			else
			{
				int error = egl.eglGetError();
				System.out.println("swapBuffers: eglSwapBuffers err: " + error);				

				if( error == EGL11.EGL_CONTEXT_LOST )
				{
					System.out.println("swapBuffers: EGL11.EGL_CONTEXT_LOST err: " + error);

					writeCrashMarker();
					android.os.Process.killProcess( android.os.Process.myPid() );
				}
			}
		}

		return returnBool;
	}

	/**
	 * Releases surface and context from the calling thread; a failure is printed and returned as
	 * false.
	 */
	public boolean JavaCallback_unMakeCurrent() 
	{
		boolean returnBool = true;

		if (!egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT))
		{
			returnBool = false;

			System.out.println("egl(Un)MakeCurrent err: " + egl.eglGetError());
		}
		else
		{
			System.out.println("eglMakeCurrent null succeeded");
		}

		return returnBool;
	}

	/**
	 * Kills the process outright without finishing the activity, so no further lifecycle callbacks
	 * run.
	 */
	public void JavaCallback_ShutDownApp() {
        android.os.Process.killProcess( android.os.Process.myPid() );        
	}
	
	public void JavaCallback_ShowWebPage( final String urlString )
	{
		handler.post( new ShowWebPageTask( this, urlString) );
	}
	
	/**
	 * Values are kept in memory only; a missing key gives null from JavaCallback_GetAppLocalValue,
	 * and JavaCallback_HasAppLocalValue tells a missing key from a stored null.
	 */
	public void JavaCallback_SetAppLocalValue( String key, String value )
	{
		localValues.put( key, value );
	}
	
	public String JavaCallback_GetAppLocalValue( String key )
	{
		return (String) localValues.get( key );
	}
	
	public boolean JavaCallback_HasAppLocalValue( String key)
	{
		return localValues.containsKey( key );
	}
	
	/**
	 * Returns the names of accounts of type com.google as an Object array; with none it returns an
	 * empty array and posts NoAccountsTask.
	 */
	public Object[] JavaCallback_GetAvailableAccounts()
	{
		final List<String> accountNames;
		accountNames = new ArrayList<String>();
		
		AccountManager arAccMan = (AccountManager) getSystemService(Context.ACCOUNT_SERVICE);
		Account[] accounts = arAccMan.getAccountsByType("com.google");			

		if (accounts.length <= 0)
		{
			//show dialog
			handler.post(new NoAccountsTask(this));
		}
		else
		{
			for (int i = 0; i < accounts.length; i++) 
			{
				accountNames.add(accounts[i].name);
			}
		}			
		
		return accountNames.toArray();
	}
	
	public String JavaCallback_GetCurrentAccessCode()
	{
		return accessCode;
	}
	
	public String JavaCallback_GetJavaDate()
	{
		return javaDate;
	}
	
	/**
	 * Without mounted external storage it posts StorageFullTask and stops. Otherwise it reports
	 * the locale language to native code, computes the screen diagonal and calls
	 * NativeCallback_Initialize, posting NetworkErrorTask when that returns false.
	 */
	public final void checkStorageAndInit()
	{
		if( !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) )
		{
			handler.post( new StorageFullTask(this, this) );
		}
		else						 
		{				    	
			StatFs fs = new StatFs( Environment.getExternalStorageDirectory().getAbsolutePath() );
			fs.restat( Environment.getExternalStorageDirectory().getAbsolutePath());
			
			// Both factors are cast to long before multiplying, so large cards do not overflow an
			// int: 4096-byte blocks times 262,144 free blocks is 1,073,741,824 bytes, or 1024 MB.
			long bytesAvailable = (long) fs.getBlockSize() *(long)fs.getFreeBlocks();
			long megAvailable = bytesAvailable / 1048576;
			
			String message = "Avaliable Space(MBs): " + (int)megAvailable;
			
			String language = getResources().getConfiguration().locale.getLanguage();
			NativeCallback_LanguageSet( language );
			message = "LanguageText: " + language;

	        DisplayMetrics metrics = new DisplayMetrics();              
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);                 
	        
	        // Physical size is pixels over dots per inch: 720 px at 240 dpi is 3 in and 960 px at
	        // 240 dpi is 4 in, giving a 5 in diagonal.
	        float widthInches = 1 / metrics.xdpi * metrics.widthPixels;
	        float heightInches = 1 / metrics.ydpi * metrics.heightPixels;
	        float diagonalInches = (float) Math.sqrt((float)Math.pow(widthInches, 2) + (float)Math.pow(heightInches, 2));
	        
	        message = "Screen Size(Inches) X: " + widthInches + " Y: " + heightInches + " Diag: " + diagonalInches;
	        
	        getPackageManager();
	        
	        message = "FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT " + false;
			
			// Set before the native call, so it stays true even when initialisation fails.
			initialized = true;
			
			if( !NativeCallback_Initialize(initWidth, initHeight, diagonalInches, false ) )
			{					
				handler.post(new NetworkErrorTask(this, this));				
			}						
		}
		
	}	
	
	public void JavaCallback_ShowAds()
	{
		
	}
	
	public void JavaCallback_HideAds()
	{
		
	}
	
	/**
	 * Releases the window surface every time; with fullShutDown it also destroys the context and
	 * terminates the display, otherwise both are kept for a new surface from createEglSurface.
	 */
	public final void cleanupEGL(final boolean fullShutDown )
	{		
		String message = "cleanupEGL - FullShutDown: " + fullShutDown;
		
		if (egl != null && eglDisplay != null)
		{
			if (eglContext != null )
			{
				// The context is first made current with no surface, so the surface is no longer
				// bound to it when it is destroyed.
				egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, eglContext );
			}
			
			if( eglSurface != null )
			{
				egl.eglDestroySurface(eglDisplay, eglSurface);
			}
		}
		
		// Cleared even when egl or eglDisplay is null, so the next createEglSurface starts from no
		// surface.
		eglSurface = null;
		
		if( eglDisplay != null) 
		{	
			// Unbinds surface and context from this thread before any teardown of the context or
			// display.
			egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			
			if( fullShutDown )
			{
				if( eglContext != null)
				{
					egl.eglDestroyContext(eglDisplay, eglContext);	
				}
				
				egl.eglTerminate(eglDisplay);
				eglDisplay = null;
				eglContext = null;
			}
		}		
	}
	
	/**
	 * Records screen size, deletes any crash marker left by a lost context, builds the game view
	 * with its surface callback, shows it, posts the render task and takes a screen-dim wake lock.
	 * It always returns true.
	 */
	public final boolean createGameSurface()
	{		
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        
        float widthInches = 1 / metrics.xdpi * metrics.widthPixels;
        float heightInches = 1 / metrics.ydpi * metrics.heightPixels;
        float diagonalInches = (float) Math.sqrt((float)Math.pow(widthInches, 2) + (float)Math.pow(heightInches, 2));
        
        String message = "Screen Size(Inches) X: " + widthInches + " Y: " + heightInches + " Diag: " + diagonalInches;
        
        getPackageManager();
        
        String crashFile = storageDir + crashFileName;
        
        File file = new File( crashFile );
        
        if( file.exists() )
        {
        	file.delete();
        }
            
		gameSurfaceView = new GameSurfaceView( this, this );
		
		SurfaceHolder surfaceHolder = gameSurfaceView.getHolder();			
		
		// The scale is 1.0 unless a native device check picks tegra3Scale (0.8) or tegra2Scale
		// (0.7).
		float desiredScale = 1.0f;
		
		if( NativeCallback_IsTegra3Device() )
		{			
			desiredScale = tegra3Scale;
		}
		else if( NativeCallback_IsTegra2Device() )
		{
			desiredScale = tegra2Scale;
		}
		
		surfaceScale = desiredScale;
		
		fixSurfaceSize();
		
		message = "JavaCallback_SetFixedSizeScale " + (int)(gameSurfaceView.getWidth() * surfaceScale) + "x" + (int)(gameSurfaceView.getHeight() * surfaceScale);
		
		surfaceHolder.addCallback( new SurfaceCallback(this, this) );
		
		setContentView( gameSurfaceView );						
		
		surfaceTask  = new RenderTask( this );
		
		handler.post(surfaceTask);
		
	    PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
	    wakeLock = mgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "ScreenUp");
	    
	    // Acquired only if not already held; setInterruption releases it on pause and creates a
	    // new one on resume.
	    if( wakeLock != null && !wakeLock.isHeld() )
	    {
	    	wakeLock.acquire();
	    }				
		
		return true;
	}
  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Needs eglDisplay and eglConfig from JavaCallback_initEGL; the new surface becomes the target
	 * of JavaCallback_makeCurrent and JavaCallback_swapBuffers.
	 */
	public final boolean createEglSurface( SurfaceHolder surfaceHolder )
	{		
		eglSurface = egl.eglCreateWindowSurface( eglDisplay, eglConfig, surfaceHolder, null ); 
		
		if( eglSurface == null )
		{			
			return false;
		}
		
		return true;
	}	
	
	/**
	 * Tells native code first, then clears movieActive and queues the teardown.
	 */
	public final void stopMovieAndNotify()
	{		
		NativeCallback_MovieFinished();
		stopMovie();
	}
	
	/**
	 * Looks only at the Wi-Fi network: connecting or connected reports (true, true) to native code
	 * and anything else (false, false), while wifiConnected is true only when fully connected.
	 * With no ConnectivityManager nothing is reported.
	 */
	public final void updateNetworkState()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// Get connectivity information
		if( cm != null ) 
		{
			NetworkInfo ni = null;
			ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
			if ( ni != null && ni.isConnectedOrConnecting()) 
			{
				// Some form of Wifi is present
				networkConnected = true;																	
					
				if ( ni.isConnected()) 
				{
					// We have a connection
					wifiConnected = true;																
				}							
				else
				{
					wifiConnected = false;
				}
				
				NativeCallback_NetworkUpdate(true, true);						
			}
			else
			{
				networkConnected = false;
				wifiConnected = false;
				NativeCallback_NetworkUpdate(false, false);
			}
		}
	}

	/**
	 * Empty override: calls to finish() in this class leave the activity open, and the callers end
	 * the process with System.exit instead.
	 */
	@Override
	public void finish()
	{
	}
	
	final boolean hasGoogleAccount() 
	{
		AccountManager accMgr = (AccountManager) getSystemService(Context.ACCOUNT_SERVICE);
		Account[] acc = accMgr.getAccountsByType("com.google");
		return acc.length > 0;
	}
	
	/**
	 * Does nothing until billing is initialised. Saved purchases live under waitingPurchases plus
	 * waitingProductIDi and waitingPurchaseTimei; with a count of 2 it reads indexes 0 and 1,
	 * posts each valid one to the observer as PURCHASED and removes all keys in one commit.
	 */
	public final void processWaitingPurchases()
	{

		if( iapInitialized )
		{
			int waitingPurchases = prefs.getInt( "waitingPurchases", 0 );

			//Process waiting purchases
			if( waitingPurchases > 0 )
			{					
				SharedPreferences.Editor edit = prefs.edit();

				for( int i = 0; i < waitingPurchases; i++ )
				{
					String productID = prefs.getString( "waitingProductID" + i, "null" );
					long purchaseTime = prefs.getLong( "waitingPurchaseTime" + i, 0 );

					// Entries with the null product marker or a zero time are removed without
					// being posted.
					if( !productID.equals("null") && purchaseTime != 0 )
					{
						purchaseObserver.postPurchaseStateChange( PurchaseState.PURCHASED, productID, purchaseTime );								
					}

					edit.remove( "waitingProductID" + i );
					edit.remove( "waitingPurchaseTime" + i );
				}

				//Kill the flag after
				edit.remove( "waitingPurchases" );
				edit.commit();
			}				
		}		
	}
	
	/**
	 * Runs the second half of startup in order: storage, memory check and surface, expansion
	 * archive, billing registration and support check, the startup video, then the license check
	 * when a device ID exists, and finally tells native code the app is not interrupted unless it
	 * is finishing.
	 */
	public final void continueStartup()
	{
		initStorageAndMemory();

		//Takes the assetManager with expansion file included
		try
		{
			// Opens the main file, then passes the patch name to it; if the constructor throws,
			// expansionZip stays null and videos fall back to loose files and assets.
			expansionZip = new ZipResourceFile( JavaCallback_GetExpansionFilename(true) );
			expansionZip.a( JavaCallback_GetExpansionFilename(false) );
		}catch( Exception e )
		{
			
		}		
		
		//Android-In-App purchasing
		purchaseObserver = new PurchaseObserver( this, handler );
		billingService = new BillingService();
		billingService.setContext( this );

		// Registration is synchronized on ResponseHandler.class, like the register and unregister
		// calls in onStart and onStop.
		synchronized (ResponseHandler.class) 
		{
			ResponseHandler.register( purchaseObserver );
		}

		billingService.checkBillingSupported();
		JavaCallback_StartVideo( "Startup" );
		
        String deviceID = Settings.Secure.getString(this.getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);	
        
        String message = "Licensing_DeviceID " + deviceID;
		
        if( deviceID != null && licenseCheckEnabled )
        {
          	// A full-size text view is laid over the game to show the license-check message.
          	licenseText = new TextView( this );
          	licenseText.setText( this.getString(R.string.CheckLicense) );
			
			licenseText.setTextSize( 15 );
			this.addContentView(licenseText , new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			hornDownloader = new HornDownloaderService();
			
			AESObfuscator deviceLimiter = new AESObfuscator(
	        		hornDownloader.getSALT(), this.getBaseContext().getPackageName(), deviceID );
			    licensePolicy = new com.google.android.vending.licensing.d(
		        this.getBaseContext(),
		        deviceLimiter );
	
		    // Construct the LicenseChecker with a policy.
		    
		    LicenseCheckCallback licenseCheckCallback = new LicenseCheckCallback( this );		    
		    licenseChecker = new LicenseChecker( this.getBaseContext(),
		        licensePolicy, hornDownloader.getPublicKey() );		    
		    
		    licenseChecker.checkAccess( licenseCheckCallback );                                    
        }	
        
        if( !appFinishing )
        {
        	NativeCallback_InterruptionChanged(false);
        }	
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{					
		// The expansion version is set before anything else so setDownloaderVersion can build the
		// file list.
		expansionVersion = getVersionCode();
		setDownloaderVersion( expansionVersion );
	
		super.onCreate(savedInstanceState);

        prefs = getPreferences(MODE_PRIVATE);        
        handler = new Handler(); 
        // Eight simultaneous streams on the music stream; the rest of startup is deferred to
        // StartupTask on the handler.
        soundPool = new SoundPool( 8, AudioManager.STREAM_MUSIC, 0 );
        soundIdCache = new HashMap();
        
        timer = new Timer();
        
		handler.post( new StartupTask( this ) ); 
		
    }
    
	/**
	 * The pause side runs once per interruption: it drops pendingTask, pauses movie and song, lets
	 * native code veto by returning false (which kills the process), saves the locale language and
	 * releases the wake lock. The resume side needs an earlier interruption, window focus and a
	 * non-finishing app.
	 */
	public final void setInterruption( boolean value )
	{
		//Save that we lost focus
		if( value && !interrupted )
		{					
			String message = "SetInterruption: " + value;
			
			handler.removeCallbacks( pendingTask );			
			
			interrupted = true;
			
			try
			{
				if( moviePlayer != null )
				{
					moviePlayer.pause();	
				}
			} catch( Exception e )
			{			
				message = "Failed Pause Movie " + e.getMessage();				
				
				//No pausing! Force the movie to end!!!
				stopMovie();
				NativeCallback_MovieFinished();
			}
			
			try
			{
				if( songPlayer != null )
				{
					songPlayer.pause();	
				}
			} catch( Exception e )
			{			
				message = "Failed HaltMusic " + e.getMessage();
			}
						
			if( !NativeCallback_InterruptionChanged( true ) )
			{
				android.os.Process.killProcess( android.os.Process.myPid() );
			}
			
	        //Save the current language	        
            SharedPreferences.Editor edit = prefs.edit();
            // startup and onRestart compare this saved language with the locale and exit when it
            // changed; onDestroy resets it to null.
            String language = getResources().getConfiguration().locale.getLanguage();
            edit.putString("language", language);
            edit.commit();				
			
			if( wakeLock != null )
			{
				wakeLock.release();
				wakeLock = null;
			}
			
		}
		
		if( !value && interrupted  && hasWindowFocus && !appFinishing )
		{
			String message = "SetInterruption: " + value;				
			
			interrupted = false;				
			
			// Any old lock is released and a new one created, so exactly one is held after a
			// resume.
			if( wakeLock != null )
			{
				wakeLock.release();
				wakeLock = null;
			}
			
		    PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = mgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "ScreenUp");
			
			if( wakeLock != null && !wakeLock.isHeld() )
		    {
		    	wakeLock.acquire();
		    }					
					
			try
			{
				if( moviePlayer != null )
				{
					moviePlayer.start();	
				}
			} catch( Exception e )
			{			
				message = "Failed Restore Movie " + e.getMessage();		
				
				//No pausing! Force the movie to end!!!
				stopMovie();
				NativeCallback_MovieFinished();
			}						
			
			try
			{
				// A song the game paused itself, marked by songPaused, stays paused.
				if( songPlayer != null && !songPaused )
				{
					songPlayer.start();
				}
			} catch( Exception e )
			{			
				message = "Failed RestoreMusic " + e.getMessage();
			}				
				
			// Its four keys are rewritten on every resume.
			if( localValues == null )
			{
				localValues = new HashMap();
			}			
							
			// Native code reads these through JavaCallback_GetAppLocalValue; LOCAL_IP is an empty
			// string when no address is found.
			localValues.put("STORAGE_ROOT", storageRoot);
			localValues.put("BASE_DIR", baseDirName);
			localValues.put("EXTERNAL_ROOT", externalRoot);
			
			String ip = getLocalIpAddress();
			message = "Local Ip: " + ip;

			if( ip == null )
			{
				localValues.put("LOCAL_IP", "");
			}
			else
			{
				localValues.put("LOCAL_IP", ip );
			}

			NativeCallback_InterruptionChanged( false );			
		}		
	}
	
	/**
	 * Called when this activity becomes visible.
	 */
	@Override
	protected void onStart() {		
		super.onStart(); 
		
		// Registers the billing observer again after onStop unregistered it; the process exits at
		// once on devices that fail the native device check.
		synchronized (ResponseHandler.class) 
		{
			ResponseHandler.register( purchaseObserver );
		}	
		
		if( !isTegraDevice() )
		{
			System.exit(0);
		}				
	}
	
    @Override
    protected void onStop() 
    {
        // Calls downloaderStub.b only when a download screen was set up, then unregisters the
        // billing observer before the activity stops.
        if (downloaderStub != null) 
        {
            downloaderStub.b(this);
        }
        
        synchronized (ResponseHandler.class) 
        {
            ResponseHandler.unregister();
        }
        
        super.onStop();
    }
	
	@Override
	protected void onResume()
	{
		// Reconnects the downloader stub, reports whether navigation keys are visible, refreshes
		// network state and tries to resume; the resume only takes effect if the window already
		// has focus.
		if( downloaderStub != null )
		{
			downloaderStub.a(this);
		}
		
		super.onResume();
		
		resumed = true;
		
    	NativeCallback_KeyPadChange( getResources().getConfiguration().navigationHidden != Configuration.NAVIGATIONHIDDEN_YES );
		
		updateNetworkState();
		setInterruption( false );		
	
		if( !isTegraDevice() )
		{
			System.exit(0);
		}			
	}
	
	@Override
	protected void onPause()
	{		
		super.onPause();
		
		// Marks the activity as not resumed and starts an interruption, pausing media and the
		// engine.
		resumed = false;
		setInterruption( true );
	}
	
	@Override
	protected void onUserLeaveHint() 
	{		
		super.onUserLeaveHint();
		// Can run before onPause, which then finds interrupted already set and does nothing more.
		setInterruption( true );		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{					
		System.out.println("onWindowFocusChanged " + hasFocus);
		// Stored before setInterruption(false) because that call checks hasWindowFocus; losing
		// focus alone does not start an interruption.
		hasWindowFocus = hasFocus;
		
		if( hasFocus )
		{
			setInterruption( false );
		}
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();	
		
		//Process waiting purchases
		processWaitingPurchases();
		
        prefs = getPreferences(MODE_PRIVATE);
		String language = prefs.getString("language", "null" );
		
		if( !isTegraDevice() )
		{
			System.exit(0);
		}
		else
		{
		
			//If the language no longer matches what has been reset
			if( !language.equals("null") && !language.equals( getResources().getConfiguration().locale.getLanguage() ) )
			{
	            SharedPreferences.Editor edit = prefs.edit();
	            //Clear the lock
	            edit.putString("language", "null");
	            edit.commit();
	    		finish();
	            System.exit(0);
			}
		}
	}
	
	@Override
	public void onDestroy()
	{
		// Clears the saved language so the next start does not exit, shuts down billing, licensing
		// and native code, tears down EGL fully and then kills the process.
		destroyed = true;
		
		System.out.println("onDestroy");
			
		//Release saved language
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("language", "null" );
        edit.commit();
        
        super.onDestroy();                
        
        if (billingService != null)
        {
        	billingService.unbind();
		}
		
		//google licencing code		
        if (licenseChecker != null)
        {
        	licenseChecker.onDestroy();
		}	        
	        
		NativeCallback_Cleanup();
		
		handler.removeCallbacks( pendingTask );						
		
		cleanupEGL(true);
						
		android.os.Process.killProcess( android.os.Process.myPid() );		
	}    
	
	@Override
	public boolean onTouchEvent( MotionEvent event )
	{		
		// Touches reach native code only when the keyboard is hidden and the base activity did not
		// handle the event; while the keyboard shows every touch is reported as consumed.
		boolean returnValue = true;
		
		boolean result = super.onTouchEvent( event );				

		if( !keyboardShown )
		{
			if( !result )
			{
				int action = event.getAction();
				int maskedAction = action & MotionEvent.ACTION_MASK;
				int pointerIndex;	
				int eventType;
				
				if( maskedAction == MotionEvent.ACTION_MOVE )
				{
					// Move events carry every pointer, so each one is sent with its own ID.
					int size = event.getPointerCount();					

					for( int i = 0; i < size; i++ )
					{
						eventType = MotionEvent.ACTION_MOVE;
						pointerIndex = event.getPointerId( i );
						// Coordinates are scaled by surfaceScale to match the render buffer: x 640
						// at 0.8 becomes 512.
						result |= NativeCallback_InputEvent( 
								eventType, (int) (event.getX(i) * surfaceScale), (int) (event.getY(i) * surfaceScale), 
								pointerIndex, event.getEventTime() );						
					}	
				}
				else
				{
					// The upper byte of the action holds the index of the pointer that changed; it
					// is turned into a stable pointer ID for native code.
					int actionIndex = action >> 8;
					pointerIndex = event.getPointerId( actionIndex );

					// Secondary pointer down and up are reported as plain down and up, so native
					// code sees one event type per finger.
					switch( maskedAction )
					{				
						case MotionEvent.ACTION_POINTER_DOWN:
							//0 = down
							eventType = MotionEvent.ACTION_DOWN;
							break;
						case MotionEvent.ACTION_POINTER_UP:
							//1 = up
							eventType = MotionEvent.ACTION_UP;
							break;
						default:
							eventType = maskedAction;
					}					

					result |= NativeCallback_InputEvent( 
							eventType, (int) (event.getX(actionIndex) * surfaceScale), (int) (event.getY(actionIndex) * surfaceScale), 
							pointerIndex, event.getEventTime() );
				}
			}

			returnValue = result;
		}
		
		return returnValue;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{		
		String message = "onKeyDown " + keyCode + event;
		
		// Only the first press of Menu, Search or Back goes to native code, whose result is
		// returned; repeats and other keys go to the base class.
		if( event.getRepeatCount() == 0 && (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) )
		{
			return NativeCallback_KeyEvent( event.getAction(), keyCode, 0, event );
		}		
			
		return super.onKeyDown(keyCode, event);		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		String message = "onKeyUp " + keyCode + event;
		
		// Menu and Search releases are consumed without reaching native code. Back or Enter with
		// the keyboard open submits the trimmed text and hides it; Back during a movie ends it;
		// otherwise Back goes to native code and other keys to the base class.
		if( keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_SEARCH )
		{
			if( keyboardShown && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BACK) )
			{
				if( inputField != null )
				{
					CharSequence text = inputField.getText();
					String strText = text.toString().trim();
					
					//Inform native code
					NativeCallback_KeyboardFinished( strText );
				}
								
				JavaCallback_HideKeyBoard( false );
			}
			else if( movieActive && keyCode == KeyEvent.KEYCODE_BACK )
			{
				stopMovieAndNotify();
			}
			else if( !keyboardShown && keyCode == KeyEvent.KEYCODE_BACK )
			{
				return NativeCallback_KeyEvent(event.getAction(), keyCode, 0, event );
			}
			else
			{
				return super.onKeyUp(keyCode, event);
			}
		}		
		
		return true;
	}

	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		String message = "onConfigurationChanged: " + newConfig;
		message = "onConfigurationChanged(navigationHidden): "
				+ (newConfig.navigationHidden == Configuration.NAVIGATIONHIDDEN_YES ? "Hidden" : "Visible");
		
		// Reports true to native code when the navigation keys are not hidden.
		NativeCallback_KeyPadChange( newConfig.navigationHidden != Configuration.NAVIGATIONHIDDEN_YES );
		
		super.onConfigurationChanged(newConfig);					
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) 
	{
		// A finished movie notifies native code before stopping; a finished song is released and
		// cleared so the song setters ignore it.
		if (mp == moviePlayer)
		{
			NativeCallback_MovieFinished();
			
			stopMovie();
		}
		else if( mp == songPlayer )
		{
			songPlayer.release();
			songPlayer = null;						
		}
	}
}
