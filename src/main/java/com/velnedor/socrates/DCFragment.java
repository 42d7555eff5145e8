/*
 * Runs a picture page where the user picks a source (camera or gallery), chooses a grid layout and
 * fills its cells through a DCGridHandler, then uploads the pictures to the host. Screen metrics
 * arrive through setters into static fields, and the derived cell widths go into an array given to
 * the handler in onCreate. Debug mode and storage paths must be set before onCreate, because only
 * their values at that moment reach the handler. Uploading either hands both path lists to the
 * activity for FTP or sends one file per call as byte commands, and it ends with a notification
 * command describing the grid.
 */
package com.velnedor.socrates;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.velnedor.commonInterface.DeviceDimensionInterface;
import com.velnedor.file.FileUtils;
import com.velnedor.graphic.GraphicUtils;
import com.velnedor.graphic.interfaceDef.GraphicInterface;
import com.velnedor.hiTeach.meta.CommandStatus;
import com.velnedor.hiTeach.websocket.CommandGenerator;
import com.velnedor.hiTeach.websocket.HiTeachCommandInterface;
import com.velnedor.socrates.interfaceDef.DCGridInterface;
import com.velnedor.socrates.interfaceDef.FragmentTraceInterface;
import com.velnedor.socrates.interfaceDef.PictureInterface;
import com.velnedor.utils.CommonLogger;
import com.velnedor.utils.UIHelper;

import java.io.ByteArrayOutputStream;

/**
 * The unqualified constants used below (grid types, source types, request codes, status codes)
 * come from the implemented interfaces, since none are declared here.
 */
public class DCFragment extends Fragment implements FragmentTraceInterface,
        HiTeachCommandInterface, DCGridInterface, GraphicInterface, PictureInterface, DeviceDimensionInterface{
	private ProgressDialog progressDialog;
	private LinearLayout.LayoutParams linearLayoutParams; 
	private ViewGroup.LayoutParams viewGroupParams;
	
	private DCGridHandler gridHandler;
	private ImageButton backBtn;
	private ImageButton uploadBtn;
	/**
	 * Its length sets how many consecutive button IDs, starting at grid1Btn, initializeUI binds to
	 * the grid switch listener.
	 */
	private ImageButton[] gridSwitchButtons = new ImageButton[GRID_CELL_NUMBER.length];
	private Switch sourceSwitch;
	private GridView pictureGrid;
	private LinearLayout dcHintLayout;
	private FrameLayout dcSourceSwitchFrameArea;
	private FrameLayout dcPictureGridArea;
	private LinearLayout dcGridSwitchArea;
	private TextView panelSpaceView;
	private ImageView thumbImageView;
	
	private int largeCellWidth;
	private int mediumCellWidth;
	private int smallCellWidth;
	private int gridAvailableWidth;
	/**
	 * Filled by calculatePictureGridDimension at indices 0 to 4, so GRID_COLUMN_NUMBER must hold
	 * at least five entries. The same array reference is passed to the grid handler in onCreate.
	 */
	private int[] gridCellWidths = new int[GRID_COLUMN_NUMBER.length];
	private int buttonResID;
	/**
	 * Read only by initializeUI to set the switch's starting state; later switch changes go
	 * straight to the handler and never update this field.
	 */
	private int sourceType = SRC_CAMERA;
	/**
	 * Survives view recreation, so initializeUI reloads the grid the user last picked instead of
	 * GRID1.
	 */
	private int gridType = GRID1;

	private String command;
	private String[] imageFilePaths;
	private String[] uploadFilePaths;
	private CommandGenerator cmdGenerator = new CommandGenerator();
	/**
	 * Keeps the default until setImageDimensionString is called or uploadBitmapStream decodes its
	 * first image.
	 */
	private String imageDimensionString = DEFAULT_PICTURE_DIMENSION_STRING;
	/**
	 * Cursor used by both streaming upload methods; imageFilePaths and uploadFilePaths are read at
	 * the same index, so they must be the same length and in the same order.
	 */
	private int imageIndex;
	private ByteArrayOutputStream outputStream = null;
	private byte[] imageByteArray = null;
	private byte[] commandByteArray;
	private String photoPath = PreferencesFragment.DEFAULT_PHOTO_PATH;
	private String galleryPath = PreferencesFragment.DEFAULT_GALLERY_PATH;
	private boolean isDebugMode = false;
	private boolean dcDevMode = false;
	
	private Toast toastMessage;
	private CommandStatus commandStatus;
	private int statusCode;
	private String lastSubCommand;
	/**
	 * Lets setThumbnailForCurrentCell make the upload button visible once per hide, rather than on
	 * every filled cell.
	 */
	private boolean hideUploadBtn = true;
	
	/**
	 * Selects the FTP path or the byte-command path in handleUploadPictures, and is also passed
	 * into the notification command.
	 */
	private boolean sendFTPPicture = true;
	
	/**
	 * Static, so the values are shared by every instance and remain from the last setter call; all
	 * default to zero until set.
	 */
	private static int dpi;
	private static int displayViewWidth;
	private static int gridLeftRightPadding;
	private static int cellRightMargin;
	private static int gridTopBottomPadding;
	private static int cellBottomMargin;
	private static float cellNumberTextSize;
	private static int cellNumberTextViewWidth;
	private static int cellNumberTextViewMargin;
	
	/**
	 * Forwards the new source to the grid handler only; the sourceType field is left as it was.
	 */
	private CompoundButton.OnCheckedChangeListener sourceSwitchOnChangedListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Checked selects SRC_CAMERA, which is logged as Camera. Unchecked selects SRC_GALLERY,
			// logged as Gallery.
			if(isChecked){
				gridHandler.setSourceType(SRC_CAMERA);
			} else {
				gridHandler.setSourceType(SRC_GALLERY);
			}
			if(isDebugMode){
				CommonLogger.log("SourceSwitchOnChange", "Switch to " + (isChecked ? "Camera" : "Gallery"));
			}
		}	
	};
	
	/**
	 * Back asks the activity for the previous fragment; upload starts handleUploadPictures.
	 */
	private View.OnClickListener controlButtonsOnClickListener = new View.OnClickListener(){
		public void onClick(View view) {
			int id = view.getId();
			switch(id){
				case R.id.backBtn:
					((MainActivity)getActivity()).backToPrevFragment();
					break;
				case R.id.uploadDCBtn:
					handleUploadPictures();
					break;
			}
		}
	};
	
	/**
	 * Records the choice in gridType before reloading, so a recreated view restores the same grid.
	 */
	private View.OnClickListener gridSwitchBtnOnClickListener= new View.OnClickListener(){
		public void onClick(View view) {
			int id = view.getId();
			switch(id){
				case R.id.grid1Btn:
					gridType = GRID1;
					gridHandler.loadGrid(GRID1);
					break;
				case R.id.grid2Btn:
					gridType = GRID2;
					gridHandler.loadGrid(GRID2);
					break;
				case R.id.grid4Btn:
					gridType = GRID4;
					gridHandler.loadGrid(GRID4);
					break;
				case R.id.grid6Btn:
					gridType = GRID6;
					gridHandler.loadGrid(GRID6);
					break;
				case R.id.grid9Btn:
					gridType = GRID9;
					gridHandler.loadGrid(GRID9);
					break;
			}
		}
	};

	public void setDebugMode(boolean isDebugMode){
		this.isDebugMode = isDebugMode;
	}
	
	/**
	 * Stores the metrics in the static fields first, because calculatePictureGridDimension reads
	 * those statics rather than its arguments.
	 */
	public void setAndCalculateGridDimension(int dpi, int displayViewWidth, int gridLeftRightPadding, int buttonRightMargin, int gridTopBottomPadding, int cellBottomMargin){
		DCFragment.dpi = dpi;
		DCFragment.displayViewWidth = displayViewWidth;
		DCFragment.gridLeftRightPadding = gridLeftRightPadding;
		DCFragment.cellRightMargin = buttonRightMargin;
		DCFragment.gridTopBottomPadding = gridTopBottomPadding;
		DCFragment.cellBottomMargin = cellBottomMargin;
		if(isDebugMode){
			CommonLogger.log(getClass().getSimpleName(), "displayViewWidth/gridLeftRightPadding/buttonRightMargin = " + displayViewWidth + "/" + gridLeftRightPadding + "/" + buttonRightMargin);
		}
		calculatePictureGridDimension();
	} 
	
	/**
	 * Only stores the values; they are read back through the getters at the end of the class.
	 */
	public void setSmallCellNumberDimension(float cellNumberTextSize, int cellNumberTextViewWidth, int cellNumberTextViewMargin){
		DCFragment.cellNumberTextSize = cellNumberTextSize;
		DCFragment.cellNumberTextViewWidth = cellNumberTextViewWidth;
		DCFragment.cellNumberTextViewMargin = cellNumberTextViewMargin;
	}
	
	public void setDCDevMode(boolean dcDevMode){
		this.dcDevMode = dcDevMode;
	}
	
	public void setSendFTPPicture(boolean sendFTPPicture){
		this.sendFTPPicture = sendFTPPicture;
	}
	
	public void setStoragePath(String photoPath, String galleryPath){
		this.photoPath = photoPath;
		this.galleryPath = galleryPath;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(isDebugMode){
			CommonLogger.log(getClass().getSimpleName(), "DC page is created!");
		}
		// The handler gets the current storage paths and debug flag here, so setters called after
		// onCreate do not reach it. Widths written into gridCellWidths later still go into the
		// array this handler was given.
		gridHandler = new DCGridHandler(getActivity(), gridCellWidths, ((MainActivity)getActivity()).getMainThreadHandler(), this);
		gridHandler.setStoragePath(photoPath, galleryPath);
		gridHandler.setDebugMode(isDebugMode);
		cmdGenerator.setDebugMode(isDebugMode);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.dc_fragment, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fetched once and kept; showCommandStatusMessage reads its current status each time it
		// runs.
		commandStatus = ((MainActivity)getActivity()).getDataParser().getCommandStatus();
		initializeUI();		
	}
	
	/**
	 * A camera result passes a null intent, and any Throwable is logged and swallowed so the page
	 * keeps running. A gallery result is used only with non-null data. Cancelled results and other
	 * request codes do nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(requestCode == SHOT_PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK){
			try{
				gridHandler.getThumbnailFromImageFile(null);
			} catch(Throwable t){
				CommonLogger.log("DCFragment", "Camera service throwable occurs, ready to restart!");
				t.printStackTrace();
			}	
		}
		if(requestCode == PICK_PICTURE_REQUEST_CODE && resultCode == Activity.RESULT_OK){
			if(data != null){
				gridHandler.getThumbnailFromImageFile(data);
			}
		}
	}

	/**
	 * Reports DC_FRAGMENT to the activity as the current trace each time the page becomes visible.
	 */
	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).setCurrentFragmentTrace(DC_FRAGMENT);
		if(isDebugMode){
			CommonLogger.log(getClass().getSimpleName(), "DC page is resumed!");
		}
	}
	
	@Override
	public void onDestroy() {
		// Handler resources are released before the framework tears the fragment down.
		gridHandler.cleanResources();
		super.onDestroy();
	}

	private void initializeUI() {
		// bind event handler for every UI button
		sourceSwitch = (Switch) getView().findViewById(R.id.sourceSwitch);
		sourceSwitch.setOnCheckedChangeListener(sourceSwitchOnChangedListener);
		// The listener is attached first, so if this call changes the switch state the handler is
		// told the source. If the state is already checked, no callback fires.
		sourceSwitch.setChecked(sourceType == SRC_CAMERA);
		backBtn = (ImageButton) getView().findViewById(R.id.backBtn);
		backBtn.setOnClickListener(controlButtonsOnClickListener);
		uploadBtn = (ImageButton) getView().findViewById(R.id.uploadDCBtn);
		uploadBtn.setOnClickListener(controlButtonsOnClickListener);
		// initialize GridView UI and load default grid
		dcHintLayout = (LinearLayout)getView().findViewById(R.id.dcHintLayout);
		pictureGrid = (GridView)getView().findViewById(R.id.pictureGrid);
		// The handler needs the hint layout and the grid view before loadGrid can populate them.
		gridHandler.setResourceAfterFragmentViewCreated(dcHintLayout);
		gridHandler.setPictureGrid(pictureGrid);
		gridHandler.loadGrid(gridType);
		// load grid switch button sets
		buttonResID = R.id.grid1Btn;
		for(ImageButton button : gridSwitchButtons){
			// follow R ID sequence, goes through all grid switch buttons
			button = (ImageButton) getView().findViewById(buttonResID++);
			button.setOnClickListener(gridSwitchBtnOnClickListener);
		}
		
		dcSourceSwitchFrameArea = (FrameLayout)getView().findViewById(R.id.dcSourceSwitchFrameArea);
		dcPictureGridArea = (FrameLayout)getView().findViewById(R.id.dcPictureGridArea);
		panelSpaceView = (TextView)getView().findViewById(R.id.panelSpace);
		thumbImageView = (ImageView)getView().findViewById(R.id.thumbImageView);
		dcGridSwitchArea = (LinearLayout)getView().findViewById(R.id.dcGridSwitchArea);

		// Only three screen cases are adjusted by fixed pixel amounts: width 480 shrinks the
		// areas; width 720 with dpi from 240 to 319 and width 1080 at exactly dpi 320 enlarge
		// them. Any other screen keeps the layout's sizes.
		if(displayViewWidth == 480){
		    viewGroupParams = dcSourceSwitchFrameArea.getLayoutParams();
	        viewGroupParams.height = viewGroupParams.height - 30;
	        dcSourceSwitchFrameArea.setLayoutParams(viewGroupParams);

	        viewGroupParams = panelSpaceView.getLayoutParams();
	        viewGroupParams.width = viewGroupParams.width - 60;
	        panelSpaceView.setLayoutParams(viewGroupParams);
	        
	        viewGroupParams = dcPictureGridArea.getLayoutParams();
	        viewGroupParams.height = viewGroupParams.height - 60;
	        dcPictureGridArea.setLayoutParams(viewGroupParams);

	        viewGroupParams = dcGridSwitchArea.getLayoutParams();
	        viewGroupParams.height = viewGroupParams.height - 50;
	        dcGridSwitchArea.setLayoutParams(viewGroupParams);
        }else if (displayViewWidth == 720 && dpi>=240 && dpi<320){
            viewGroupParams = panelSpaceView.getLayoutParams();
            viewGroupParams.width = viewGroupParams.width + 100;
            panelSpaceView.setLayoutParams(viewGroupParams);
            
            viewGroupParams = dcPictureGridArea.getLayoutParams();
            viewGroupParams.height = viewGroupParams.height + 180;
            dcPictureGridArea.setLayoutParams(viewGroupParams);
            
            viewGroupParams = thumbImageView.getLayoutParams();
            // The thumbnail's params are rebuilt as LinearLayout.LayoutParams so margin fields can
            // be set. On the 720 case, top, left and bottom margins grow by 40, 80 and 180 pixels
            // over the new object's values.
            linearLayoutParams = new LinearLayout.LayoutParams(viewGroupParams);
            linearLayoutParams.topMargin = linearLayoutParams.topMargin + 40;
            linearLayoutParams.leftMargin = linearLayoutParams.leftMargin + 80;
            linearLayoutParams.bottomMargin = linearLayoutParams.bottomMargin + 180;
            thumbImageView.setLayoutParams(linearLayoutParams);
            
            viewGroupParams = dcGridSwitchArea.getLayoutParams();
            viewGroupParams.height = viewGroupParams.height + 50;
            dcGridSwitchArea.setLayoutParams(viewGroupParams);
        }else if (displayViewWidth == 1080 && dpi==320){
            viewGroupParams = dcPictureGridArea.getLayoutParams();
            viewGroupParams.height = viewGroupParams.height + 400;
            dcPictureGridArea.setLayoutParams(viewGroupParams);
            
            viewGroupParams = thumbImageView.getLayoutParams();
            linearLayoutParams = new LinearLayout.LayoutParams(viewGroupParams);
            linearLayoutParams.topMargin = linearLayoutParams.topMargin + 120;
            linearLayoutParams.leftMargin = linearLayoutParams.leftMargin + 80;
            linearLayoutParams.bottomMargin = linearLayoutParams.bottomMargin + 200;
            thumbImageView.setLayoutParams(linearLayoutParams);
            
            viewGroupParams = dcGridSwitchArea.getLayoutParams();
            viewGroupParams.height = viewGroupParams.height + 90;
            dcGridSwitchArea.setLayoutParams(viewGroupParams);
        }
		// create toast message properties
		toastMessage = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
		toastMessage.setGravity(Gravity.CENTER, 0, 0);
		// get font size as integer and assign to toastMessage
		float toastTextSize = Integer.parseInt(getString(R.dimen.toastTextSize).substring(0, 2));
		UIHelper.adjustToastDIPTextSize(toastMessage, toastTextSize);
	}
	
	/**
	 * Grid padding is counted once and each column adds one right margin. With width 720, padding
	 * 20 and margin 10, large = 690, medium = 680/2 = 340, small = 670/3 = 223. The division is
	 * integer, so the remainder is dropped before Math.round sees it.
	 */
	private void calculatePictureGridDimension(){
		// largeCellWidth = screen width - grid padding - margin of one cell
		gridAvailableWidth = displayViewWidth - (gridLeftRightPadding * 1 + cellRightMargin * 1);
		largeCellWidth = Math.round(gridAvailableWidth / 1);
		// mediumCellWidth = screen width - grid padding - margins of two cells
		gridAvailableWidth = displayViewWidth - (gridLeftRightPadding * 1 + cellRightMargin * 2);
		mediumCellWidth = Math.round(gridAvailableWidth / 2);
		// smallCellWidth = screen width - grid padding - margins of three cells
		gridAvailableWidth = displayViewWidth - (gridLeftRightPadding * 1 + cellRightMargin * 3);
		smallCellWidth = Math.round(gridAvailableWidth / 3);
		// populate gridCellWidths array for later use
		gridCellWidths[0] = largeCellWidth;
		gridCellWidths[1] = mediumCellWidth;
		gridCellWidths[2] = mediumCellWidth;
		gridCellWidths[3] = smallCellWidth;
		gridCellWidths[4] = smallCellWidth;
		if(isDebugMode){
			CommonLogger.log(getClass().getSimpleName(), "largeCellWidth/mediumCellWidth/smallCellWidth = " + largeCellWidth + "/" + mediumCellWidth + "/" + smallCellWidth);
		}
	}
	
	private void handleUploadPictures(){
		// Get image file name list from grid handler
		imageFilePaths = gridHandler.getImageFilePaths();
		uploadFilePaths = gridHandler.getUploadFilePaths();
		// When FTP sending is off, the pictures go to the host one by one as byte commands,
		// starting with the first; each later one follows the host's file-received status.
		if(sendFTPPicture){
			uploadFile();
		} else {
			// Resets the cursor so a repeated upload starts again from the first file.
			imageIndex = 0;
			uploadFilestream();
		}
	}

	/**
	 * The whole list is handed to the activity in one call; no notification is sent from this
	 * class on this path.
	 */
	private void uploadFile() {
		((MainActivity)getActivity()).uploadFileToFTPServer(imageFilePaths, uploadFilePaths);
	}
	
	/**
	 * Each call sends at most one image, so repeated calls are needed to walk the list; once the
	 * index passes the end, the notification is sent instead. The file is decoded and re-encoded
	 * as JPEG, and the first image's width and height become the dimension string. If decoding
	 * fails, the index does not move and the next call retries the same file. If conversion yields
	 * null, the index still advances without sending. In dev mode commands are built but not sent.
	 */
	public void uploadBitmapStream() {
		// if loop until the last imageFilePath in map
		if(imageIndex >= imageFilePaths.length){
			sendUploadNotification();
			return;
		} else if(isDebugMode){
			CommonLogger.log(getClass().getSimpleName(), "uploadImage : imageIndex = " + imageIndex);
		}
		Bitmap bitmap = GraphicUtils.loadFileToBitmap(imageFilePaths[imageIndex]);
		// Convert bitmap to byte array
		outputStream = new ByteArrayOutputStream();
		if(bitmap != null){
			imageByteArray = GraphicUtils.convertBitmapIntoByteArray(bitmap, outputStream, GraphicUtils.FORMAT_JPEG);
			
			if(imageByteArray != null){
				if(isDebugMode){
					CommonLogger.log(getClass().getSimpleName(), "Convert bitmap to byte array length = " + imageByteArray.length);
				}
				commandByteArray = cmdGenerator.generateFileUploadCommandByteArray(uploadFilePaths[imageIndex], imageByteArray);
				if(!dcDevMode){
					((MainActivity)getActivity()).sendByteCommandToHiTeachHost(commandByteArray);
				}
			}
			if(imageIndex == 0){
				// Get image dimension (width + height) format (String) for command
				imageDimensionString = bitmap.getWidth() + PICTURE_SIZE_SEPERATOR + bitmap.getHeight();
			}
			// Increase image index to load the next cell image
			imageIndex ++;
		} else if(isDebugMode){
			CommonLogger.log(getClass().getSimpleName(), "Load bitmap fail for file = " + imageFilePaths[imageIndex]);
		}
	}
	
	/**
	 * Sends the file's raw bytes without decoding, so imageDimensionString is left unchanged. The
	 * outcome is read from FileUtils' static message ID, which reflects the most recent read.
	 */
	public void uploadFilestream(){
		if(imageIndex >= imageFilePaths.length){
			sendUploadNotification();
		} else {
			if(isDebugMode){
				CommonLogger.log(getClass().getSimpleName(), "uploadImage : imageIndex = " + imageIndex);
			}
			imageByteArray = FileUtils.getByteArrayFromFile(imageFilePaths[imageIndex]);
			// The index advances only when the file read reports FILE_READ, even if the byte array
			// is null. On any other result, the next call retries the same file.
			if(FileUtils.getStaticMessageID() == FileUtils.FILE_READ){
				if(imageByteArray != null){
					if(isDebugMode){
						CommonLogger.log(getClass().getSimpleName(), "Convert file to byte array length = " + imageByteArray.length);
					}
					commandByteArray = cmdGenerator.generateFileUploadCommandByteArray(uploadFilePaths[imageIndex], imageByteArray);
					if(!dcDevMode){
						((MainActivity)getActivity()).sendByteCommandToHiTeachHost(commandByteArray);
					}
				}
				imageIndex ++;
			} else {
				if(isDebugMode){
					CommonLogger.log(getClass().getSimpleName(), "Get byte array fail for file = " + imageFilePaths[imageIndex]);
				}
			}
		}
	}

	/**
	 * The command carries the FTP flag, the handler's cell count, the current dimension string and
	 * its cell-to-file map; dev mode builds it without sending.
	 */
	public void sendUploadNotification(){
		command = cmdGenerator.generateSendPictureNotificationCommand(sendFTPPicture, gridHandler.getNumOfCells(), imageDimensionString, gridHandler.getCellPosAndFileNames());
		if(!dcDevMode){
			((MainActivity)getActivity()).sendCommandToHiTeachHost(command);
		}
	}
	
	/**
	 * Returns with no message when commandStatus is null. Transfer success shows the upload
	 * message, and the four error codes show the status's own error text. Operation success shows
	 * the beam message only when the last sub-command is SUBCMD_SEND_PICTURE, so lastSubCommand
	 * must be non-null there. Any other code shows nothing.
	 */
	public void showCommandStatusMessage(){
		if(commandStatus != null){
			statusCode = commandStatus.getStatusCode();
			lastSubCommand = commandStatus.getLastSubCommand();
			if(statusCode == STATUS_FILE_TRANSFER_SUCCESS){
				toastMessage.setText(R.string.upload_file_success);
				toastMessage.show();
			} else if(statusCode == STATUS_UNKNOWN_ERROR || 
					statusCode == STATUS_UNKNOWN_COMMAND ||
							statusCode == STATUS_PARAMS_ERROR ||
									statusCode == STATUS_BASE64_DECODE_ERROR){
				toastMessage.setText(commandStatus.getErrorMessage());
				toastMessage.show();
			} else if(statusCode == STATUS_OPERATION_SUCCESS && lastSubCommand.equals(SUBCMD_SEND_PICTURE)){
				toastMessage.setText(R.string.dc_beam_success_message);
				toastMessage.show();
			}
		}
	}
	
	/**
	 * Has no effect before initializeUI creates the toast.
	 */
	public void displayStatusMessage(String statusMessage){
		if(toastMessage != null){
			toastMessage.setText(statusMessage);
			toastMessage.show();
		}
	}
	
	/**
	 * Resetting the flag makes the next call to setThumbnailForCurrentCell show the button again.
	 */
	public void hideUploadButton(){
		uploadBtn.setVisibility(View.INVISIBLE);
		hideUploadBtn = true;
	}

	/**
	 * The message text is wrapped in h1 tags. The dialog stays until hideProgressDialogHint
	 * dismisses it.
	 */
	public void displayProgressDialogHint(int messageResID) {
		progressDialog = UIHelper.createHTMLStyleProgressDialog(getActivity(), 
				"<h1>" + getText(messageResID).toString() + "</h1>");
	}
	
	/**
	 * Clearing the reference makes a second call a no-op.
	 */
	public void hideProgressDialogHint() {
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}	
	
	/**
	 * The first cell filled after the button was hidden makes the upload button visible.
	 */
	public void setThumbnailForCurrentCell(){
		// Set thumbnail for the current cell
		gridHandler.setThumbnailForCurrentCell();
		// Put cell position and full path image file name into map after setting thumbnail
		gridHandler.putCellPosAndImageFilePathIntoMap();
		// Show upload button
		if(hideUploadBtn){
			uploadBtn.setVisibility(View.VISIBLE);
			hideUploadBtn = false;
		}
	}
	
	/**
	 * Builds width, separator, height. For example, Point(800, 600) gives "800", the separator,
	 * then "600". uploadBitmapStream overwrites this when it decodes index 0.
	 */
	public void setImageDimensionString(Point scaledImageDimension){
		imageDimensionString = scaledImageDimension.x + PICTURE_SIZE_SEPERATOR + scaledImageDimension.y;
	}
	
	/**
	 * The getters return the static values last given to the setters, or zero if no setter has
	 * run.
	 */
	public int getCellRightMargin(){
		return cellRightMargin;
	}
	
	public int getCellBottomMargin(){
		return cellBottomMargin;
	}
	
	public float getCellNumberTextSize(){
		return cellNumberTextSize;
	}
	
	public int getCellNumberTextViewWidth(){
		return cellNumberTextViewWidth;
	}
	
	public int getCellNumberTextViewMargin(){
		return cellNumberTextViewMargin;
	}
}
