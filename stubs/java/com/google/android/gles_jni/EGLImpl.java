package com.google.android.gles_jni;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL11;

/**
 * Stand-in for the device's EGL (see README): a display with a few configs, one of them with
 * non-linear depth (EGL_NV_depth_nonlinear), contexts whose GL draws nothing, and window surfaces
 * that remember their config. As on a device, eglGetError returns the last error and resets it.
 * Setting loseContext makes the next swap fail with EGL_CONTEXT_LOST.
 */
public class EGLImpl implements EGL10
{
	public static volatile boolean loseContext = false;

	private static final int EGL_DEPTH_ENCODING_NV = 0x30E2;

	/** The attributes of each config, and each config's values in that order. */
	private static final int[] ATTRIBUTES = { EGL_CONFIG_ID, EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE,
			EGL_DEPTH_SIZE, EGL_STENCIL_SIZE, EGL_SAMPLE_BUFFERS, EGL_DEPTH_ENCODING_NV };
	private static final int[][] CONFIGS = {
		{ 1, 5, 6, 5, 0, 16, 0, 0, EGL_NONE },
		{ 2, 8, 8, 8, 0, 16, 0, 0, 0x30E3 },
		{ 3, 8, 8, 8, 8, 24, 8, 1, EGL_NONE }
	};

	private final EGLDisplay display = new EGLDisplay() {};
	private int error = EGL_SUCCESS;
	private EGLContext currentContext = EGL_NO_CONTEXT;
	private EGLSurface currentSurface = EGL_NO_SURFACE;

	private static class Config extends EGLConfig
	{
		final int[] values;

		Config( int[] values )
		{
			this.values = values;
		}
	}

	private static class Surface extends EGLSurface
	{
		final Config config;

		Surface( Config config )
		{
			this.config = config;
		}
	}

	private static class Context extends EGLContext
	{
		final Config config;
		final GL11 gl = (GL11) Proxy.newProxyInstance( GL11.class.getClassLoader(), new Class<?>[] { GL11.class }, new InvocationHandler()
		{
			public Object invoke( Object proxy, Method method, Object[] args )
			{
				Class<?> type = method.getReturnType();
				return type.isPrimitive() && type != void.class ? Array.get( Array.newInstance( type, 1 ), 0 ) : null;
			}
		} );

		Context( Config config )
		{
			this.config = config;
		}

		public GL getGL()
		{
			return gl;
		}
	}

	private boolean fail( int code )
	{
		error = code;
		return false;
	}

	private static int attribute( int[] values, int attribute )
	{
		for( int i = 0; i < ATTRIBUTES.length; i++ )
		{
			if( ATTRIBUTES[i] == attribute )
			{
				return values[i];
			}
		}

		return -1;
	}

	public boolean eglChooseConfig( EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig )
	{
		int count = 0;

		// Known attributes are minimums; others are not checked.
		for( int[] values : CONFIGS )
		{
			boolean matches = true;

			for( int i = 0; attribList[i] != EGL_NONE; i += 2 )
			{
				int value = attribute( values, attribList[i] );
				matches &= value < 0 || value >= attribList[i + 1];
			}

			if( matches && count < configSize )
			{
				configs[count++] = new Config( values );
			}
		}

		numConfig[0] = count;
		error = EGL_SUCCESS;
		return true;
	}

	public boolean eglGetConfigAttrib( EGLDisplay display, EGLConfig config, int attribute, int[] value )
	{
		int found = attribute( ((Config) config).values, attribute );

		if( found < 0 )
		{
			return fail( EGL_BAD_ATTRIBUTE );
		}

		value[0] = found;
		return true;
	}

	public EGLContext eglCreateContext( EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList )
	{
		error = EGL_SUCCESS;
		return new Context( (Config) config );
	}

	public EGLSurface eglCreateWindowSurface( EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList )
	{
		if( nativeWindow == null )
		{
			fail( EGL_BAD_NATIVE_WINDOW );
			return EGL_NO_SURFACE;
		}

		error = EGL_SUCCESS;
		return new Surface( (Config) config );
	}

	public boolean eglQueryContext( EGLDisplay display, EGLContext context, int attribute, int[] value )
	{
		return eglGetConfigAttrib( display, ((Context) context).config, attribute, value );
	}

	public boolean eglQuerySurface( EGLDisplay display, EGLSurface surface, int attribute, int[] value )
	{
		return eglGetConfigAttrib( display, ((Surface) surface).config, attribute, value );
	}

	public boolean eglMakeCurrent( EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context )
	{
		currentSurface = draw;
		currentContext = context;
		error = EGL_SUCCESS;
		return true;
	}

	public boolean eglSwapBuffers( EGLDisplay display, EGLSurface surface )
	{
		if( loseContext )
		{
			loseContext = false;
			return fail( EGL11.EGL_CONTEXT_LOST );
		}

		error = EGL_SUCCESS;
		return true;
	}

	public int eglGetError()
	{
		int last = error;
		error = EGL_SUCCESS;
		return last;
	}

	public EGLDisplay eglGetDisplay( Object nativeDisplay )
	{
		return display;
	}

	public boolean eglInitialize( EGLDisplay display, int[] majorMinor )
	{
		majorMinor[0] = 1;
		majorMinor[1] = 4;
		error = EGL_SUCCESS;
		return true;
	}

	public String eglQueryString( EGLDisplay display, int name )
	{
		return name == EGL_EXTENSIONS ? "EGL_NV_depth_nonlinear" : "1.4";
	}

	public EGLContext eglGetCurrentContext()
	{
		return currentContext;
	}

	public EGLSurface eglGetCurrentSurface( int readDraw )
	{
		return currentSurface;
	}

	public EGLDisplay eglGetCurrentDisplay()
	{
		return display;
	}

	public boolean eglDestroyContext( EGLDisplay display, EGLContext context )
	{
		return true;
	}

	public boolean eglDestroySurface( EGLDisplay display, EGLSurface surface )
	{
		return true;
	}

	public boolean eglTerminate( EGLDisplay display )
	{
		return true;
	}

	public boolean eglGetConfigs( EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig )
	{
		return eglChooseConfig( display, new int[] { EGL_NONE }, configs, configSize, numConfig );
	}

	public EGLSurface eglCreatePbufferSurface( EGLDisplay display, EGLConfig config, int[] attribList )
	{
		return new Surface( (Config) config );
	}

	public EGLSurface eglCreatePixmapSurface( EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attribList )
	{
		return new Surface( (Config) config );
	}

	public boolean eglCopyBuffers( EGLDisplay display, EGLSurface surface, Object nativePixmap )
	{
		return true;
	}

	public boolean eglReleaseThread()
	{
		return true;
	}

	public boolean eglWaitGL()
	{
		return true;
	}

	public boolean eglWaitNative( int engine, Object bindTarget )
	{
		return true;
	}
}
