/*
 * Static helpers that create a folder, delete a file or read a whole file into bytes. None of them
 * throws. Each one overwrites the same static message ID, so a caller must read
 * getStaticMessageID() right after its call, before any other FileUtils call, including one from
 * another thread.
 */
package com.velnedor.file;

import com.velnedor.utils.CommonLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Each call leaves its outcome in a static message ID, read with getStaticMessageID().
 */
public class FileUtils
{
	public static final int FILE_DELETED = 51009;
	public static final int FOLDER_CREATED = 51010;
	public static final int FILE_READ = 51011;
	public static final int FILE_ACCESS_ERROR = 51012;
	
	private static int messageID = 0;
	
	public static int getStaticMessageID()
	{
		return messageID;
	}
	
	/**
	 * A folder that already exists counts as created.
	 */
	public static void createFolder(String folderPath)
	{
		File folder = new File(folderPath);
		
		// isDirectory is tried first, so an existing folder succeeds without mkdirs, which returns
		// false for it. mkdirs also creates missing parent folders.
		if (folder.isDirectory() || folder.mkdirs())
		{
			messageID = FOLDER_CREATED;
		}
		else
		{
			messageID = FILE_ACCESS_ERROR;
			CommonLogger.log("FileUtils", "Create folder fail = " + folderPath);
		}
	}
	
	public static void deleteFile(String filePath)
	{
		messageID = (new File(filePath).delete()) ? FILE_DELETED : FILE_ACCESS_ERROR;
	}
	
	public static byte[] getByteArrayFromFile(String filePath)
	{
		File file = new File(filePath);
		// The buffer is sized from the length at this moment. A missing file has length 0, and
		// opening the stream then fails, giving null and FILE_ACCESS_ERROR.
		byte[] byteArray = new byte[(int) file.length()];
		FileInputStream inputStream = null;
		
		try
		{
			inputStream = new FileInputStream(file);
			int offset = 0;
			int count;
			
			// read may return fewer bytes than asked, so the loop repeats until the buffer is full
			// or the stream ends. For example, a 10-byte file may arrive as 6 bytes and then 4.
			while (offset < byteArray.length && 
				   (count = inputStream.read(byteArray, offset, byteArray.length - offset)) != -1)
				offset += count;
			
			messageID = FILE_READ;
		}
		catch (IOException e)
		{
			byteArray = null;
			messageID = FILE_ACCESS_ERROR;
			CommonLogger.log("FileUtils", "Read file fail = " + e.getMessage());
		}
		finally
		{
			try
			{
				if (inputStream != null)
					inputStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return byteArray;
	}
}
