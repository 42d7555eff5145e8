package com.velnedor.network;

import android.os.Handler;
import android.os.Message;

import com.velnedor.commonInterface.MessageInterface;
import com.velnedor.utils.CommonLogger;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.ConnectException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;

/**
 * A WebSocket client to ws://ip:port. Everything that happens on the connection reaches the
 * caller's handler as what MSG_WEBSOCKET, with the event in arg1 and the text in obj.
 */
public class WebSocketAccess implements MessageInterface
{
	public static final int MSG_WEBSOCKET = 71001;
	
	public static final int URI_CREATED = 56001;
	public static final int URI_ERROR = 56002;
	
	public static final int CONNECTION_OPEN = 51001;
	public static final int CONNECTION_CLOSE = 51004;
	public static final int CONNECT_FAILURE = 56101;
	public static final int SOCKET_ERROR = 56103;
	public static final int TEXT_RECEIVED = 56106;
	public static final int EXCEPTION = 41003;
	
	private URI hostURI;
	private String hostURIString;
	private WebSocketClient client;
	private Handler callerHandler;
	private boolean isDebugMode = false;
	
	private int messageID;
	private String exceptionMessage = null;
	
	public WebSocketAccess(String hostIPAddress, String hostPort, Handler callerHandler, boolean isDebugMode)
	{
		this.callerHandler = callerHandler;
		this.isDebugMode = isDebugMode;
		this.hostURIString = "ws://" + hostIPAddress + ":" + hostPort;
		
		try
		{
			this.hostURI = new URI(this.hostURIString);
			// URI accepts some bad input without throwing: an empty port gives port -1, and a host
			// with an underscore gives a null host. Both of these end as URI_ERROR.
			this.messageID = (this.hostURI.getHost() != null && this.hostURI.getPort() > 0) ? 
							 URI_CREATED : URI_ERROR;
		}
		catch (URISyntaxException e)
		{
			this.messageID = URI_ERROR;
			this.exceptionMessage = e.getMessage();
		}
	}
	
	@Override
	public int getMessageID()
	{
		return this.messageID;
	}
	
	@Override
	public String getExceptionMessage()
	{
		return this.exceptionMessage;
	}
	
	public String getHostURIString()
	{
		return this.hostURIString;
	}
	
	/**
	 * Connects in the background; the outcome arrives through the handler.
	 */
	public void connect()
	{
		// After a URI error this does nothing and posts no event, so the caller must check
		// getMessageID after construction.
		if (this.hostURI == null)
			return;
		
		// Each call builds a new client that replaces the field; an earlier client is not closed
		// here.
		this.client = new WebSocketClient(this.hostURI)
		{
			@Override
			public void onOpen(ServerHandshake handshake)
			{
				// Empty text rather than null, so obj is a String for this event.
				postMessage(CONNECTION_OPEN, "");
			}
			
			@Override
			public void onMessage(String text)
			{
				if (isDebugMode)
					CommonLogger.log("WebSocketAccess", "Received = " + text);
				
				postMessage(TEXT_RECEIVED, text);
			}
			
			@Override
			public void onClose(int code, String reason, boolean remote)
			{
				// Posted for closes started by destroy() as well as by the server. The close code
				// and the remote flag are not passed on.
				postMessage(CONNECTION_CLOSE, reason);
			}
			
			@Override
			public void onError(Exception e)
			{
				// A ConnectException, such as a refused connection, becomes CONNECT_FAILURE; any
				// other error becomes SOCKET_ERROR.
				postMessage((e instanceof ConnectException) ? CONNECT_FAILURE : SOCKET_ERROR, 
							e.getMessage());
			}
		};
		
		// Returns at once; the library connects on its own thread and answers through onOpen or
		// onError.
		this.client.connect();
	}
	
	/**
	 * Closes the connection. The close is still reported through the handler.
	 */
	public void destroy()
	{
		if (this.client != null)
			this.client.close();
	}
	
	public void sendString(String text)
	{
		try
		{
			// This throws when there is no open connection, for example before connect, before
			// onOpen or after close. The catch turns that into an EXCEPTION event.
			this.client.send(text);
			
			if (this.isDebugMode)
				CommonLogger.log("WebSocketAccess", "Sent = " + text);
		}
		catch (Exception e)
		{
			this.postMessage(EXCEPTION, e.getMessage());
		}
	}
	
	public void sendBytes(byte[] data)
	{
		try
		{
			this.client.send(ByteBuffer.wrap(data));
		}
		catch (Exception e)
		{
			this.postMessage(EXCEPTION, e.getMessage());
		}
	}
	
	private void postMessage(int eventID, String text)
	{
		// All events share one what. arg1 carries the event ID, obj the text, and arg2 is always
		// 0.
		Message msg = this.callerHandler.obtainMessage(MSG_WEBSOCKET, eventID, 0, text);
		this.callerHandler.sendMessage(msg);
	}
}
