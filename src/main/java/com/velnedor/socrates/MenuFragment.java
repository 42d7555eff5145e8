/*
 * Shows the teaching menu: current and total page numbers, connection status, a grid of command
 * cells, and the about, send-page, page-down and page-up buttons. setAndCalculateGridDimension
 * must run before the view is built, because initializeUI passes menuCellWidth and
 * displayViewWidth to the grid adapter. onActivityCreated takes page info and operation state from
 * the activity's data parser and wires the views, and onResume refreshes the page text, connection
 * text and button states. Clicks turn sub-commands into command strings through CommandGenerator
 * and send them to the host through MainActivity, or open another screen, then log the text after
 * the first comma.
 */
package com.velnedor.socrates;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnedor.commonInterface.DeviceDimensionInterface;
import com.velnedor.hiTeach.meta.EStage;
import com.velnedor.hiTeach.meta.OperationStage;
import com.velnedor.hiTeach.meta.PageInfo;
import com.velnedor.hiTeach.websocket.CommandGenerator;
import com.velnedor.hiTeach.websocket.HiTeachCommandInterface;
import com.velnedor.socrates.adapter.MenuGridAdapter;
import com.velnedor.socrates.interfaceDef.FragmentTraceInterface;
import com.velnedor.socrates.interfaceDef.MenuGridInterface;
import com.velnedor.utils.CommonLogger;

import java.text.DecimalFormat;

/**
 * The SUBCMD_, CELL_INDEX_, MENU_FRAGMENT and MENU_GRID_COLUMN_NUM constants used below are not
 * declared in this class, so they reach it through the implemented interfaces.
 */
public class MenuFragment extends Fragment 
	implements FragmentTraceInterface, HiTeachCommandInterface, MenuGridInterface, DeviceDimensionInterface{	
	//main fragment UI
	private TextView pageNumText;
	private TextView totalPageNumText;
	private TextView connectionStatusText;
	private GridView menuGridView;
	private ImageButton aboutBtn;
	private ImageButton sendPageBtn;
	private ImageButton pageDownBtn;
	private ImageButton pageUpBtn;
	/**
	 * Scratch reference shared by updateButtonStatus, updateButtonStage and handleButton; it holds
	 * whichever button was mapped last.
	 */
	private ImageButton currentBtn;
	private LinearLayout navigatePanel;
	private LinearLayout menuGridArea;	
	private ViewGroup.LayoutParams viewGroupParams;
	//data parser UI
	private PageInfo pageInfo;
	private OperationStage operationState;
	//misc
	private MenuGridAdapter menuGridAdapter;
	private AboutDialogHandler aboutDialogHandler;
	//tools
	private DecimalFormat formater;
	private CommandGenerator cmdGenerator;
	private boolean isDebugMode;
	//menu grid paremeter
	private static int dpi;
	private static int displayViewWidth;
	private static int menuGridLeftRightPadding;
	private static int menuButtonRightMargin;
	private static int menuGridTopBottomPadding;
	private static int menuGridTextAreaHeight;
	/**
	 * Derived in calculateMenuGridDimension; menuGridHeight is only logged, while menuCellWidth is
	 * passed to each new adapter.
	 */
	private int gridAvailableWidth;
	private int menuCellWidth;
	private int menuGridHeight;
	private int menuGridAreaTopPadding;
	private int menuGridAreaLeftRightPadding;
	//button command & panel state
	private String command;
	private String message;
	/**
	 * Indexed by grid position, so order must match menuGridCellStates and the CELL_INDEX_
	 * constants.
	 */
	private String[] menuGridCellCommands;
	private String cellCommand;
	private EStage[] menuGridCellStates;
	
	public MenuFragment(){			
		// Eleven cells; the empty string at position 4 sends nothing and opens the document camera
		// page instead.
		menuGridCellCommands = new String[]
			{
				SUBCMD_IRS_SHOW_SCORE,
				SUBCMD_IRS_PROMPTQA,
				SUBCMD_IRS_SHOW_CHART,
				SUBCMD_IRS_BUZZIN,
				"", //mapping docu. camera
				SUBCMD_TOOL_PICK_OUT,
				SUBCMD_IRS_MINIMIZE,
				SUBCMD_IRS_SHOW_ANSWER,
				SUBCMD_IRS_PAUSE,
				SUBCMD_LIVE_VIDEO_START,
				SUBCMD_SEND_FTP_MOVIE
			};
		
		// The last two cells start hidden until updateButtonOperationState copies real states in.
		menuGridCellStates = new EStage[]
				{
					EStage.ENABLE,
					EStage.ENABLE,
					EStage.ENABLE,
					EStage.ENABLE,
					EStage.ENABLE, //mapping docu. camera
					EStage.ENABLE,
					EStage.ENABLE,
					EStage.ENABLE,
					EStage.ENABLE,
					EStage.HIDE,
					EStage.HIDE
				};

		// Pads to at least two digits, so 7 shows as "07" and 123 stays "123".
		formater = new DecimalFormat("00");
		cmdGenerator = new CommandGenerator();
		// setDebugMode must be called before onCreate, because that is where the flag is copied
		// into cmdGenerator.
		isDebugMode = false;		
	}

	public void setDebugMode(boolean isDebugMode){
		this.isDebugMode = isDebugMode;
	}
	
	/**
	 * Stores the values in the static fields and recomputes the cell width; call it before
	 * onActivityCreated so the first adapter gets the right width.
	 */
	public void setAndCalculateGridDimension(int dpi, int displayViewWidth, int gridLeftRightPadding, 
			int buttonRightMargin, int gridTopBottomPadding, int menuGridTextAreaHeight){
		MenuFragment.dpi = dpi;
		MenuFragment.displayViewWidth = displayViewWidth;
		MenuFragment.menuGridLeftRightPadding = gridLeftRightPadding;
		MenuFragment.menuButtonRightMargin = buttonRightMargin;
		MenuFragment.menuGridTopBottomPadding = gridTopBottomPadding;
		MenuFragment.menuGridTextAreaHeight = menuGridTextAreaHeight;
		
		calculateMenuGridDimension();
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		CommonLogger.log(getClass().getSimpleName(), "Menu page is created!");
		cmdGenerator.setDebugMode(isDebugMode);	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return inflater.inflate(R.layout.menu_fragment, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// The casts here and below require the host activity to be a MainActivity.
		pageInfo = ((MainActivity)getActivity()).getDataParser().getPageInfo();
		operationState = ((MainActivity)getActivity()).getDataParser().getOperationState();
		
		initializeUI();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		//set current operation page
		((MainActivity)getActivity()).setCurrentFragmentTrace(MENU_FRAGMENT);	
		
		if(isDebugMode)CommonLogger.log(getClass().getSimpleName(), "Menu page is resumed!");
		//update page/total page count when fragment is created
		updatePageInfo();
		//update connection status
		if(((MainActivity)getActivity()).isServerDown())connectionStatusText.setText(R.string.not_connected);
		else connectionStatusText.setText(R.string.connected);
		//update button operation state
		updateButtonOperationState();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(isDebugMode)CommonLogger.log(getClass().getSimpleName(), "Menu page is destroy!");
	}
	
	public void updatePageInfo(){
		// A page number of -1 means no page is known yet; the texts are then left as they are and
		// the null message is logged.
		if(pageInfo != null && pageInfo.getCurrentPageNum() != -1){
			pageNumText.setText(formater.format(pageInfo.getCurrentPageNum()));
			totalPageNumText.setText(formater.format(pageInfo.getTotalPageCount()));
			if(isDebugMode)CommonLogger.log(getClass().getSimpleName(), "update pageNum/totalPageNum to " + 
					pageInfo.getCurrentPageNum() + "/" + pageInfo.getTotalPageCount());
		}
		else if(isDebugMode)CommonLogger.log(getClass().getSimpleName(), "updatePageInfo fail : pageInfo is null!");			
	}
	
	public void updateConnectionStatus(int messageResID){
		// The text view is null until initializeUI runs, so early calls are ignored.
		if(connectionStatusText != null)connectionStatusText.setText(messageResID);
	}
	
	/*
	 * Update the menu grid cell states and the navigation button states from the current operation state.
	 */
	public void updateButtonOperationState(){
		// With no operation state nothing changes, neither the stored cell states nor the buttons.
		if(operationState != null){
			menuGridCellStates[CELL_INDEX_SHOW_SCORE] = operationState.isIrsShowScoreEnable();
			menuGridCellStates[CELL_INDEX_PROMPT_QA] = operationState.isIrsPromptQAEnable();
			menuGridCellStates[CELL_INDEX_SHOW_CHART] = operationState.isIrsShowChartEnable();
			menuGridCellStates[CELL_INDEX_BUZZIN] = operationState.isIrsBuzzinEnable();
			menuGridCellStates[CELL_INDEX_PICK_OUT] = operationState.isToolPickoutEnable();
			menuGridCellStates[CELL_INDEX_MINIZE_IRS] = operationState.isIrsMinimizeEnable();
			menuGridCellStates[CELL_INDEX_SHOW_ANSWER] = operationState.isIrsShowAnswerEnable();
			menuGridCellStates[CELL_INDEX_PAUSE_IRS] = operationState.isIrsPauseEnable();
			//mapping docu. camera
			menuGridCellStates[CELL_INDEX_CAMERA] = operationState.isCameraEnable();
			menuGridCellStates[CELL_INDEX_LIVE_VIDEO] = operationState.isLiveVideoEnable();
			menuGridCellStates[CELL_INDEX_MOVIE] = operationState.isMovieEnable();
			
			// The cell states are always stored, but the grid is rebuilt only when the view exists
			// and the fragment is attached; a later initializeUI then builds its adapter from the
			// stored states.
			if(menuGridView != null && getActivity() != null){
				// A new adapter is built from the current states and set on the grid, rather than
				// refreshing the old one.
				menuGridAdapter = new MenuGridAdapter(getActivity(), menuCellWidth, displayViewWidth, menuGridCellStates);
				menuGridView.invalidateViews();
				menuGridView.setAdapter(menuGridAdapter);
			}

			// Before initializeUI these buttons are null, so mapSubCommandToButton returns null
			// and the calls do nothing.
			updateButtonStage(SUBCMD_IRS_SEND_PAGE, operationState.isIrsSendPageEnable());
			updateButtonStage(SUBCMD_PAGE_DOWN, operationState.isPageDownEnable());
			updateButtonStage(SUBCMD_PAGE_UP, operationState.isPageUpEnable());
		}
	}
	
	public void updateButtonStatus(String subCommand, boolean enable){
		currentBtn = mapSubCommandToButton(subCommand);
		
		if(currentBtn != null){
			currentBtn.setEnabled(enable);
			// Disabled buttons are drawn at half opacity, enabled ones fully opaque.
			currentBtn.setAlpha((enable)?1.0f:0.5f);
		}
	}
	
	public void updateButtonStage(String subCommand, EStage stage){
		currentBtn = mapSubCommandToButton(subCommand);
		
		if(currentBtn != null){
			switch(stage){				
				case ENABLE:
					currentBtn.setEnabled(true);
					currentBtn.setAlpha(1.0f);
					break;
				case DISABLE:
					currentBtn.setEnabled(false);
					currentBtn.setAlpha(0.5f);
					break;
				// Any other stage, such as HIDE, leaves the button as it is.
				default:
					break;
			}
		}
	}	
	
	private void initializeUI(){
		pageNumText = (TextView)getView().findViewById(R.id.pageNumText);
		totalPageNumText = (TextView)getView().findViewById(R.id.totalPageNumText);
		connectionStatusText = (TextView)getView().findViewById(R.id.connectionStatusText);
		menuGridAdapter = new MenuGridAdapter(getActivity(), menuCellWidth, displayViewWidth, menuGridCellStates);
		menuGridView = (GridView)getView().findViewById(R.id.menuGridView);		
		menuGridView.setOnItemClickListener(menuGridOnItemClickListener);		
		menuGridView.setNumColumns(MENU_GRID_COLUMN_NUM);
		menuGridView.setAdapter(menuGridAdapter);
		
		menuGridArea = (LinearLayout)getView().findViewById(R.id.menuGridArea);
		navigatePanel = (LinearLayout)getView().findViewById(R.id.navigatePanel);
		//layout corrections for specific display widths/densities
		if(MenuFragment.displayViewWidth == 480){
			menuGridAreaTopPadding = menuGridArea.getPaddingTop();
			menuGridAreaTopPadding = menuGridAreaTopPadding - 15;
			menuGridAreaLeftRightPadding = menuGridArea.getPaddingLeft();
			menuGridArea.setPadding(menuGridAreaLeftRightPadding, menuGridAreaTopPadding, menuGridAreaLeftRightPadding, 0);
			viewGroupParams = navigatePanel.getLayoutParams();
			viewGroupParams.height = viewGroupParams.height - 40;
			navigatePanel.setLayoutParams(viewGroupParams);
		}
		else if((MenuFragment.displayViewWidth == 720) && (MenuFragment.dpi >= 240 && MenuFragment.dpi < 320)){
			CommonLogger.log("dpi = " + MenuFragment.dpi);
			viewGroupParams = menuGridArea.getLayoutParams();
			viewGroupParams.height = viewGroupParams.height + 140;
			menuGridArea.setLayoutParams(viewGroupParams);
			viewGroupParams = menuGridView.getLayoutParams();
			viewGroupParams.height = viewGroupParams.height + 140;
			menuGridView.setLayoutParams(viewGroupParams);
			viewGroupParams = navigatePanel.getLayoutParams();
			viewGroupParams.height = viewGroupParams.height + 40;
			navigatePanel.setLayoutParams(viewGroupParams);
		}
		else if(MenuFragment.displayViewWidth == 1080 && MenuFragment.dpi == 320){
			viewGroupParams = menuGridView.getLayoutParams();
			viewGroupParams.height = viewGroupParams.height + 340;
			menuGridView.setLayoutParams(viewGroupParams);
		}
		
		aboutBtn = (ImageButton)getView().findViewById(R.id.aboutBtn);
		sendPageBtn = (ImageButton)getView().findViewById(R.id.sendPageBtn);
		pageDownBtn = (ImageButton)getView().findViewById(R.id.pageDownBtn);
		pageUpBtn = (ImageButton)getView().findViewById(R.id.pageUpBtn);
		
		aboutBtn.setOnClickListener(buttonOnClickListener);		
		// Built here, so the about button only works once initializeUI has run.
		aboutDialogHandler = new AboutDialogHandler((MainActivity)getActivity(), displayViewWidth);
		sendPageBtn.setOnClickListener(buttonOnClickListener);
		pageDownBtn.setOnClickListener(buttonOnClickListener);
		pageUpBtn.setOnClickListener(buttonOnClickListener);
	}
	
	private void calculateMenuGridDimension(){
		//display width minus grid paddings and button margins, split into 3 columns
		gridAvailableWidth = displayViewWidth - (menuGridLeftRightPadding*2 + menuButtonRightMargin*2);
		// The division is integer, so any remainder is dropped: 661 also gives 220.
		menuCellWidth = Math.round(gridAvailableWidth / 3);
		
		// Padding plus three rows of cell and caption; with cell 220, caption 40 and padding 20
		// this is 20 + 260 * 3 = 800.
		menuGridHeight = menuGridTopBottomPadding + (menuCellWidth+menuGridTextAreaHeight)*3;		
		if(isDebugMode)CommonLogger.log(getClass().getSimpleName(), "displayViewWidth/cellWidth/menuGridHeight = " + 
				displayViewWidth + "/" + menuCellWidth + "/" + menuGridHeight);
	}
	
	//button control definitions
	private AdapterView.OnItemClickListener menuGridOnItemClickListener = new AdapterView.OnItemClickListener(){		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Grid position indexes the command array directly, matching the adapter's item order.
			cellCommand = menuGridCellCommands[position];			
			// Live video opens the stream screen first, then sends the start command with the
			// stream URL as its parameter.
			if(cellCommand.equals(SUBCMD_LIVE_VIDEO_START)){
				((MainActivity)getActivity()).showLiveVideoActivity();
				String sParam = StreamCameraActivity.getUrl();
				command = cmdGenerator.generateControlCommand(cellCommand, sParam);
				((MainActivity)getActivity()).sendCommandToHiTeachHost(command);
			}			
			else if(cellCommand.equals(SUBCMD_SEND_FTP_MOVIE)){
				// Only a label for the log; no command goes to the host.
				command = "Open Movie";
				((MainActivity)getActivity()).showMovieFragment();
			}
			else if(!cellCommand.equals("")){//button mapping for other functions
				// Every non-empty command other than live video and movie is sent as is, with no
				// parameter.
				command = cmdGenerator.generateControlCommand(cellCommand);
				((MainActivity)getActivity()).sendCommandToHiTeachHost(command);
			}
			else {
				command = "Open DC page";
				((MainActivity)getActivity()).showDCFragment();
			}
			
			// Logs the text after the first comma, or the whole string if there is none: "A,B"
			// logs "B" and "Open Movie" logs "Open Movie".
			message = command.substring((command.indexOf(',') == -1)?0:command.indexOf(',')+1);
			CommonLogger.log("MenuFragment", "execute command = " + message);
		}
	};	
	
	private View.OnClickListener buttonOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Only the four buttons wired in initializeUI reach this switch.
			int id = v.getId();
			switch(id){
				case R.id.aboutBtn:
					// As with the grid, this is only a log label; no host command is sent.
					command = "Open about dialog";
					aboutDialogHandler.createDialog(getActivity());
					break;
				case R.id.sendPageBtn:
					command = cmdGenerator.generateControlCommand(SUBCMD_IRS_SEND_PAGE);
					handleButton(SUBCMD_IRS_SEND_PAGE, command);
					break;
				case R.id.pageDownBtn:
					command = cmdGenerator.generateControlCommand(SUBCMD_PAGE_DOWN);
					handleButton(SUBCMD_PAGE_DOWN, command);
					break;
				case R.id.pageUpBtn:
					command = cmdGenerator.generateControlCommand(SUBCMD_PAGE_UP);
					handleButton(SUBCMD_PAGE_UP, command);
					break;
			}
			
			message = command.substring((command.indexOf(',') == -1)?0:command.indexOf(',')+1);
			CommonLogger.log("MenuFragment", "execute command = " + message);
		}		
	};
	
	/**
	 * Each check is independent, and an unknown sub-command returns null.
	 */
	private ImageButton mapSubCommandToButton(String subCommand){
		ImageButton btn = null;
		
		if(subCommand.equals(SUBCMD_IRS_SEND_PAGE))btn = sendPageBtn;
		if(subCommand.equals(SUBCMD_PAGE_DOWN))btn = pageDownBtn;
		if(subCommand.equals(SUBCMD_PAGE_UP))btn = pageUpBtn;
		
		return btn;
	}
	
	/**
	 * Expects one of the three mapped sub-commands, since the button is used without a null check.
	 */
	private void handleButton(String subCommand, String commandToSend){
		currentBtn = mapSubCommandToButton(subCommand);
		// The button is disabled before the command is sent, so repeated taps send only once; in
		// this class it is enabled again only through updateButtonStage or updateButtonStatus.
		if(currentBtn.isEnabled()){
			currentBtn.setEnabled(false);
			currentBtn.setAlpha(0.5f);
			((MainActivity)getActivity()).sendCommandToHiTeachHost(commandToSend);
		}
	}
}
