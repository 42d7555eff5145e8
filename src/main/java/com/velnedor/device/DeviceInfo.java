/*
 * Writes three log lines: app name and version, device maker, model and Android release, then
 * display size and density. The display size is passed in, while the density comes from the
 * activity's default display.
 */
package com.velnedor.device;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;

import com.velnedor.utils.CommonLogger;

public class DeviceInfo
{
	/**
	 * Fills displayMetrics from the activity's display, then logs the device.
	 */
	public static void reportFullDeviceInfo(String appName, String versionName, Point displayDimension, 
											DisplayMetrics displayMetrics, Activity activity)
	{
		// displayMetrics is filled in place, so the caller's object holds densityDpi and the other
		// metrics after return, and the third log line reads it.
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		CommonLogger.log("DeviceInfo", appName + " " + versionName);
		CommonLogger.log("DeviceInfo", "Device = " + Build.MANUFACTURER + " " + Build.MODEL + 
						 ", Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")");
		CommonLogger.log("DeviceInfo", "Display = " + displayDimension.x + "x" + displayDimension.y + 
						 ", densityDpi = " + displayMetrics.densityDpi);
	}
}
