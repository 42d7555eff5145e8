/*
 * Keeps one identifier string in a private app file named device.id so it lasts across runs.
 * saveDeviceIDToFile writes it as one line, and loadDeviceIDFromFile reads that line back. Both
 * open the file through the Context given at construction, report failures only through the log
 * and close their stream in finally.
 */
package com.velnedor.socrates.core;

import android.content.Context;

import com.velnedor.utils.CommonLogger;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class DeviceInfoSynchronizer {
	// constant
	private static final String DEVICE_ID_FILENAME = "device.id";
	
	// member variable
	private Context context;
	
	public DeviceInfoSynchronizer(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns null when the file is missing, cannot be read or is empty, since readLine gives null
	 * at end of stream, so callers must handle null.
	 */
	public String loadDeviceIDFromFile() {
		String deviceIDString = null;
		BufferedReader deviceReader = null;
		try {
			// create buffered reader and open file
			deviceReader = new BufferedReader(
								new InputStreamReader(context.openFileInput(DEVICE_ID_FILENAME)) );
			deviceIDString = deviceReader.readLine();
		} catch (FileNotFoundException fnfe) {
			CommonLogger.log(getClass().getSimpleName(), "loadDeviceIDFromFile : device meta file not existed!");
		} catch (IOException ioe) {
			CommonLogger.log(getClass().getSimpleName(), "loadDeviceIDFromFile : " + ioe.getMessage());
			ioe.printStackTrace();
		} finally {
			try {
				// check if the reader exists? Then, close it.
				if (deviceReader != null) {
					deviceReader.close();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}	// end of finally{}
		
		return deviceIDString;
	}
	
	public void saveDeviceIDToFile(String deviceIDString) {
		PrintWriter deviceWriter = null;
		try {
			// create print writer and open file
			deviceWriter = new PrintWriter(context.openFileOutput(DEVICE_ID_FILENAME, Context.MODE_PRIVATE));
			// MODE_PRIVATE replaces any earlier content. A null argument is written as the text
			// "null", which loadDeviceIDFromFile would then return.
			deviceWriter.println(deviceIDString);
		} catch (FileNotFoundException fnfe) {
			CommonLogger.log(getClass().getSimpleName(), "saveDeviceIDToFile : device meta file not existed!");
		} catch (Exception ex) {
			CommonLogger.log(getClass().getSimpleName(), "saveDeviceIDToFile : " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			// check if the writer exists? Then, close it.
			if (deviceWriter != null) {
				deviceWriter.close();
			}
		}	// end of finally{}
	}
}
