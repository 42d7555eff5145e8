/*
 * Uploads local files to one FTP host with Apache Commons Net. The constructor only stores the
 * address and credentials. accessFile connects lazily through open(), which connects, checks the
 * greeting reply, logs in and switches to binary mode; that connection is reused by later uploads
 * until close(). The connect and default timeouts take effect when the socket opens, so they must
 * be set before the first accessFile. The outcome of each upload is left in messageID and
 * exceptionMessage.
 */
package com.velnedor.hiTeach;

import com.velnedor.commonInterface.MessageInterface;
import com.velnedor.utils.CommonLogger;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

/**
 * Uploads files to the host's FTP server. The connection is opened and logged in on the first
 * access and kept until close().
 */
public class EBookFTPClient implements MessageInterface
{
	public static final int ACCESS_UPLOAD = 1001;
	
	public static final int CONNECT_REFUSED = 51003;
	public static final int CONNECT_TIMEOUT = 51007;
	public static final int IO_ERROR = 51008;
	public static final int FILE_NOT_FOUND = 53001;
	public static final int LOGIN_FAIL = 53002;
	public static final int TRANSFER_FAIL = 53003;
	public static final int UPLOAD_SUCCESS = 53004;
	public static final int UNKNOWN_ACCESS = 53005;
	
	private FTPClient ftpClient = new FTPClient();
	private String hostIP;
	private int hostPort;
	private String userID;
	private String password;
	
	private int messageID = 0;
	private String exceptionMessage = null;
	
	public EBookFTPClient(String hostIP, String hostPort, String userID, String password)
	{
		this.hostIP = hostIP;
		// parseInt throws NumberFormatException for a non-numeric port, so a bad port fails here
		// rather than at connect.
		this.hostPort = Integer.parseInt(hostPort);
		this.userID = userID;
		this.password = password;
	}
	
	public void setConnectionTimeout(int timeout)
	{
		this.ftpClient.setConnectTimeout(timeout);
	}
	
	public void setDefaultTimeout(int timeout)
	{
		this.ftpClient.setDefaultTimeout(timeout);
	}
	
	public void setDataTimeout(int timeout)
	{
		// The millisecond value is wrapped in a Duration; it bounds reads on each transfer's data
		// connection.
		this.ftpClient.setDataTimeout(java.time.Duration.ofMillis(timeout));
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
	 * Uploads the local file under its own name (accessType ACCESS_UPLOAD). Returns true on
	 * success, when the message ID is UPLOAD_SUCCESS.
	 */
	public boolean accessFile(int accessType, String localFilePath, boolean isPassiveMode)
	{
		// Only exceptionMessage is cleared. messageID keeps its old value until a branch below
		// sets it, and every path, including an early return, sets it.
		this.exceptionMessage = null;
		
		if (accessType != ACCESS_UPLOAD)
		{
			this.messageID = UNKNOWN_ACCESS;
			return false;
		}
		
		InputStream inputStream = null;
		
		try
		{
			// A connection from an earlier call is reused. When open() returns false it has
			// already set LOGIN_FAIL and disconnected, so the next call starts over with a fresh
			// connect.
			if (!this.ftpClient.isConnected() && !this.open())
				return false;
			
			// The mode is set on every call, because it only governs the data connections opened
			// after it; successive calls may use different modes.
			if (isPassiveMode)
				this.ftpClient.enterLocalPassiveMode();
			else
				this.ftpClient.enterLocalActiveMode();
			
			File localFile = new File(localFilePath);
			inputStream = new FileInputStream(localFile);
			
			// The file is stored in the server's current directory under the local base name, for
			// example book/a.pdf becomes a.pdf.
			if (this.ftpClient.storeFile(localFile.getName(), inputStream))
			{
				this.messageID = UPLOAD_SUCCESS;
			}
			else
			{
				this.messageID = TRANSFER_FAIL;
				// Nothing was thrown here, so the server's reply text is kept as the reason.
				this.exceptionMessage = this.ftpClient.getReplyString();
			}
		}
		catch (FileNotFoundException e)
		{
			// This exception and the two caught below are all IOException subclasses, so these
			// catches must stay ahead of the IOException one.
			this.setError(FILE_NOT_FOUND, e);
		}
		catch (ConnectException e)
		{
			this.setError(CONNECT_REFUSED, e);
		}
		catch (SocketTimeoutException e)
		{
			// Every socket timeout, during connect or during the transfer, is reported as
			// CONNECT_TIMEOUT.
			this.setError(CONNECT_TIMEOUT, e);
		}
		catch (IOException e)
		{
			this.setError(IO_ERROR, e);
		}
		finally
		{
			try
			{
				if (inputStream != null)
					inputStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		// The result is derived from messageID, so it always agrees with getMessageID().
		return (this.messageID == UPLOAD_SUCCESS);
	}
	
	/**
	 * Asks the server to abort a transfer that is running.
	 */
	public void abortTransfer()
	{
		try
		{
			// The isConnected check makes this a no-op before the first upload or after close.
			if (this.ftpClient.isConnected())
				this.ftpClient.abort();
		}
		catch (IOException e)
		{
			CommonLogger.log(this.getClass().getSimpleName(), "Abort fail = " + e.getMessage());
		}
	}
	
	public void close()
	{
		try
		{
			// Only the socket is dropped; there is no logout. A later accessFile reconnects
			// because isConnected is then false.
			if (this.ftpClient.isConnected())
				this.ftpClient.disconnect();
		}
		catch (IOException e)
		{
			CommonLogger.log(this.getClass().getSimpleName(), "Close fail = " + e.getMessage());
		}
	}
	
	private boolean open() throws IOException
	{
		this.ftpClient.connect(this.hostIP, this.hostPort);
		
		// The greeting reply from connect is checked first. Login is only tried after a positive
		// completion code, and either failure ends in LOGIN_FAIL.
		if (!FTPReply.isPositiveCompletion(this.ftpClient.getReplyCode()) ||
			!this.ftpClient.login(this.userID, this.password))
		{
			this.messageID = LOGIN_FAIL;
			this.exceptionMessage = this.ftpClient.getReplyString();
			// Disconnecting makes isConnected false, so the next accessFile starts with a fresh
			// connect instead of reusing a half-open session.
			this.close();
			return false;
		}
		
		// Binary type sends the file bytes unchanged, whereas FTP's default ASCII type may rewrite
		// line endings.
		this.ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
		return true;
	}
	
	private void setError(int messageID, Exception e)
	{
		// The parameter shadows the field; this.messageID is the field being set.
		this.messageID = messageID;
		this.exceptionMessage = e.getMessage();
		CommonLogger.log(this.getClass().getSimpleName(), "Upload fail = " + e.getMessage());
	}
}
