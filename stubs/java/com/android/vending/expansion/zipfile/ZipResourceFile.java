package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 * Stand-in for the expansion zip library (see README): reads the central directory of each zip
 * and hands out stored entries as descriptors over their bytes inside the zip file. Entries of a
 * zip added later replace those of the same path.
 */
public class ZipResourceFile
{
	private final HashMap<String, AssetFileDescriptor> entries = new HashMap<String, AssetFileDescriptor>();

	public ZipResourceFile( String zipPath ) throws IOException
	{
		a( zipPath );
	}

	/** Adds the entries of another zip, such as a patch file. */
	public void a( String zipPath ) throws IOException
	{
		if( zipPath == null || zipPath.length() == 0 )
		{
			throw new IOException( "No zip file" );
		}

		File file = new File( zipPath );
		RandomAccessFile zip = new RandomAccessFile( file, "r" );
		// One descriptor per zip, kept open for its entries.
		ParcelFileDescriptor fd = ParcelFileDescriptor.open( file, ParcelFileDescriptor.MODE_READ_ONLY );

		try
		{
			long end = zip.length() - 22;

			while( end >= 0 && readInt( zip, end, 4 ) != 0x06054b50 )
			{
				end--;
			}

			if( end < 0 )
			{
				throw new IOException( "Not a zip file: " + zipPath );
			}

			int count = readInt( zip, end + 10, 2 );
			long entry = readInt( zip, end + 16, 4 );

			for( int i = 0; i < count; i++ )
			{
				int method = readInt( zip, entry + 10, 2 );
				long size = readInt( zip, entry + 20, 4 );
				int nameLength = readInt( zip, entry + 28, 2 );
				int skip = readInt( zip, entry + 30, 2 ) + readInt( zip, entry + 32, 2 );
				long header = readInt( zip, entry + 42, 4 );
				byte[] name = new byte[nameLength];
				zip.seek( entry + 46 );
				zip.readFully( name );

				// Only stored entries can be read in place.
				if( method == 0 )
				{
					// Compressed entries are never added, so b throws for them; the library keeps
					// such entries.
					long data = header + 30 + readInt( zip, header + 26, 2 ) + readInt( zip, header + 28, 2 );
					entries.put( new String( name, "UTF-8" ), new AssetFileDescriptor( fd, data, size ) );
				}

				entry += 46 + nameLength + skip;
			}
		}
		finally
		{
			zip.close();
		}
	}

	/** The stored entry at path. */
	public AssetFileDescriptor b( String path ) throws IOException
	{
		AssetFileDescriptor afd = entries.get( path );

		if( afd == null )
		{
			throw new IOException( "No entry " + path );
		}

		return afd;
	}

	private static int readInt( RandomAccessFile zip, long position, int bytes ) throws IOException
	{
		int value = 0;
		zip.seek( position );

		for( int i = 0; i < bytes; i++ )
		{
			value |= zip.read() << (8 * i);
		}

		return value;
	}
}
