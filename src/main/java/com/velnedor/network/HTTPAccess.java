/*
 * Sends HTTP requests to one server, given as an IP and an optional port, and reads the responses
 * as text lines. Each method builds its URL from HTTP_PROTOCOL, serverIP, an optional
 * SERVICE_PORT_SEPERATOR and port, and the path. The submit calls also add PARAMETER_LIST_STARTER
 * and the parameters. Exceptions raised during a request are caught, never rethrown. Each method
 * stores a result code in the inherited messageID, and on failure the exception text in
 * exceptionMessage, for callers to read through getMessageID and getExceptionMessage. open and
 * receive work as a pair through the shared conn field: open connects and receive reads and
 * closes. submitAndReceive does both in one call.
 */
package com.velnedor.network;

import com.velnedor.network.interfaceDef.CommonNetworkInterface;
import com.velnedor.utils.CommonLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HTTPAccess extends URLAccess implements CommonNetworkInterface {
	public static final String LINE_SEPERATOR = "\n";
	/**
	 * These are milliseconds, as HttpURLConnection takes them; both constructors start from these
	 * defaults, and the setters affect only connections opened afterwards.
	 */
	public static final int DEFAULT_CONNECTION_TIMEOUT = 1000;
	public static final int DEFAULT_READ_TIMEOUT = 10000;
	
	/**
	 * These are the codes this class names. The other codes it sets are literals in the 51000
	 * range, 41003, and the inherited URL_FORMAT_ERROR.
	 */
	public static final int SERVER_IP_EMPTY = 52001;
	public static final int SUBMIT_SUCCESS = 52000;
	
	/**
	 * This single connection is shared by open or submit and receive. receive closes it and sets
	 * it to null; open and submit leave it open.
	 */
	private HttpURLConnection conn = null;

	private String serverIP = "";
	private String serverPort = "";

	/**
	 * Loop state, used only while submitAndReceive copies the extra headers.
	 */
	private Iterator<Map.Entry<String, String>> headerIterator = null;
	private Map.Entry<String, String> headerEntry = null;

	private boolean isDebugMode = false;
	private boolean isHeaderDebugMode = false;
	
	private int connectionTimeout;
	private int readTimeout;

	/**
	 * Without a port the URL gets none, and the default port of its protocol applies.
	 */
	public HTTPAccess(String ip) {
		this.serverIP = ip;
		connectionTimeout = DEFAULT_CONNECTION_TIMEOUT;
		readTimeout = DEFAULT_READ_TIMEOUT;
	}

	public HTTPAccess(String ip, String port) {
		this.serverIP = ip;
		this.serverPort = port;
		connectionTimeout = DEFAULT_CONNECTION_TIMEOUT;
		readTimeout = DEFAULT_READ_TIMEOUT;
	}
	
	/**
	 * Releases the connection if there is one, then clears serverIP and exceptionMessage;
	 * serverPort, the timeouts and messageID stay as they were.
	 */
	public void destroy() {
		if (conn != null) {
			conn.disconnect();
			conn = null;
		}
		serverIP = null;
		exceptionMessage = null;
	}

	public void setServerPort(String value) {
		this.serverPort = value;
	}

	public void setConnectionTimeout(int value) {
		connectionTimeout = value;
	}
	
	public void setReadTimeout(int value) {
		readTimeout = value;
	}

	public void setDebugMode(boolean value) {
		this.isDebugMode = value;
	}

	public void setHeaderDebugMode(boolean value) {
		this.isHeaderDebugMode = value;
	}

	/**
	 * Connects and records the status in messageID: 51001 for HTTP 200, 51002 for any other
	 * status, and SERVER_IP_EMPTY, with no request sent, when serverIP is empty. Call receive
	 * afterwards to read the body.
	 */
	public void open(String urlString) {
		StringBuffer fullURLString = new StringBuffer(HTTP_PROTOCOL);
		fullURLString.append(serverIP);
		// An empty port adds nothing, so the path follows serverIP directly.
		if (!serverPort.equals("")) {
			fullURLString.append(SERVICE_PORT_SEPERATOR);
			fullURLString.append(serverPort);
		}
		fullURLString.append(urlString);

		if (isDebugMode) {
			CommonLogger.log(this.getClass().getSimpleName(), fullURLString.toString());
		}

		try {
			if (!serverIP.equals("")) {
				url = new URL(fullURLString.toString());
				// A connection left by an earlier call is released before it is replaced.
				if (conn != null) conn.disconnect();
				conn = (HttpURLConnection) url.openConnection();
				// Timeouts must be set before getResponseCode, because that call is what actually
				// connects and sends the request.
				conn.setConnectTimeout(connectionTimeout);
				conn.setReadTimeout(readTimeout);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					messageID = 51001;
				}
				else {
					messageID = 51002;
				}
			}
			else {
				messageID = SERVER_IP_EMPTY;
				CommonLogger.log(this.getClass().getSimpleName(), "Server IP empty");
			}
		}
		catch (MalformedURLException e) {
			messageID = URL_FORMAT_ERROR;
			exceptionMessage = e.getMessage();
		}
		catch (ConnectException e) {
			messageID = 51003;
			exceptionMessage = e.getMessage();
		}
		catch (UnknownHostException e) {
			messageID = 51005;
			exceptionMessage = e.getMessage();
		}
		catch (SocketException e) {
			messageID = 51006;
			exceptionMessage = e.getMessage();
		}
		catch (SocketTimeoutException e) {
			messageID = 51007;
			exceptionMessage = e.getMessage();
		}
		catch (IOException e) {
			messageID = 51008;
			exceptionMessage = e.getMessage();
			e.printStackTrace();
		}
		catch (Exception e) {
			messageID = 41003;
			exceptionMessage = e.getMessage();
			e.printStackTrace();
		}
	}

	public String receive() {
		// Without a list, the whole body comes back as one string.
		return receive(null);
	}

	/**
	 * Reads the body of the connection left by open, then closes it and sets conn to null. A
	 * second call without a new request therefore returns an empty string and leaves messageID
	 * unchanged.
	 */
	public String receive(List<String> resultList) {
		BufferedReader reader;
		String line;
		StringBuffer responseMessage = new StringBuffer("");
		try {
			if (conn != null) {
				reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				// With a list, each line is appended to it and the returned string stays empty.
				if (resultList != null) {
					while ((line = reader.readLine()) != null) {
						resultList.add(line);
						if (isDebugMode) {
							CommonLogger.log("receive", "add line = " + line);
						}
					}
				}
				else {
					while ((line = reader.readLine()) != null) {
						// Every line is prefixed with LINE_SEPERATOR, so the lines "a" and "b"
						// give "\na\nb", with a leading newline.
						responseMessage.append(LINE_SEPERATOR).append(line);
					}
				}
				reader.close();
				conn.disconnect();
				conn = null;
			}
		}
		catch (IOException e) {
			// For a status of 400 or more, getInputStream throws an IOException. This replaces
			// open's 51002 with 51008, returns an empty string and leaves conn assigned.
			messageID = 51008;
			exceptionMessage = e.getMessage();
			e.printStackTrace();
		}
		catch (Exception e) {
			messageID = 41003;
			exceptionMessage = e.getMessage();
			e.printStackTrace();
		}
		return responseMessage.toString();
	}

	/**
	 * The body is never read, and conn stays assigned until the next call, which disconnects it,
	 * or destroy(). parameterList goes after "?" unencoded.
	 */
	public void submit(String urlString, String parameterList) {
		StringBuffer fullURLString = new StringBuffer(HTTP_PROTOCOL);
		fullURLString.append(serverIP);
		if (!serverPort.equals("")) {
			fullURLString.append(SERVICE_PORT_SEPERATOR);
			fullURLString.append(serverPort);
		}
		fullURLString.append(urlString);
		// A null or empty parameter list adds no PARAMETER_LIST_STARTER.
		if (parameterList != null && !parameterList.equals("")) {
			fullURLString.append(PARAMETER_LIST_STARTER);
			fullURLString.append(parameterList);
		}

		if (isDebugMode) {
			CommonLogger.log(this.getClass().getSimpleName(), fullURLString.toString());
		}

		try {
			if (!serverIP.equals("")) {
				url = new URL(fullURLString.toString());
				// A connection left by an earlier call is released before it is replaced.
				if (conn != null) conn.disconnect();
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(connectionTimeout);
				conn.setReadTimeout(readTimeout);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// Success here is SUBMIT_SUCCESS rather than open's 51001; failures use the
					// same codes as open.
					messageID = SUBMIT_SUCCESS;
				}
				else {
					messageID = 51002;
				}
			}
			else {
				messageID = SERVER_IP_EMPTY;
				CommonLogger.log(this.getClass().getSimpleName(), "Server IP empty");
			}
		}
		catch (MalformedURLException e) {
			messageID = URL_FORMAT_ERROR;
			exceptionMessage = e.getMessage();
		}
		catch (ConnectException e) {
			messageID = 51003;
			exceptionMessage = e.getMessage();
		}
		catch (UnknownHostException e) {
			messageID = 51005;
			exceptionMessage = e.getMessage();
		}
		catch (SocketException e) {
			messageID = 51006;
			exceptionMessage = e.getMessage();
		}
		catch (SocketTimeoutException e) {
			messageID = 51007;
			exceptionMessage = e.getMessage();
		}
		catch (IOException e) {
			messageID = 51008;
			exceptionMessage = e.getMessage();
			e.printStackTrace();
		}
		catch (Exception e) {
			messageID = 41003;
			exceptionMessage = e.getMessage();
			e.printStackTrace();
		}
	}

	/**
	 * Makes a GET request with optional extra headers and reads every line of a 200 response into
	 * resultList. It disconnects in the finally block. Unlike open and submit, it does not check
	 * for an empty serverIP. resultList must not be null when the status is 200, because a null
	 * list throws in the read loop and ends as 41003.
	 */
	public void submitAndReceive(String urlString, String parameterList, HashMap<String, String> additionalHeader, List<String> resultList) {
		StringBuffer fullURLString = new StringBuffer(HTTP_PROTOCOL);
		fullURLString.append(serverIP);
		if (!serverPort.equals("")) {
			fullURLString.append(SERVICE_PORT_SEPERATOR);
			fullURLString.append(serverPort);
		}
		fullURLString.append(urlString);
		if (parameterList != null && !parameterList.equals("")) {
			fullURLString.append(PARAMETER_LIST_STARTER);
			fullURLString.append(parameterList);
		}

		if (isDebugMode) {
			CommonLogger.log(this.getClass().getSimpleName(), "Submit " + fullURLString.toString());
		}

		try {
			url = new URL(fullURLString.toString());
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(connectionTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setRequestMethod("GET");
			if (additionalHeader != null) {
				headerIterator = additionalHeader.entrySet().iterator();
				while (headerIterator.hasNext()) {
					headerEntry = headerIterator.next();
					// addRequestProperty adds a value rather than replacing one. Headers must be
					// set before connect(), since HttpURLConnection rejects new request properties
					// once connected.
					conn.addRequestProperty(headerEntry.getKey(), headerEntry.getValue());
					if (isHeaderDebugMode) {
						CommonLogger.log(this.getClass().getSimpleName(), "Add header key/value = " + headerEntry.getKey() + "/" + headerEntry.getValue());					
					}
				}				
			}
			conn.setDoInput(true);
			conn.connect();
			// On any other status the body is not read and resultList is left as it was.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				messageID = 51001;
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line;
				while ((line = reader.readLine()) != null) {
					resultList.add(line);
					if (isDebugMode) {
						CommonLogger.log("receive", "add line = " + line);
					}
				}
				reader.close();
			}
			else {
				messageID = 51002;
			}
		}
		catch (MalformedURLException e) {
			messageID = URL_FORMAT_ERROR;
			exceptionMessage = e.getMessage();
		}
		catch (ConnectException e) {
			messageID = 51003;
			exceptionMessage = e.getMessage();
		}
		catch (UnknownHostException e) {
			messageID = 51005;
			exceptionMessage = e.getMessage();
		}
		catch (SocketException e) {
			messageID = 51006;
			exceptionMessage = e.getMessage();
		}
		catch (SocketTimeoutException e) {
			messageID = 51007;
			exceptionMessage = e.getMessage();
		}
		catch (IOException e) {
			messageID = 51008;
			exceptionMessage = e.getMessage();
			e.printStackTrace();
		}
		catch (Exception e) {
			messageID = 41003;
			exceptionMessage = e.getMessage();
			e.printStackTrace();
		}
		finally {
			// conn is still null when the URL could not be built
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
	
	/**
	 * Builds the same URL that submit would request, and returns it without connecting or changing
	 * messageID.
	 */
	public String getURLString(String urlPath, String parameterList) {
		StringBuffer fullURLString = new StringBuffer(HTTP_PROTOCOL);
		fullURLString.append(serverIP);
		if (!serverPort.equals("")) {
			fullURLString.append(SERVICE_PORT_SEPERATOR);
			fullURLString.append(serverPort);
		}
		fullURLString.append(urlPath);
		if (parameterList != null && !parameterList.equals("")) {
			fullURLString.append(PARAMETER_LIST_STARTER);
			fullURLString.append(parameterList);
		}
		if (isDebugMode) {
			CommonLogger.log(this.getClass().getSimpleName(), "getURLString = " + fullURLString.toString());
		}

		return fullURLString.toString();
	}
}
