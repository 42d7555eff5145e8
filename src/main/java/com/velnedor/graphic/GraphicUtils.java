/*
 * Loads an image file into a Bitmap, and encodes a Bitmap as JPEG or PNG into bytes or into a
 * file. As in FileUtils, every call overwrites one shared static message ID, so it must be read
 * straight after the call.
 */
package com.velnedor.graphic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velnedor.utils.CommonLogger;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Each call leaves its outcome in a static message ID, read with getStaticMessageID(). Format 1
 * is JPEG, any other PNG.
 */
public class GraphicUtils
{
	public static final int FORMAT_JPEG = 1;
	/**
	 * Passed to every compress call; Bitmap.compress ignores it for lossless PNG.
	 */
	public static final int JPEG_QUALITY = 90;
	
	public static final int BITMAP_LOADED = 54001;
	public static final int BITMAP_CONVERTED = 54002;
	public static final int BITMAP_SAVED = 54003;
	public static final int BITMAP_ERROR = 54004;
	
	private static int messageID = 0;
	
	public static int getStaticMessageID()
	{
		return messageID;
	}
	
	public static Bitmap loadFileToBitmap(String filePath)
	{
		// decodeFile returns null rather than throwing for a missing or undecodable file, which
		// becomes BITMAP_ERROR.
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		messageID = (bitmap != null) ? BITMAP_LOADED : BITMAP_ERROR;
		return bitmap;
	}
	
	public static byte[] convertBitmapIntoByteArray(Bitmap bitmap, ByteArrayOutputStream outputStream, int format)
	{
		// The encoded image is appended to the caller's stream and the stream's whole content is
		// returned, so bytes already in the stream come back as well.
		if (bitmap.compress(compressFormat(format), JPEG_QUALITY, outputStream))
		{
			messageID = BITMAP_CONVERTED;
			return outputStream.toByteArray();
		}
		
		messageID = BITMAP_ERROR;
		return null;
	}
	
	public static void saveBitmapToFile(Bitmap bitmap, String filePath, int format)
	{
		FileOutputStream outputStream = null;
		
		try
		{
			outputStream = new FileOutputStream(filePath);
			// The file is opened before compress runs, so a failed compress still leaves the file
			// behind with BITMAP_ERROR.
			messageID = bitmap.compress(compressFormat(format), JPEG_QUALITY, outputStream) ? 
						BITMAP_SAVED : BITMAP_ERROR;
		}
		catch (IOException e)
		{
			messageID = BITMAP_ERROR;
			CommonLogger.log("GraphicUtils", "Save bitmap fail = " + e.getMessage());
		}
		finally
		{
			try
			{
				if (outputStream != null)
					outputStream.close();
			}
			catch (IOException e)
			{
				// A failed close turns an earlier BITMAP_SAVED into BITMAP_ERROR.
				messageID = BITMAP_ERROR;
			}
		}
	}
	
	private static Bitmap.CompressFormat compressFormat(int format)
	{
		// Any value other than FORMAT_JPEG, for example 0 or 2, selects PNG.
		return (format == FORMAT_JPEG) ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
	}
}
