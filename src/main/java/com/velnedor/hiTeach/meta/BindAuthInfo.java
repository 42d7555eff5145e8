package com.velnedor.hiTeach.meta;

import com.velnedor.hiTeach.websocket.HiTeachCommandInterface;

public class BindAuthInfo implements HiTeachCommandInterface {
	private String deviceID = "";
	/**
	 * Until setStatusCode is called this reports STATUS_BIND_NEVER, and deviceID stays the empty
	 * string rather than null.
	 */
	private int statusCode = STATUS_BIND_NEVER;
	
	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	
}
