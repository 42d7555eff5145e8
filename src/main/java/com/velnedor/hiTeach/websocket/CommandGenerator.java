package com.velnedor.hiTeach.websocket;

import android.util.Base64;

import com.velnedor.utils.CommonLogger;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

/**
 * Each call rebuilds the shared fields, so calls on one instance must not overlap.
 */
public class CommandGenerator implements HiTeachCommandInterface {

	private StringBuffer command = null;
	private String base64EncodedString = null;
	private byte[] commandByteArray;
	private byte[] base64EncodedByteArray = null;
	private ByteArrayBuffer byteArrayBuffer;
	private int fileNameArrayLength;
	private boolean isDebugMode = false;
	
	public CommandGenerator() {
	}
	
	public void setDebugMode(boolean isDebugMode) {
		this.isDebugMode = isDebugMode;
	}
	public String generateBindCommand(String deviceID) {
		command = new StringBuffer("Bind");
		command.append(",");
		command.append("Auth");
		command.append(",");
		command.append(deviceID);
		if (isDebugMode)
			CommonLogger.log(getClass().getSimpleName(), "Bind command = " + command);
		return command.toString();
	}
	
	public String generateControlCommand(String subCommand) {
		command = new StringBuffer("Cmd");
		command.append(",");
		command.append(subCommand);
		if (isDebugMode)
			CommonLogger.log(getClass().getSimpleName(), "Control command = " + command);
		return command.toString();
	}

	public String generateControlCommand(String subCommand, String param) {
		command = new StringBuffer("Cmd");
		command.append(",");
		command.append(subCommand);
		command.append(",");
		command.append(param);
		if (isDebugMode)
			CommonLogger.log(getClass().getSimpleName(), "Control command = " + command);
		return command.toString();
	}

	public String generateFileUploadCommand(String fileName, byte[] imageStream) {
		command = new StringBuffer("File");
		command.append(",");
		command.append("Add");
		command.append(",");
		// A comma in the file name would add a field to this comma-separated command.
		command.append(fileName);
		command.append(",");
		command.append(base64EncodeToString(imageStream));
		if (isDebugMode)
			CommonLogger.log(getClass().getSimpleName(), "FileUpload command = " + command);
		return command.toString();
	}
	
	public byte[] generateFileUploadCommandByteArray(String fileName, byte[] imageStream) {
		command = new StringBuffer("File");
		command.append(",");
		command.append("Add");
		command.append(",");
		command.append(fileName);
		command.append(",");
		commandByteArray = EncodingUtils.getBytes(new String(command), "UTF-8");
		if (isDebugMode)
			CommonLogger.log(getClass().getSimpleName(), "commandByteArray.length = " + commandByteArray.length);
		// The return value is unused. This call must run before the buffer is sized, because it
		// fills base64EncodedByteArray.
		base64EncodeToByteArray(imageStream);
		if (isDebugMode)
			CommonLogger.log(getClass().getSimpleName(), "base64EncodedByteArray.length = " + base64EncodedByteArray.length);		
		byteArrayBuffer = new ByteArrayBuffer(commandByteArray.length + base64EncodedByteArray.length);
		byteArrayBuffer.append(commandByteArray, 0, commandByteArray.length);
		byteArrayBuffer.append(base64EncodedByteArray, 0, base64EncodedByteArray.length);
		if (isDebugMode)
			CommonLogger.log(getClass().getSimpleName(), "outputByteArray.length = " + byteArrayBuffer.length());
		// The capacity is the exact sum of both parts, so the array from buffer() has no unused
		// tail. For "File,Add,a.jpg," (15 bytes) and a 3-byte image (4 base64 bytes), it is 19
		// bytes long.
		return byteArrayBuffer.buffer();
	}	
	
	public String generateSendPictureNotificationCommand(
			boolean sendByFTP, 
			int gridSize, 
			String pictureSize,
			String[] cellPosAndFileNames) {
		fileNameArrayLength = cellPosAndFileNames.length;
		command = new StringBuffer("DC");
		command.append(",");
		command.append(sendByFTP ? "Beam_Ftp" : "Beam");
		command.append(",");
		command.append(gridSize);
		command.append(",");
		command.append(pictureSize);
		command.append(",");
		// Entries are joined with commas and no trailing one. An empty array leaves the command
		// ending in a comma after the picture size.
		for (int i = 0; i < fileNameArrayLength; i ++) {
			command.append(cellPosAndFileNames[i]);
			if (i != fileNameArrayLength - 1)
				command.append(",");
		}
		if (isDebugMode)
			CommonLogger.log(getClass().getSimpleName(), "SendPicture command = " + command);
		return command.toString();
	}

	public String generateSendMovieNotificationCommand(
			boolean sendByFTP,
			String movieName) {
		command = new StringBuffer("DC");
		command.append(",");	
		command.append(sendByFTP ? "Add_Movie_Ftp" : "Add_Movie");
		command.append(",");	
		command.append("640_480");
		command.append(",");	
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
		// NO_WRAP leaves out line breaks, and the base64 alphabet has no comma, so the encoded
		// data stays one comma-separated field.
		base64EncodedByteArray = Base64.encode(byteStream, Base64.NO_WRAP);
		return base64EncodedByteArray;
	}
}
