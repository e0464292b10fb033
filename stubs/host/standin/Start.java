package standin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Evrenia.Horn.Paid.UE3JavaApp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (see README): plays the host's part and launches the game in Robolectric as a
 * player's phone would, then prints the engine's log and what is on screen. Run it with
 * mvn -B -q test -Dtest=Start. Tests share its device setup.
 */
@RunWith( RobolectricTestRunner.class )
public class Start
{
	@Test
	public void start() throws Exception
	{
		device( true, true, true );
		UE3JavaApp app = launch().get();
		showSurface( app, 1280, 800 );
		ShadowLooper.idleMainLooper( 3, TimeUnit.SECONDS );

		System.out.println( "Engine log:" );

		for( String call : EngineShadow.log )
		{
			System.out.println( "  " + call );
		}

		System.out.println( "On screen:" );
		print( app.getWindow().getDecorView(), "  " );
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

		if( dialog != null && dialog.isShowing() )
		{
			System.out.println( "  dialog: " + shadowOf( dialog ).getTitle() + ": " + shadowOf( dialog ).getMessage() );
		}
	}

	/**
	 * The player's phone: external storage mounted and media info for any source; as asked, the
	 * main expansion file (a stored zip holding the startup movie), a Google account and an ANDROID_ID.
	 */
	public static void device( boolean expansionFile, boolean googleAccount, boolean androidId ) throws Exception
	{
		Application application = RuntimeEnvironment.getApplication();
		EngineShadow.reset();
		ShadowEnvironment.setExternalStorageState( Environment.MEDIA_MOUNTED );
		ShadowMediaPlayer.setMediaInfoProvider( source -> new ShadowMediaPlayer.MediaInfo( 5000, 0 ) );

		if( expansionFile )
		{
			String packageName = application.getPackageName();
			int version = application.getPackageManager().getPackageInfo( packageName, 0 ).versionCode;
			File obb = new File( Environment.getExternalStorageDirectory(), "Android/obb/" + packageName + "/main." + version + "." + packageName + ".obb" );
			obb.getParentFile().mkdirs();
			byte[] movie = "stand-in movie".getBytes( "UTF-8" );
			CRC32 crc = new CRC32();
			crc.update( movie );
			ZipEntry entry = new ZipEntry( "HornGame/Movies/Startup.m4v" );
			entry.setMethod( ZipEntry.STORED );
			entry.setSize( movie.length );
			entry.setCrc( crc.getValue() );

			try( ZipOutputStream zip = new ZipOutputStream( new FileOutputStream( obb ) ) )
			{
				zip.putNextEntry( entry );
				zip.write( movie );
				zip.closeEntry();
			}
		}

		if( googleAccount )
		{
			shadowOf( AccountManager.get( application ) ).addAccount( new Account( "player@example.com", "com.google" ) );
		}

		if( androidId )
		{
			Settings.Secure.putString( application.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c3d9b7f2468" );
		}
	}

	/** Launches the game as the launcher does, and runs what its start posted. */
	public static ActivityController<UE3JavaApp> launch()
	{
		ActivityController<UE3JavaApp> controller = Robolectric.buildActivity( UE3JavaApp.class ).setup();
		ShadowLooper.idleMainLooper();
		return controller;
	}

	/** The game surface is created and takes the given size, as the window system does. */
	public static void showSurface( UE3JavaApp app, int width, int height )
	{
		ViewGroup content = app.findViewById( android.R.id.content );
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf( (SurfaceView) content.getChildAt( 0 ) ).getFakeSurfaceHolder();

		for( SurfaceHolder.Callback callback : holder.getCallbacks() )
		{
			callback.surfaceCreated( holder );
			callback.surfaceChanged( holder, PixelFormat.RGB_565, width, height );
		}

		ShadowLooper.idleMainLooper();
	}

	private static void print( View view, String indent )
	{
		if( view.getVisibility() != View.VISIBLE )
		{
			return;
		}

		System.out.println( indent + view.getClass().getSimpleName() + (view instanceof TextView ? ": " + ((TextView) view).getText() : "") );

		if( view instanceof ViewGroup )
		{
			for( int i = 0; i < ((ViewGroup) view).getChildCount(); i++ )
			{
				print( ((ViewGroup) view).getChildAt( i ), indent + "  " );
			}
		}
	}
}
