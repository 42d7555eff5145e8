/*
 * Receives UDP datagrams on one port on a background thread and forwards them to a Handler.
 * listenUDPData binds the socket, takes a Wi-Fi multicast lock so broadcast and multicast packets
 * are delivered, and starts a thread running listenRounds. stopListenUDP clears isListening,
 * closes the socket, which ends a blocked receive, and releases the lock. The volatile isListening
 * flag is the state the caller's thread and the listener thread share, and postMessage checks it
 * so nothing is posted after a stop. Bind failures reach the caller only through getMessageID and
 * getExceptionMessage.
 */
package com.velnedor.network;

import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.velnedor.commonInterface.MessageInterface;
import com.velnedor.network.interfaceDef.UDPInterface;
import com.velnedor.utils.CommonLogger;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Listens on a UDP port for host announcements in rounds. Each datagram reaches the caller's
 * handler as what MSG_DATA_RECEIVED with its text; the end of each round of receiveTimeout ms as
 * what MSG_LISTEN_TIMEOUT. Rounds follow each other after listenDelay ms until stopListenUDP.
 */
public class UDPAccess implements MessageInterface, UDPInterface
{
	public static final int MSG_DATA_RECEIVED = 82201;
	public static final int MSG_LISTEN_TIMEOUT = 89101;
	
	public static final int LISTENING = 58001;
	public static final int SOCKET_ERROR = 58101;
	public static final int BIND_ADDRESS_IN_USE = 58102;
	
	/**
	 * receive cuts a longer datagram to this size, and the rest of it is lost.
	 */
	private static final int MAX_PACKET_SIZE = 1024;
	
	private int listenPort;
	private int listenDelay;
	private int receiveTimeout;
	private WifiManager wifiManager;
	private WifiManager.MulticastLock multicastLock;
	private Handler callerHandler;
	private boolean isDebugMode = false;
	
	private DatagramSocket socket;
	/**
	 * Volatile, so the listener thread sees the write from stopListenUDP without taking the
	 * object's lock.
	 */
	private volatile boolean isListening = false;
	
	private int messageID = 0;
	private String exceptionMessage = null;
	
	public UDPAccess(int listenPort, int listenDelay, int receiveTimeout, WifiManager wifiManager, 
					 Handler callerHandler, boolean isDebugMode)
	{
		this.listenPort = listenPort;
		this.listenDelay = listenDelay;
		this.receiveTimeout = receiveTimeout;
		this.wifiManager = wifiManager;
		this.callerHandler = callerHandler;
		this.isDebugMode = isDebugMode;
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
	
	/**
	 * Starts listening; a call while already listening does nothing.
	 */
	public synchronized void listenUDPData()
	{
		// Together with synchronized on stopListenUDP, this guard keeps a second start from
		// opening a second socket and thread.
		if (this.isListening)
			return;
		
		try
		{
			// The socket is created unbound so setReuseAddress can be applied before bind. With
			// reuse off, a port already bound elsewhere gives BindException.
			this.socket = new DatagramSocket(null);
			this.socket.setReuseAddress(false);
			// Binds to the wildcard address, so datagrams arriving on any local interface at
			// listenPort are received.
			this.socket.bind(new InetSocketAddress(this.listenPort));
		}
		catch (BindException e)
		{
			// BindException is a SocketException, so it is caught first to get its own code.
			this.closeSocket(BIND_ADDRESS_IN_USE, e.getMessage());
			return;
		}
		catch (SocketException e)
		{
			this.closeSocket(SOCKET_ERROR, e.getMessage());
			return;
		}
		
		// Set only after a successful bind. On failure isListening stays false, so a later call
		// can retry.
		this.messageID = LISTENING;
		this.isListening = true;
		
		if (this.wifiManager != null)
		{
			this.multicastLock = this.wifiManager.createMulticastLock("UDPAccess");
			// Not reference counted, so the single release in stopListenUDP frees it.
			this.multicastLock.setReferenceCounted(false);
			this.multicastLock.acquire();
		}
		
		// The thread is given this socket rather than the field, because stopListenUDP sets the
		// field to null. The closed socket then ends the thread's loop.
		final DatagramSocket listenSocket = this.socket;
		Thread listenThread = new Thread()
		{
			@Override
			public void run()
			{
				listenRounds(listenSocket);
			}
		};
		listenThread.start();
		
		if (this.isDebugMode)
			CommonLogger.log("UDPAccess", "Listen on UDP port " + this.listenPort);
	}
	
	public synchronized void stopListenUDP()
	{
		// The flag is cleared before the socket closes, so the listener thread, woken by the
		// close, already sees the stop.
		this.isListening = false;
		
		if (this.socket != null)
			this.socket.close();
		
		this.socket = null;
		
		// The isHeld check lets stop run twice, or before any lock was taken, without a second
		// release.
		if (this.multicastLock != null && this.multicastLock.isHeld())
			this.multicastLock.release();
	}
	
	public void cleanResources()
	{
		this.stopListenUDP();
		// listenUDPData creates a fresh lock on every start anyway, so dropping this one loses
		// nothing.
		this.multicastLock = null;
	}
	
	private void closeSocket(int messageID, String exceptionMessage)
	{
		this.messageID = messageID;
		this.exceptionMessage = exceptionMessage;
		// Reached only from the catch blocks in listenUDPData, where the socket was just created,
		// so it is not null here.
		this.socket.close();
		this.socket = null;
		CommonLogger.log("UDPAccess", "Listen on UDP port " + this.listenPort + " fail = " + exceptionMessage);
	}
	
	private void listenRounds(DatagramSocket listenSocket)
	{
		byte[] buffer = new byte[MAX_PACKET_SIZE];
		
		try
		{
			while (this.isListening && !listenSocket.isClosed())
			{
				// Each round lasts receiveTimeout ms from its start, however many datagrams
				// arrive. For example, with 3000, a datagram at 1000 ms leaves 2000 ms for the
				// next receive.
				long roundEnd = System.currentTimeMillis() + this.receiveTimeout;
				long remaining;
				
				while ((remaining = roundEnd - System.currentTimeMillis()) > 0)
				{
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					// The timeout is recomputed before each receive so a busy port cannot stretch
					// the round. remaining is above 0 here, which matters because setSoTimeout(0)
					// would wait forever.
					listenSocket.setSoTimeout((int) remaining);
					
					try
					{
						listenSocket.receive(packet);
					}
					catch (SocketTimeoutException e)
					{
						// A timeout only ends the round. Any other IOException, such as the one
						// from a socket closed by stopListenUDP, leaves both loops through the
						// outer catch.
						break;
					}
					
					// Only the received length of the reused buffer is decoded. trim drops
					// surrounding spaces and control characters such as a trailing newline.
					String receivedString = new String(packet.getData(), 0, packet.getLength(), 
													   StandardCharsets.UTF_8).trim();
					this.postMessage(MSG_DATA_RECEIVED, receivedString);
				}
				
				// Posted once per round whether or not data arrived; obj is null.
				this.postMessage(MSG_LISTEN_TIMEOUT, null);
				// No receive is waiting during this pause; datagrams that arrive now stay in the
				// socket's buffer until the next round.
				Thread.sleep(this.listenDelay);
			}
		}
		catch (IOException e)
		{
			// The socket was closed by stopListenUDP.
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
	
	private void postMessage(int what, String text)
	{
		// This check keeps a datagram received just before stopListenUDP from being posted after
		// it. The message is delivered on the Handler's own thread.
		if (this.isListening)
			this.callerHandler.sendMessage(this.callerHandler.obtainMessage(what, text));
	}
}
