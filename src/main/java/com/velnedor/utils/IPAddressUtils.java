package com.velnedor.utils;

import android.widget.EditText;

public class IPAddressUtils
{
	/**
	 * A part is valid when it is a whole number from 0 to 255.
	 */
	public static boolean isValidIPPart(String part)
	{
		try
		{
			int value = Integer.parseInt(part);
			return (value >= 0 && value <= 255);
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}
	
	public static String combineIPFourPartsIntoIPAddress(EditText[] ipPartEdits)
	{
		StringBuffer ipAddress = new StringBuffer();
		
		for (int i = 0; i < ipPartEdits.length; i++)
		{
			if (i > 0)
				ipAddress.append(".");
			ipAddress.append(ipPartEdits[i].getText().toString());
		}
		
		return ipAddress.toString();
	}
	
	/**
	 * An address that does not have four parts leaves the fields as they are.
	 */
	public static void populateIPAddressIntoIPFourParts(EditText[] ipPartEdits, String ipAddress)
	{
		if (ipAddress == null)
			return;
		
		String[] ipParts = ipAddress.split("\\.");
		
		if (ipParts.length != ipPartEdits.length)
			return;
		
		for (int i = 0; i < ipParts.length; i++)
			ipPartEdits[i].setText(ipParts[i]);
	}
}
