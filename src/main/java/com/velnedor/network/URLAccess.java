/*
 * Holds the URL and the result state that subclasses set instead of throwing; callers read
 * messageID and exceptionMessage through the two getters after each operation.
 */
package com.velnedor.network;

import com.velnedor.commonInterface.MessageInterface;
import com.velnedor.network.interfaceDef.CommonNetworkInterface;

import java.net.MalformedURLException;
import java.net.URL;

public class URLAccess implements MessageInterface, CommonNetworkInterface {
	public static final int URL_FORMAT_ERROR = 42001;
	public static final int IMAGE_DECODE_ERROR = 42002;
	
	protected URL url;
	protected int messageID;
	protected String exceptionMessage;

	public URLAccess() {
	}
	
	/**
	 * A malformed string leaves url null and sets URL_FORMAT_ERROR with the parser's message;
	 * otherwise messageID is 41001.
	 */
	public URLAccess(String urlString) {
		try {
			url = new URL(urlString);
			messageID = 41001;
		}
		catch(MalformedURLException e) {
			messageID = URL_FORMAT_ERROR;
			exceptionMessage = e.getMessage();
		}
	}
	
	@Override
	public int getMessageID() {
		return messageID;
	}
	
	@Override
	public String getExceptionMessage() {
		return exceptionMessage;
	}
}
