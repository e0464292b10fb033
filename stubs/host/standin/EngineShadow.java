/*
 * Each NativeCallback_ method logs a line of the form Name(arg, arg) to a static log that every
 * test shares until reset clears it. Lines leave out the event time, unicode value and KeyEvent,
 * and shorten the purchase names. The two Tegra queries log nothing and return fixed values.
 * Initialize returns whatever initializeAnswer holds.
 */
package standin;

import com.Evrenia.Horn.Paid.UE3JavaApp;
import com.Evrenia.Horn.Paid.UE3JavaApp$EGLConfigParms;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the native engine, libUnrealEngine3 (see README). Each NativeCallback_ call is
 * printed and kept in log; the engine accepts what it is told, runs on a Tegra 3 device, and at
 * InitEGLCallback sets up EGL through JavaCallback_initEGL with the default config request.
 */
@Implements( UE3JavaApp.class )
public class EngineShadow extends ShadowActivity
{
	public static final List<String> log = new ArrayList<String>();
	/** What Initialize answers; a test may set false. */
	public static boolean initializeAnswer = true;

	@RealObject
	private UE3JavaApp app;

	/** Forgets the calls and answers Initialize with true again; the device setup calls it. */
	public static void reset()
	{
		log.clear();
		initializeAnswer = true;
	}

	private static void log( String call, Object... args )
	{
		StringBuilder line = new StringBuilder( call ).append( '(' );

		for( int i = 0; i < args.length; i++ )
		{
			line.append( i > 0 ? ", " : "" ).append( args[i] );
		}

		System.out.println( "engine: " + line.append( ')' ) );
		log.add( line.toString() );
	}

	@Implementation
	protected boolean NativeCallback_SystemStats( long availableMem, int processors )
	{
		log( "SystemStats", availableMem, processors );
		return true;
	}

	@Implementation
	protected boolean NativeCallback_Initialize( int width, int height, float diagonal, boolean lowMem )
	{
		log( "Initialize", width, height, diagonal, lowMem );
		return initializeAnswer;
	}

	@Implementation
	protected boolean NativeCallback_InterruptionChanged( boolean value )
	{
		log( "InterruptionChanged", value );
		return true;
	}

	@Implementation
	protected void NativeCallback_Cleanup()
	{
		log( "Cleanup" );
	}

	@Implementation
	protected boolean NativeCallback_InitEGLCallback()
	{
		log( "InitEGLCallback" );
		return app.JavaCallback_initEGL( new UE3JavaApp$EGLConfigParms( app ) );
	}

	@Implementation
	protected boolean NativeCallback_IsTegra3Device()
	{
		return true;
	}

	@Implementation
	protected boolean NativeCallback_IsTegra2Device()
	{
		return false;
	}

	@Implementation
	protected boolean NativeCallback_InputEvent( int action, int x, int y, int index, long eventTime )
	{
		log( "InputEvent", action, x, y, index );
		return true;
	}

	@Implementation
	protected boolean NativeCallback_KeyEvent( int action, int keyCode, int unicode, KeyEvent event )
	{
		log( "KeyEvent", action, keyCode );
		return true;
	}

	@Implementation
	protected void NativeCallback_KeyPadChange( boolean hidden )
	{
		log( "KeyPadChange", hidden );
	}

	@Implementation
	protected void NativeCallback_KeyboardFinished( String text )
	{
		log( "KeyboardFinished", text );
	}

	@Implementation
	protected void NativeCallback_LanguageSet( String language )
	{
		log( "LanguageSet", language );
	}

	@Implementation
	protected void NativeCallback_NetworkUpdate( boolean connected, boolean wifi )
	{
		log( "NetworkUpdate", connected, wifi );
	}

	@Implementation
	protected void NativeCallback_MovieFinished()
	{
		log( "MovieFinished" );
	}

	@Implementation
	protected void NativeCallback_AndroidIAPPurchaseSucceeded( String productID )
	{
		log( "PurchaseSucceeded", productID );
	}

	@Implementation
	protected void NativeCallback_AndroidIAPPurchaseFailed( String productID, String code )
	{
		log( "PurchaseFailed", productID, code );
	}

	@Implementation
	protected void NativeCallback_AndroidIAPPurchaseRestored( String productID )
	{
		log( "PurchaseRestored", productID );
	}

	@Implementation
	protected void NativeCallback_AndroidIAPPurchaseCanceled( String productID )
	{
		log( "PurchaseCanceled", productID );
	}
}
