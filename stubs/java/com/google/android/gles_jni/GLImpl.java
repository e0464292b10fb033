package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

/** Stand-in for the device's GL binding (see README): EGL10's constants construct one; it draws nothing. */
public class GLImpl implements GL
{
}
