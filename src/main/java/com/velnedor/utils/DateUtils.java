package com.velnedor.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils
{
	/**
	 * Fixed width and most significant field first, so text order is time order.
	 */
	private static final String TIME_STAMP_PATTERN = "yyyyMMddHHmmssSSS";
	
	public static String getCurrentDateString(String pattern)
	{
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}
	
	public static String getTimeStampString()
	{
		return getTimeStampString(0);
	}
	
	/**
	 * The time stamp of now plus the given seconds.
	 */
	public static String getTimeStampString(int seconds)
	{
		return new SimpleDateFormat(TIME_STAMP_PATTERN, Locale.US).format(
				new Date(System.currentTimeMillis() + seconds * 1000L));
	}
}
