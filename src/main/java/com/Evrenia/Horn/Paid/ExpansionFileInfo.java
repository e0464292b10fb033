package com.Evrenia.Horn.Paid;

/** An expansion file that must be on the device before the game starts: the main file of the given version. */
public class ExpansionFileInfo
{
	/**
	 * Always true, so only a main expansion file is ever described.
	 */
	public final boolean isMain = true;
	public final int fileVersion;

	public ExpansionFileInfo( int version )
	{
		fileVersion = version;
	}
}
