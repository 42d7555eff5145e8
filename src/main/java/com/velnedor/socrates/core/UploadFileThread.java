/*
 * Uploads a list of files over FTP on its own thread, repeating the whole pass after a delay, and
 * reports each retry and the final result to the main-thread Handler. setInputData must be called
 * before start(), because run reads the path arrays it stores. shutdown may be called from another
 * thread; it sets stop, which ends both the per-file loop and the retry loop.
 */
package com.velnedor.socrates.core;

import android.os.Handler;
import android.os.Message;

import com.velnedor.commonInterface.BaseThread;
import com.velnedor.commonInterface.MessageInterface;
import com.velnedor.hiTeach.EBookFTPClient;
import com.velnedor.timer.FakeTimerExecutor;
import com.velnedor.utils.CommonLogger;

public class UploadFileThread extends Thread implements BaseThread, MessageInterface {
	// constants
	public static final int DEFAULT_UPLOAD_RETRY_DELAY = 4000;
	public static final int UPLOAD_DATA_SUCCESS = 60000;
	
	// member variable
	private EBookFTPClient uploadFTPClient;
	private GraphicProcess graphicProcessor;
	private String[] imageFilePaths, uploadFilePaths;
	private int numOfFile, index, uploadFileCount;
	private int uploadTimeout;	

	private boolean
		isDebugMode = false,
		stop = false,					// to notify the worker thread stop process
		isLowHeapSize = false,
		ftpPassiveMode = true;
	private int
		shutdownReason = 0,
		messageID = 41002;
	private String exceptionMessage = null;
	
	private Handler mainThreadHandler;

	private int uploadRetryDelay = DEFAULT_UPLOAD_RETRY_DELAY;
	private int uploadNumOfRetry = 3;
	private int retryCount = 0;	
	// constructor
	public UploadFileThread(EBookFTPClient ftpClient,
			boolean isPassiveMode,
			int uploadTimeout,
			Handler handler) {
		uploadFTPClient = ftpClient;
		ftpPassiveMode = isPassiveMode;
		this.uploadTimeout = uploadTimeout;

		this.mainThreadHandler = handler;
	}

	/**
	 * imagePath must not be null, or the length read throws NullPointerException. Only filePath is
	 * iterated by uploadImageFile.
	 */
	public void setInputData(String[] imagePath, String[] filePath,
			boolean isLowHeapSize) {
		imageFilePaths = imagePath;
		uploadFilePaths = filePath;
		this.isLowHeapSize = isLowHeapSize;
		numOfFile = imageFilePaths.length;
		if (isDebugMode) {
			CommonLogger.log(getClass().getSimpleName(), "setInputData : imageFilePaths.length = " + numOfFile);
			CommonLogger.log(getClass().getSimpleName(), "setInputData : uploadFilePaths.length = " + uploadFilePaths.length);
		}
		if (isLowHeapSize)
			CommonLogger.log(getClass().getSimpleName(), "low heap size!");
	}
	
	public void setUploadRetryDelay(int interval) {
		uploadRetryDelay = interval;
	}

	public void setDebugMode(boolean status) {
		isDebugMode = status;
	}

	private boolean blackBack = true, noBack = false;

	public void setBlackBack(boolean status) {
		blackBack = status;
	}

	public void setNoBack(boolean status) {
		noBack = status;
	}

	public int getMessageID() {
		return messageID;
	}

	public String getExceptionMessage() {
		return exceptionMessage;
	}
	
	/**
	 * Built in a field initializer, so this Handler binds to the Looper of the thread that
	 * constructs the object, not to the upload thread. A message with what 62001 constructs a
	 * FakeTimerExecutor for this thread.
	 */
	private Handler threadHandler = new Handler(){
		public void handleMessage(Message msg){
			if (msg.what == 62001){
				new FakeTimerExecutor(UploadFileThread.this);
			}
		}
	};
	
	public Handler getThreadHandler(){
		return threadHandler;
	}
	
	// main method
	public void run() {

		CommonLogger.log(getClass().getSimpleName(), "Start upload " + numOfFile + " files!");
		
		// The first pass runs with no delay. Because retryCount is post-incremented, an
		// uploadNumOfRetry of 3 allows up to 4 passes. Message ID UPLOAD_SUCCESS or a stop request
		// ends the retries.
		do{
			if (retryCount!=0){
				try {
					Thread.sleep(uploadRetryDelay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				CommonLogger
				.log(getClass().getSimpleName(), "Upload retry " + retryCount);
				// The retry number goes in arg1, for example 1 before the second pass.
				Message msg = mainThreadHandler.obtainMessage(63002, retryCount, 0);
				mainThreadHandler.sendMessage(msg);			
			}
			
			CommonLogger.startTimeLog();

			// run upload process
			uploadImageFile();
			
		}while(messageID != EBookFTPClient.UPLOAD_SUCCESS && !stop 
				&& retryCount++ < uploadNumOfRetry);

		// use the shutdownReason if necessary.
		if (shutdownReason == 82102 ||
				shutdownReason == 82101 ){
			// A shutdown with reason 82101 or 82102 replaces the FTP result as the reported code,
			// with empty exception text.
			messageID = shutdownReason;
			exceptionMessage = "";
		}

		// The client's success code becomes UPLOAD_DATA_SUCCESS (60000), so receivers of message
		// 63001 never see UPLOAD_SUCCESS itself.
		if (messageID == EBookFTPClient.UPLOAD_SUCCESS)
			messageID = UPLOAD_DATA_SUCCESS;

		// The final code goes in arg1 and the exception text in obj, with null sent as an empty
		// string.
		Message msg = mainThreadHandler.obtainMessage(63001, 
				messageID, 0, exceptionMessage==null?"":exceptionMessage);
		mainThreadHandler.sendMessage(msg);
		
		CommonLogger.log(getClass().getSimpleName(), "Upload " + uploadFileCount + " files!");
		if (isDebugMode)
			CommonLogger.log(getClass().getSimpleName(), "Upload thread stop!");
	}

	/**
	 * The reason is only applied to messageID after run leaves its retry loop.
	 */
	public void shutdown(int reason) {
		stop = true;
		shutdownReason = reason;
		uploadFTPClient.abortTransfer();
		uploadFTPClient.close();
		CommonLogger.log(getClass().getSimpleName(), "Close upload connection!");
	}

	/**
	 * Stops at the first failed file, so uploadFileCount counts the leading successes, for example
	 * 2 when the third of five fails. With an empty array nothing is uploaded and messageID is
	 * whatever the client last reported.
	 */
	private void uploadImageFile() {
		uploadFileCount = 0;
		for (String uploadFile : uploadFilePaths) {
			if (stop){
				if (isDebugMode)
					CommonLogger.log(getClass().getSimpleName(), "Upload stop on file = " + uploadFile);
				break;
			}
			if (uploadFTPClient.accessFile(EBookFTPClient.ACCESS_UPLOAD, uploadFile, ftpPassiveMode)) {
				uploadFileCount++;
			} else {
				CommonLogger.log(getClass().getSimpleName(), "Upload fail on file = " + uploadFile);
				break;
			}
		}
		
		messageID = uploadFTPClient.getMessageID();
		exceptionMessage = uploadFTPClient.getExceptionMessage();

	}
}
