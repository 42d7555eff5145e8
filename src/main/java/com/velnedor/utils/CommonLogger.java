package com.velnedor.utils;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes log lines to the Android log (outputMode 1001), or to the Android log and an open log
 * file (outputMode 1002).
 */
public class CommonLogger
{
	public static String defaultPrefix = "";
	public static String defaultTag = "CommonLogger";
	public static int outputMode = 1001;
	
	private static PrintWriter logWriter = null;
	private static long startTime = 0;
	
	public static synchronized void log(String tag, String message)
	{
		String fullTag = (defaultPrefix.equals("")) ? tag : defaultPrefix + "_" + tag;
		String text = String.valueOf(message);
		
		Log.d(fullTag, text);
		
		if (outputMode == 1002 && logWriter != null)
		{
			logWriter.println(DateUtils.getCurrentDateString("yyyy-MM-dd HH:mm:ss.SSS") + 
							  " " + fullTag + " : " + text);
			logWriter.flush();
		}
	}
	
	public static void log(String message)
	{
		log(defaultTag, message);
	}
	
	public static synchronized void openLogFile(String logFilePath)
	{
		closeLogFile();
		
		try
		{
			logWriter = new PrintWriter(new FileWriter(logFilePath, true));
		}
		catch (IOException e)
		{
			logWriter = null;
			Log.e(defaultTag, "Open log file fail = " + e.getMessage());
		}
	}
	
	public static synchronized void closeLogFile()
	{
		if (logWriter != null)
			logWriter.close();
		
		logWriter = null;
	}
	
	public static void startTimeLog()
	{
		startTime = System.currentTimeMillis();
	}
	
	public static void endTimeLog(String tag, String label)
	{
		log(tag, label + " takes " + (System.currentTimeMillis() - startTime) + " ms");
	}
}
