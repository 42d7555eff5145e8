/*
 * Plain holder of a status code, the last sub-command and an error message, with a one-line
 * toString for logging.
 */
package com.velnedor.hiTeach.meta;

/**
 * The status the host reported for the last command.
 */
public class CommandStatus {
	private int statusCode = 0;
	private String lastSubCommand = "";
	private String errorMessage = "";
	
	public int getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	public String getLastSubCommand() {
		return lastSubCommand;
	}
	public void setLastSubCommand(String lastSubCommand) {
		// A null sub-command is stored as an empty string, so getLastSubCommand and toString never
		// show null for it.
		this.lastSubCommand = (lastSubCommand != null) ? lastSubCommand : "";
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	public String toString() {
		return "SubCommand = " + lastSubCommand + " Status = " + statusCode + " Message = " + errorMessage;
	}
}
