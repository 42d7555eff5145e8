/*
 * Reads the app's own versionName through the package manager. When the lookup fails it logs the
 * error and returns an empty string.
 */
package com.velnedor.device;

import android.content.Context;
import android.content.pm.PackageManager;

import com.velnedor.utils.CommonLogger;

public class VersionInfo
{
	/**
	 * The versionName of the package's manifest, or "" when the package is not found.
	 */
	public static String getVersionName(Context context)
	{
		try
		{
			// Flags 0 asks for the basic PackageInfo only.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			CommonLogger.log("VersionInfo", "Package not found = " + e.getMessage());
			return "";
		}
	}
}
