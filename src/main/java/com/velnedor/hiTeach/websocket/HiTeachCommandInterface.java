/*
 * Defines the command names, sub-command names, separators and integer status codes of a text
 * command protocol. All of them are constants, and interface fields are implicitly public, static
 * and final, so an implementing class can use them unqualified. Most sub-commands come in sets of
 * three: a base value, then the same text with "_Enable" and then with "_Disable" appended.
 * Constant names and values do not always agree: SUBCMD_PAGE_DOWN is "Page_Inc". When matching or
 * building a token, go by the string value, not the name.
 */
package com.velnedor.hiTeach.websocket;

public interface HiTeachCommandInterface {
	public static final String CMD_CONTROL = "Cmd";
	/**
	 * CMD_CAMERA's value "DC" is also the prefix of the SUBCMD_DC_STEP set near the end.
	 */
	public static final String CMD_CAMERA = "DC";
	
	public static final String CMD_BIND_DEVICE = "Bind";
	public static final String CMD_INFO = "Info";
	public static final String CMD_OPERATION_STATE = "State";
	public static final String CMD_ERROR = "Error";
	public static final String CMD_FILE = "File";
	
	/**
	 * The reply-side value is "Report", not a form of "Auth", so the two cannot be paired by text.
	 */
	public static final String SUBCMD_REQUEST_AUTH = "Auth";
	public static final String SUBCMD_RECV_AUTH_STATUS = "Report";
	
	/**
	 * The two _Ftp values are SUBCMD_SEND_PICTURE and SUBCMD_SEND_MOVIE with "_Ftp" appended;
	 * SUBCMD_FILE_UPLOAD has no such twin.
	 */
	public static final String SUBCMD_FILE_UPLOAD = "Add";
	public static final String SUBCMD_SEND_PICTURE = "Beam";
	public static final String SUBCMD_SEND_MOVIE = "Add_Movie";
	public static final String SUBCMD_SEND_FTP_PICTURE = "Beam_Ftp";
	public static final String SUBCMD_SEND_FTP_MOVIE = "Add_Movie_Ftp";

	/**
	 * "Inc" goes with DOWN and "Dec" with UP, so page down is sent as "Page_Inc" and page up as
	 * "Page_Dec".
	 */
	public static final String SUBCMD_PAGE_DOWN = "Page_Inc";
	public static final String SUBCMD_PAGE_UP = "Page_Dec";
	public static final String SUBCMD_PAGE_ADD = "Page_Add";
	public static final String SUBCMD_PAGE_MINIMIZE = "Page_Min";
	
	/**
	 * Each value is the base value above with "_Enable" appended; the next block does the same
	 * with "_Disable".
	 */
	public static final String SUBCMD_PAGE_DOWN_ENABLE = "Page_Inc_Enable";
	public static final String SUBCMD_PAGE_UP_ENABLE = "Page_Dec_Enable";
	public static final String SUBCMD_PAGE_ADD_ENABLE = "Page_Add_Enable";
	public static final String SUBCMD_PAGE_MINIMIZE_ENABLE = "Page_Min_Enable";

	public static final String SUBCMD_PAGE_DOWN_DISABLE = "Page_Inc_Disable";
	public static final String SUBCMD_PAGE_UP_DISABLE = "Page_Dec_Disable";
	public static final String SUBCMD_PAGE_ADD_DISABLE = "Page_Add_Disable";
	public static final String SUBCMD_PAGE_MINIMIZE_DISABLE = "Page_Min_Disable";
	
	/**
	 * Start and stop are spelled "Live_Video_", while the hide, enable and disable values below
	 * use "LiveVideo_"; these are distinct strings.
	 */
	public static final String SUBCMD_LIVE_VIDEO_START = "Live_Video_Start";
	public static final String SUBCMD_LIVE_VIDEO_STOP = "Live_Video_Stop";

	public static final String SUBCMD_LIVE_VIDEO_HIDE = "LiveVideo_Hide";
	public static final String SUBCMD_LIVE_VIDEO_ENABLE = "LiveVideo_Enable";
	public static final String SUBCMD_LIVE_VIDEO_DISABLE = "LiveVideo_Disable";

	public static final String SUBCMD_MOVIE_HIDE = "Movie_Hide";
	public static final String SUBCMD_MOVIE_ENABLE = "Movie_Enable";
	public static final String SUBCMD_MOVIE_DISABLE = "Movie_Disable";

	public static final String SUBCMD_TOOL_PICK_OUT = "Tool_Pickout";
	public static final String SUBCMD_TOOL_PICK_OUT_ENABLE = "Tool_Pickout_Enable";
	public static final String SUBCMD_TOOL_PICK_OUT_DISABLE = "Tool_Pickout_Disable";

	/**
	 * The camera has only enable and disable values, with no base action.
	 */
	public static final String SUBCMD_CAMERA_ENABLE = "Camera_Enable";
	public static final String SUBCMD_CAMERA_DISABLE = "Camera_Disable";

	public static final String SUBCMD_INFO_COMMON = "Common";
	/**
	 * The page info sub-command's value is "Update".
	 */
	public static final String SUBCMD_INFO_PAGE = "Update";
	
	/**
	 * Eleven IRS sets follow, each with an "IRS_" base value and its _Enable and _Disable forms;
	 * SUBCMD_IRS_REQUEST_PAGE's value is "IRS_BeamPage".
	 */
	public static final String SUBCMD_IRS_BUZZIN = "IRS_Buzzin";
	public static final String SUBCMD_IRS_BUZZIN_ENABLE = "IRS_Buzzin_Enable";
	public static final String SUBCMD_IRS_BUZZIN_DISABLE = "IRS_Buzzin_Disable";
	
	public static final String SUBCMD_IRS_SHOW_ANSWER = "IRS_ShowAns";
	public static final String SUBCMD_IRS_SHOW_ANSWER_ENABLE = "IRS_ShowAns_Enable";
	public static final String SUBCMD_IRS_SHOW_ANSWER_DISABLE = "IRS_ShowAns_Disable";
	
	public static final String SUBCMD_IRS_SHOW_CHART = "IRS_ShowChart";
	public static final String SUBCMD_IRS_SHOW_CHART_ENABLE = "IRS_ShowChart_Enable";
	public static final String SUBCMD_IRS_SHOW_CHART_DISABLE = "IRS_ShowChart_Disable";
	
	public static final String SUBCMD_IRS_SEND_PAGE = "IRS_SendPage";
	public static final String SUBCMD_IRS_SEND_PAGE_ENABLE = "IRS_SendPage_Enable";
	public static final String SUBCMD_IRS_SEND_PAGE_DISABLE = "IRS_SendPage_Disable";
	
	public static final String SUBCMD_IRS_PROMPTQA = "IRS_PromptQA";
	public static final String SUBCMD_IRS_PROMPTQA_ENABLE = "IRS_PromptQA_Enable";
	public static final String SUBCMD_IRS_PROMPTQA_DISABLE = "IRS_PromptQA_Disable";
	
	public static final String SUBCMD_IRS_REDO_ANSWER = "IRS_ReAns";
	public static final String SUBCMD_IRS_REDO_ANSWER_ENABLE = "IRS_ReAns_Enable";
	public static final String SUBCMD_IRS_REDO_ANSWER_DISABLE = "IRS_ReAns_Disable";
	
	public static final String SUBCMD_IRS_SHOW_SCORE = "IRS_ShowScore";
	public static final String SUBCMD_IRS_SHOW_SCORE_ENABLE = "IRS_ShowScore_Enable";
	public static final String SUBCMD_IRS_SHOW_SCORE_DISABLE = "IRS_ShowScore_Disable";
	
	public static final String SUBCMD_IRS_PAUSE = "IRS_Pause";
	public static final String SUBCMD_IRS_PAUSE_ENABLE = "IRS_Pause_Enable";
	public static final String SUBCMD_IRS_PAUSE_DISABLE = "IRS_Pause_Disable";
	
	public static final String SUBCMD_IRS_REQUEST_PAGE = "IRS_BeamPage";
	public static final String SUBCMD_IRS_REQUEST_PAGE_ENABLE = "IRS_BeamPage_Enable";
	public static final String SUBCMD_IRS_REQUEST_PAGE_DISABLE = "IRS_BeamPage_Disable";
	
	public static final String SUBCMD_IRS_MINIMIZE = "IRS_Min";
	public static final String SUBCMD_IRS_MINIMIZE_ENABLE = "IRS_Min_Enable";
	public static final String SUBCMD_IRS_MINIMIZE_DISABLE = "IRS_Min_Disable";
	
	public static final String SUBCMD_IRS_SET_ANSWER = "IRS_SetAns";
	public static final String SUBCMD_IRS_SET_ANSWER_ENABLE = "IRS_SetAns_Enable";
	public static final String SUBCMD_IRS_SET_ANSWER_DISABLE = "IRS_SetAns_Disable";
	
	/**
	 * Same three-part pattern as the IRS sets, with the "DC_" prefix.
	 */
	public static final String SUBCMD_DC_STEP = "DC_Step";
	public static final String SUBCMD_DC_STEP_ENABLE = "DC_Step_Enable";
	public static final String SUBCMD_DC_STEP_DISABLE = "DC_Step_Disable";
	
	/**
	 * PICTURE_SIZE_SEPERATOR joins width and height, as DEFAULT_PICTURE_DIMENSION_STRING shows.
	 */
	public static final String ITEM_SEPERATOR = ",";
	public static final String PICTURE_ORDER_SEPERATOR = ";";
	public static final String PICTURE_SIZE_SEPERATOR = "_";

	/**
	 * Must equal the width, PICTURE_SIZE_SEPERATOR and the height joined: 1024, "_" and 768 give
	 * "1024_768"; change the string and both numbers together.
	 */
	public static final String DEFAULT_PICTURE_DIMENSION_STRING = "1024_768";
	public static final int DEFAULT_PICTURE_WIDTH = 1024;
	public static final int DEFAULT_PICTURE_HEIGHT = 768;

	/**
	 * The codes 0 to 3 are general results. The 1000s are named for file transfer and Base64
	 * decoding, and the 2000s for binding, with success at 2000 and the other two outcomes at 2010
	 * and 2020.
	 */
	public static final int STATUS_OPERATION_SUCCESS = 0;
	public static final int STATUS_UNKNOWN_ERROR = 1;
	public static final int STATUS_UNKNOWN_COMMAND = 2;
	public static final int STATUS_PARAMS_ERROR = 3;
	public static final int STATUS_BASE64_DECODE_ERROR = 1010;
	public static final int STATUS_FILE_TRANSFER_SUCCESS = 1000;
	public static final int STATUS_BIND_EXISTED = 2010;
	public static final int STATUS_BIND_NEVER = 2020;
	public static final int STATUS_BIND_SUCCESS = 2000;

	public static final int STATUS_PARSE_ERROR = 9901;
}
