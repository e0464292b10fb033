/*
 * Holds the EGL framebuffer request or result that the activity's EGL setup compares
 * configurations against: sample buffers, colour channel sizes, depth and stencil bits, plus a
 * validConfig flag. Both constructors start from 5/6/5 colour, 16-bit depth and no alpha, stencil
 * or multisampling; the second then copies every value from another instance.
 */
package com.Evrenia.Horn.Paid;

public class UE3JavaApp$EGLConfigParms {

	private UE3JavaApp activity;
	public int validConfig;	
	public int sampleBuffers;
	public int redSize;
	public int greenSize;
	public int blueSize;
	public int alphaSize;
	public int stencilSize;
	public int depthSize;
	
	public UE3JavaApp$EGLConfigParms( UE3JavaApp callingActivity ) {
		activity = callingActivity;
		validConfig = 0;
		sampleBuffers = 0;
		redSize = 5;
		greenSize = 6;
		blueSize = 5;
		alphaSize = 0;
		stencilSize = 0;
		depthSize = 16;
	}
	
	public UE3JavaApp$EGLConfigParms( UE3JavaApp callingActivity, UE3JavaApp$EGLConfigParms otherConfig ) {
		activity = callingActivity;
		validConfig = 0;
		sampleBuffers = 0;
		redSize = 5;
		greenSize = 6;
		blueSize = 5;
		alphaSize = 0;
		stencilSize = 0;
		depthSize = 16;
		
		// The defaults above are all overwritten here, so a copy matches otherConfig field for
		// field, validConfig included.
		validConfig = otherConfig.validConfig;
		sampleBuffers = otherConfig.sampleBuffers;
		redSize = otherConfig.redSize;
		greenSize = otherConfig.greenSize;
		blueSize = otherConfig.blueSize;
		alphaSize = otherConfig.alphaSize;
		depthSize = otherConfig.depthSize;
		stencilSize = otherConfig.stencilSize;
	}
}
