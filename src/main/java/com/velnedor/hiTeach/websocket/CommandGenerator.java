/*
 * Builds the text commands a client sends. Each is a fixed command token followed by fields joined
 * with ITEM_SEPERATOR, and each is logged when debug mode is on. Every generator method starts a
 * new shared command buffer, so an instance holds only the most recently built command between
 * calls. File uploads carry their payload as Base64 without line breaks, either inside a String or
 * appended as raw bytes after a UTF-8 header.
 */
package com.velnedor.hiTeach.websocket;

import android.util.Base64;

import com.velnedor.utils.CommonLogger;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

public class CommandGenerator implements HiTeachCommandInterface {

	/**
	 * Shared by all generate methods; each call replaces it with a new buffer rather than clearing
	 * the old one.
	 */
	private StringBuffer command = null;
	private String base64EncodedString = null;
	private byte[] commandByteArray;
	/**
	 * Written by base64EncodeToByteArray and then read directly by
	 * generateFileUploadCommandByteArray, which ignores that method's return value.
	 */
	private byte[] base64EncodedByteArray = null;
	private ByteArrayBuffer byteArrayBuffer;
	private int fileNameArrayLength;
	private boolean isDebugMode = false;
	
	public CommandGenerator() {
	}
	
	public void setDebugMode(boolean isDebugMode) {
		this.isDebugMode = isDebugMode;
	}
	/**
	 * Produces CMD_BIND_DEVICE, SUBCMD_REQUEST_AUTH, then the device ID; DataParser later accepts
	 * an auth status report only if its device ID field equals the one held in its BindAuthInfo.
	 */
	public String generateBindCommand(String deviceID) {
		command = new StringBuffer(CMD_BIND_DEVICE);
		command.append(ITEM_SEPERATOR);
		command.append(SUBCMD_REQUEST_AUTH);
		command.append(ITEM_SEPERATOR);
		command.append(deviceID);
		if (isDebugMode)
			CommonLogger.log(getClass().getSimpleName(), "Bind command = " + command);
		return command.toString();
	}
	
	public String generateControlCommand(String subCommand) {
		command = new StringBuffer(CMD_CONTROL);
		command.append(ITEM_SEPERATOR);
		command.append(subCommand);
		if (isDebugMode)
			CommonLogger.log(getClass().getSimpleName(), "Control command = " + command);
		return command.toString();
	}

	public String generateControlCommand(String subCommand, String param) {
		command = new StringBuffer(CMD_CONTROL);
		command.append(ITEM_SEPERATOR);
		command.append(subCommand);
		command.append(ITEM_SEPERATOR);
		command.append(param);
		if (isDebugMode)
			CommonLogger.log(getClass().getSimpleName(), "Control command = " + command);
		return command.toString();
	}

	/**
	 * The payload is Base64 with NO_WRAP, so it contains no line breaks; for example a 10-byte
	 * image becomes 16 characters (ceil(10/3) × 4, padding included).
	 */
	public String generateFileUploadCommand(String fileName, byte[] imageStream) {
		command = new StringBuffer(CMD_FILE);
		command.append(ITEM_SEPERATOR);
		command.append(SUBCMD_FILE_UPLOAD);
		command.append(ITEM_SEPERATOR);
		command.append(fileName);
		command.append(ITEM_SEPERATOR);
		command.append(base64EncodeToString(imageStream));
		if (isDebugMode)
			CommonLogger.log(getClass().getSimpleName(), "FileUpload command = " + command);
		return command.toString();
	}
	
	/**
	 * Same field layout as the String variant, but the header, ending in a separator, is UTF-8
	 * encoded and the Base64 bytes are appended without passing through a String.
	 */
	public byte[] generateFileUploadCommandByteArray(String fileName, byte[] imageStream) {
		command = new StringBuffer(CMD_FILE);
		command.append(ITEM_SEPERATOR);
		command.append(SUBCMD_FILE_UPLOAD);
		command.append(ITEM_SEPERATOR);
		command.append(fileName);
		command.append(ITEM_SEPERATOR);
		commandByteArray = EncodingUtils.getBytes(new String(command), "UTF-8");
		if (isDebugMode)
			CommonLogger.log(getClass().getSimpleName(), "commandByteArray.length = " + commandByteArray.length);
		// Must run before the lines below, because it stores its output in base64EncodedByteArray,
		// which they read; the returned array is not used here.
		base64EncodeToByteArray(imageStream);
		if (isDebugMode)
			CommonLogger.log(getClass().getSimpleName(), "base64EncodedByteArray.length = " + base64EncodedByteArray.length);		
		// Capacity is the exact sum of both parts, so the array returned by buffer() is completely
		// filled; e.g. a 20-byte header plus 16 Base64 bytes gives a 36-byte array.
		byteArrayBuffer = new ByteArrayBuffer(commandByteArray.length + base64EncodedByteArray.length);
		byteArrayBuffer.append(commandByteArray, 0, commandByteArray.length);
		byteArrayBuffer.append(base64EncodedByteArray, 0, base64EncodedByteArray.length);
		if (isDebugMode)
			CommonLogger.log(getClass().getSimpleName(), "outputByteArray.length = " + byteArrayBuffer.length());
		return byteArrayBuffer.buffer();
	}	
	
	public String generateSendPictureNotificationCommand(
			boolean sendByFTP, 
			int gridSize, 
			String pictureSize,
			String[] cellPosAndFileNames) {
		// A null array throws NullPointerException here. Entries are joined with no separator
		// after the last, e.g. two entries give pictureSize, sep, first, sep, second; an empty
		// array leaves the command ending in the separator written after pictureSize.
		fileNameArrayLength = cellPosAndFileNames.length;
		command = new StringBuffer(CMD_CAMERA);
		command.append(ITEM_SEPERATOR);
		command.append(sendByFTP ? SUBCMD_SEND_FTP_PICTURE : SUBCMD_SEND_PICTURE);
		command.append(ITEM_SEPERATOR);
		command.append(gridSize);
		command.append(ITEM_SEPERATOR);
		command.append(pictureSize);
		command.append(ITEM_SEPERATOR);
		for (int i = 0; i < fileNameArrayLength; i ++) {
			command.append(cellPosAndFileNames[i]);
			if (i != fileNameArrayLength - 1)
				command.append(ITEM_SEPERATOR);
		}
		if (isDebugMode)
			CommonLogger.log(getClass().getSimpleName(), "SendPicture command = " + command);
		return command.toString();
	}

	public String generateSendMovieNotificationCommand(
			boolean sendByFTP,
			String movieName) {
		command = new StringBuffer(CMD_CAMERA);
		command.append(ITEM_SEPERATOR);	
		command.append(sendByFTP ? SUBCMD_SEND_FTP_MOVIE : SUBCMD_SEND_MOVIE);
		command.append(ITEM_SEPERATOR);	
		// Unlike pictures, the movie size field is a fixed literal rather than a parameter.
		command.append("640_480");
		command.append(ITEM_SEPERATOR);	
		command.append(movieName);
		if (isDebugMode)
			CommonLogger.log(getClass().getSimpleName(), "SendMovie command = " + command);
		return command.toString();
	}

	private String base64EncodeToString(byte[] byteStream) {
		base64EncodedString = Base64.encodeToString(byteStream, Base64.NO_WRAP);
		return base64EncodedString;
	}
	
	private byte[] base64EncodeToByteArray(byte[] byteStream) {
		base64EncodedByteArray = Base64.encode(byteStream, Base64.NO_WRAP);
		return base64EncodedByteArray;
	}
}
