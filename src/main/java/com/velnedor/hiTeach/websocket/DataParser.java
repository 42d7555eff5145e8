/*
 * Decodes separator-delimited messages received from the server into meta objects (bind status,
 * lesson info, page info, button states, command status) that callers read through getters. parse
 * ignores strings not starting with one of four command prefixes, splits the rest, takes the
 * command and subcommand from the first two fields, and fills the matching object from later
 * fields by fixed position. Each message kind also raises a received flag; parse only ever sets
 * these to true, so callers clear them through the setters after consuming a result.
 * cleanResources drops the meta objects, after which parsing must stop.
 */
package com.velnedor.hiTeach.websocket;

import com.velnedor.hiTeach.meta.BindAuthInfo;
import com.velnedor.hiTeach.meta.CommandStatus;
import com.velnedor.hiTeach.meta.CommonInfo;
import com.velnedor.hiTeach.meta.EStage;
import com.velnedor.hiTeach.meta.OperationStage;
import com.velnedor.hiTeach.meta.PageInfo;
import com.velnedor.utils.CommonLogger;

public class DataParser implements HiTeachCommandInterface {
	
	/**
	 * Its device ID is what incoming bind reports are compared against; this class never sets it,
	 * so it comes from whoever holds the object returned by getBindAuthInfo.
	 */
	private BindAuthInfo bindAuthInfo = new BindAuthInfo();
	private CommonInfo commonInfo = new CommonInfo();
	private PageInfo pageInfo = new PageInfo();
	private OperationStage operationState = new OperationStage();	
	private CommandStatus commandStatus = new CommandStatus();
	/**
	 * Working state for the current parse call; items, index and statusCode are overwritten on
	 * every call, so one parse must finish before the next begins.
	 */
	private String[] items;
	private String command;
	private String subCommand;
	private boolean isDebugMode = false;
	private boolean receivedBindAuthStatus = false;
	private boolean receivedCommandInfo = false;
	private boolean receivedPageInfo = false;
	private boolean receivedOperationState = false;
	private boolean receivedCommandStatus = false;
	private boolean receivedFileTransferSuccess = false;
	private String pictureSizeString;
	private String[] pictureSize;
	/**
	 * Scratch values from parsing; each keeps its last value when a later field fails to parse.
	 */
	int currentPageNum;
	int totalPageCount;
	int pictureWidth;
	int pictureHeight;
	int index;
	int statusCode;
	
	/**
	 * Values for the parseType argument of parse: only TYPE_ALL enables common info; any other
	 * value, TYPE_PAGE_AND_STATE included, parses every other message kind the same way.
	 */
	public static final int TYPE_ALL = 72001;
	public static final int TYPE_PAGE_AND_STATE = 72002;
	
	public DataParser() {

	}
	
	public void setDebugMode(boolean isDebugMode) {
		this.isDebugMode = isDebugMode;
	}
	
	public BindAuthInfo getBindAuthInfo() { return bindAuthInfo; }
	public CommonInfo getCommonInfo() { return commonInfo; }
	public PageInfo getPageInfo() { return pageInfo; }
	public OperationStage getOperationState() { return operationState; }
	public CommandStatus getCommandStatus() { return commandStatus; }
	
	/**
	 * Each flag is set to true by parse and cleared only through its setter, so a caller waiting
	 * for a reply should reset the flag before sending the request.
	 */
	public boolean receivedBindAuthStatus() { return receivedBindAuthStatus; }
	public void setReceivedBindAuthStatus(boolean receivedBindAuthStatus) { this.receivedBindAuthStatus = receivedBindAuthStatus; }		
	public boolean receivedCommandInfo() { return receivedCommandInfo; }
	public void setReceivedCommandInfo(boolean receivedCommandInfo) { this.receivedCommandInfo = receivedCommandInfo; }
	public boolean receivedPageInfo() { return receivedPageInfo; }
	public void setReceivedPageInfo(boolean receivedPageInfo) { this.receivedPageInfo = receivedPageInfo; }
	public boolean receivedOperationState() { return receivedOperationState; }
	public void setReceivedOperationState(boolean receivedOperationState) { this.receivedOperationState = receivedOperationState; }
	public boolean receivedCommandStatus() { return receivedCommandStatus; }
	public void setReceivedCommandStatus(boolean receivedCommandStatus) { this.receivedCommandStatus = receivedCommandStatus; }
	public boolean receivedFileTransferSuccess() { return receivedFileTransferSuccess; }
	public void setReceivedFileTransferSuccess(boolean receivedFileTransferSuccess) { this.receivedFileTransferSuccess  = receivedFileTransferSuccess; }
	
	/**
	 * Every branch below checks items.length first so that each fixed index it reads exists; e.g.
	 * a bind report splits into command, subcommand, device ID and status code.
	 */
	public void parse(String dataString, int parseType) {
				
		if (dataString.startsWith(CMD_ERROR) || 
			dataString.startsWith(CMD_INFO)  || 
			dataString.startsWith(CMD_OPERATION_STATE) || 
			dataString.startsWith(CMD_BIND_DEVICE)) {
			
			// split treats ITEM_SEPERATOR as a regular expression and drops trailing empty
			// strings, so a message ending in separators yields fewer items than written fields.
			items = dataString.split(ITEM_SEPERATOR);
			index = 0;
			// Get message type.
			try {
				// With a single field, reading items[1] throws and both names become empty, which
				// matches no branch below, so the message is ignored.
				command = items[index++];
				subCommand = items[index++];
			} catch (Exception e) {
				command = "";
				subCommand = "";
			}
			
			// Bind authorization status report.
			if (command.equals(CMD_BIND_DEVICE) &&
				subCommand.equals(SUBCMD_RECV_AUTH_STATUS) &&
				items.length >= index + 2) {
				// Needs at least four items; a report for another device returns at once without
				// setting the received flag.
				if (! items[index++].equals(bindAuthInfo.getDeviceID())) {
					CommonLogger.log(getClass().getSimpleName(), "Skip bind report due to mismatch device ID!");
					return;
				}
				// set flag for received bind authorization status
				receivedBindAuthStatus = true;
				try {
					// A non-numeric status falls back to STATUS_BIND_NEVER, but the received flag
					// is already set, so the report still counts as received.
					statusCode = Integer.parseInt(items[index]);
				} catch (NumberFormatException e) {
					statusCode = STATUS_BIND_NEVER;
				}
				bindAuthInfo.setStatusCode(statusCode);
			}
			// Common info.
			if (command.equals(CMD_INFO) &&
				subCommand.equals(SUBCMD_INFO_COMMON) &&
				parseType == TYPE_ALL &&
				items.length >= index + 4) {
				// set flag for received common info
				receivedCommandInfo = true;
				// Needs six items and parseType TYPE_ALL: activity, lesson and teacher names in
				// that order, then the picture size field.
				commonInfo.setActivityName(items[index++]);
				commonInfo.setLessonName(items[index++]);
				commonInfo.setTeacherName(items[index++]);
				// Get recommended picture size.
				pictureSizeString = items[index++];
				// Only an exactly two-part size, width before height, updates the recommendation;
				// any other shape leaves the previous size untouched, and a non-numeric part
				// resets both to the defaults.
				pictureSize = pictureSizeString.split(PICTURE_SIZE_SEPERATOR);
				if (pictureSize.length == 2) {
					try {
						pictureWidth = Integer.parseInt(pictureSize[0]);
						pictureHeight = Integer.parseInt(pictureSize[1]);					
					} catch (NumberFormatException e) {
						pictureWidth = DEFAULT_PICTURE_WIDTH;
						pictureHeight = DEFAULT_PICTURE_HEIGHT;
						CommonLogger.log(getClass().getSimpleName(), "Number format error, set to default recommend picture size!");
					}
					commonInfo.setRecommendPictureSize(pictureWidth, pictureHeight);
				}
				if (isDebugMode)
					CommonLogger.log(getClass().getSimpleName(), "Parse CommonInfo = " + commonInfo);
			}
			// Page info.
			if (command.equals(CMD_INFO) &&
				subCommand.equals(SUBCMD_INFO_PAGE) &&
				items.length >= index + 2) {				
				// set flag for received page info
				receivedPageInfo = true;
				// Get total page count.
				try {
					// index++ is evaluated before parseInt can throw, so even when the total is
					// not a number the current page is still read from the next field; a failed
					// field leaves the PageInfo value unchanged.
					totalPageCount = Integer.parseInt(items[index++]); 
					pageInfo.setTotalPageCount(totalPageCount);
				} catch (NumberFormatException e) {
					CommonLogger.log(getClass().getSimpleName(), "Number format error, set to default value!");
				}
				// Get current page number.
				try {
					currentPageNum = Integer.parseInt(items[index++]);
					pageInfo.setCurrentPageNum(currentPageNum);
				} catch (NumberFormatException e) {
					CommonLogger.log(getClass().getSimpleName(), "Number format error, set to default value!");
				}
				if (isDebugMode)
					CommonLogger.log(getClass().getSimpleName(), "Parse PageInfo = " + pageInfo);
			}
			// State info.
			if (command.equals(CMD_OPERATION_STATE) &&
				items.length >= index + 16) {				
				// set flag for received operation state
				receivedOperationState = true;
				// Needs 18 items. The subcommand itself carries the page-up state and the next 16
				// fields carry one state each at fixed offsets; a token matching neither the
				// enable nor the disable value for its slot leaves that state unchanged.
				if (subCommand.equals(SUBCMD_PAGE_UP_ENABLE)) operationState.setPageUpEnable(EStage.ENABLE);
				if (subCommand.equals(SUBCMD_PAGE_UP_DISABLE)) operationState.setPageUpEnable(EStage.DISABLE);
				if (items[index].equals(SUBCMD_PAGE_DOWN_ENABLE)) operationState.setPageDownEnable(EStage.ENABLE);
				if (items[index].equals(SUBCMD_PAGE_DOWN_DISABLE)) operationState.setPageDownEnable(EStage.DISABLE);
				if (items[index + 1].equals(SUBCMD_PAGE_MINIMIZE_ENABLE)) operationState.setPageMinimizeEnable(EStage.ENABLE);
				if (items[index + 1].equals(SUBCMD_PAGE_MINIMIZE_DISABLE)) operationState.setPageMinimizeEnable(EStage.DISABLE);
				if (items[index + 2].equals(SUBCMD_PAGE_ADD_ENABLE)) operationState.setPageAddEnable(EStage.ENABLE);
				if (items[index + 2].equals(SUBCMD_PAGE_ADD_DISABLE)) operationState.setPageAddEnable(EStage.DISABLE);
				if (items[index + 3].equals(SUBCMD_IRS_SHOW_SCORE_ENABLE)) operationState.setIrsShowScoreEnable(EStage.ENABLE);
				if (items[index + 3].equals(SUBCMD_IRS_SHOW_SCORE_DISABLE)) operationState.setIrsShowScoreEnable(EStage.DISABLE);
				if (items[index + 4].equals(SUBCMD_IRS_SHOW_ANSWER_ENABLE)) operationState.setIrsShowAnswerEnable(EStage.ENABLE);
				if (items[index + 4].equals(SUBCMD_IRS_SHOW_ANSWER_DISABLE)) operationState.setIrsShowAnswerEnable(EStage.DISABLE);
				if (items[index + 5].equals(SUBCMD_IRS_REDO_ANSWER_ENABLE)) operationState.setIrsRedoAnswerEnable(EStage.ENABLE);
				if (items[index + 5].equals(SUBCMD_IRS_REDO_ANSWER_DISABLE)) operationState.setIrsRedoAnswerEnable(EStage.DISABLE);
				if (items[index + 6].equals(SUBCMD_IRS_PROMPTQA_ENABLE)) operationState.setIrsPromptQAEnable(EStage.ENABLE);
				if (items[index + 6].equals(SUBCMD_IRS_PROMPTQA_DISABLE)) operationState.setIrsPromptQAEnable(EStage.DISABLE);
				if (items[index + 7].equals(SUBCMD_IRS_BUZZIN_ENABLE)) operationState.setIrsBuzzinEnable(EStage.ENABLE);
				if (items[index + 7].equals(SUBCMD_IRS_BUZZIN_DISABLE)) operationState.setIrsBuzzinEnable(EStage.DISABLE);
				if (items[index + 8].equals(SUBCMD_IRS_PAUSE_ENABLE)) operationState.setIrsPauseEnable(EStage.ENABLE);
				if (items[index + 8].equals(SUBCMD_IRS_PAUSE_DISABLE)) operationState.setIrsPauseEnable(EStage.DISABLE);
				if (items[index + 9].equals(SUBCMD_IRS_SHOW_CHART_ENABLE)) operationState.setIrsShowChartEnable(EStage.ENABLE);
				if (items[index + 9].equals(SUBCMD_IRS_SHOW_CHART_DISABLE)) operationState.setIrsShowChartEnable(EStage.DISABLE);
				if (items[index + 10].equals(SUBCMD_IRS_SET_ANSWER_ENABLE)) operationState.setIrsSetAnswerEnable(EStage.ENABLE);
				if (items[index + 10].equals(SUBCMD_IRS_SET_ANSWER_DISABLE)) operationState.setIrsSetAnswerEnable(EStage.DISABLE);
				if (items[index + 11].equals(SUBCMD_IRS_REQUEST_PAGE_ENABLE)) operationState.setIrsRequestPageEnable(EStage.ENABLE);
				if (items[index + 11].equals(SUBCMD_IRS_REQUEST_PAGE_DISABLE)) operationState.setIrsRequestPageEnable(EStage.DISABLE);
				if (items[index + 12].equals(SUBCMD_IRS_SEND_PAGE_ENABLE)) operationState.setIrsSendPageEnable(EStage.ENABLE);
				if (items[index + 12].equals(SUBCMD_IRS_SEND_PAGE_DISABLE)) operationState.setIrsSendPageEnable(EStage.DISABLE);
				if (items[index + 13].equals(SUBCMD_IRS_MINIMIZE_ENABLE)) operationState.setIrsMinimizeEnable(EStage.ENABLE);
				if (items[index + 13].equals(SUBCMD_IRS_MINIMIZE_DISABLE)) operationState.setIrsMinimizeEnable(EStage.DISABLE);				
				if (items[index + 14].equals(SUBCMD_TOOL_PICK_OUT_ENABLE)) operationState.setToolPickoutEnable(EStage.ENABLE);
				if (items[index + 14].equals(SUBCMD_TOOL_PICK_OUT_DISABLE)) operationState.setToolPickoutEnable(EStage.DISABLE);
				if (items[index + 15].equals(SUBCMD_DC_STEP_ENABLE)) operationState.setDcStepEnable(EStage.ENABLE);	
				if (items[index + 15].equals(SUBCMD_DC_STEP_DISABLE)) operationState.setDcStepEnable(EStage.DISABLE);	
				// Video bridge states, only present in longer state reports.
				if (items.length >= 21) {				
					if (items[index + 16].equals(SUBCMD_CAMERA_ENABLE)) operationState.setCameraEnable(EStage.ENABLE);
					if (items[index + 16].equals(SUBCMD_CAMERA_DISABLE)) operationState.setCameraEnable(EStage.DISABLE);
					if (items[index + 17].equals(SUBCMD_LIVE_VIDEO_ENABLE)) operationState.setLiveVideoEnable(EStage.ENABLE);
					if (items[index + 17].equals(SUBCMD_LIVE_VIDEO_DISABLE)) operationState.setLiveVideoEnable(EStage.DISABLE);
					if (items[index + 17].equals(SUBCMD_LIVE_VIDEO_HIDE)) operationState.setLiveVideoEnable(EStage.HIDE);
					if (items[index + 18].equals(SUBCMD_MOVIE_ENABLE)) operationState.setMovieEnable(EStage.ENABLE);
					if (items[index + 18].equals(SUBCMD_MOVIE_DISABLE)) operationState.setMovieEnable(EStage.DISABLE);
					if (items[index + 18].equals(SUBCMD_MOVIE_HIDE)) operationState.setMovieEnable(EStage.HIDE);
				} else {
					// Defaults when no video bridge states are reported.
					operationState.setCameraEnable(EStage.ENABLE);
					operationState.setLiveVideoEnable(EStage.HIDE);
					operationState.setMovieEnable(EStage.HIDE);					
				}					
			}
			// Error message.
			if (command.equals(CMD_ERROR) &&
				items.length >= index + 2) {				
				// set flag for received command status
				receivedCommandStatus = true;
				// Needs four items: subcommand, numeric status, then error message. As in the page
				// branch, index advances even when the status fails to parse, so the message is
				// still read from the fourth item.
				commandStatus.setLastSubCommand(subCommand);
				try {
					// STATUS_FILE_TRANSFER_SUCCESS sets the file-transfer flag. Nothing here clears
					// it; only its setter does.
					statusCode = Integer.parseInt(items[index++]);
					// File received successfully by server.
					if(statusCode == STATUS_FILE_TRANSFER_SUCCESS)
						receivedFileTransferSuccess = true;
				} catch (NumberFormatException e) {
					// A non-numeric status becomes STATUS_PARSE_ERROR and so cannot raise the
					// file-transfer flag.
					statusCode = STATUS_PARSE_ERROR;
				}
				commandStatus.setStatusCode(statusCode);			
				commandStatus.setErrorMessage(items[index++]);
				if (isDebugMode)
					CommonLogger.log(getClass().getSimpleName(), "Parse CommandStatus = " + commandStatus);
			}
		}
	}

	/**
	 * Afterwards the getters return null, and parse throws NullPointerException on any bind, info,
	 * state or error message that passes its length check; the received flags keep their values.
	 */
	public void cleanResources() {
		bindAuthInfo = null;
		commonInfo = null;
		pageInfo = null;
		operationState = null;
		commandStatus = null;
	}
}
