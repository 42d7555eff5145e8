/*
 * Runs the app's single activity. It loads preferences, opens logging, sizes the grids, then swaps
 * the setting, menu, DC and preference fragments in one docking layout and gives them shared
 * services. The WebSocket client, UDP listener, upload threads and timers all post to
 * mainThreadHandler, which parses host text, moves between the bind, menu and reconnect states,
 * and turns upload and discovery results into fragment updates. Connection state lives in
 * websocketServerDown, startReconnection, retryCount and isPaused, which onResume, onPause and the
 * handler read together. onCreate must keep its order, because later steps use fields that earlier
 * ones set.
 */
package com.velnedor.socrates;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.velnedor.commonInterface.PreferenceInterface;
import com.velnedor.device.DeviceInfo;
import com.velnedor.device.SystemInfoUtils;
import com.velnedor.device.VersionInfo;
import com.velnedor.file.FileUtils;
import com.velnedor.hiTeach.EBookFTPClient;
import com.velnedor.hiTeach.meta.BindAuthInfo;
import com.velnedor.hiTeach.meta.CommandStatus;
import com.velnedor.hiTeach.meta.CommonInfo;
import com.velnedor.hiTeach.websocket.CommandGenerator;
import com.velnedor.hiTeach.websocket.DataParser;
import com.velnedor.hiTeach.websocket.HiTeachCommandInterface;
import com.velnedor.network.UDPAccess;
import com.velnedor.network.WebSocketAccess;
import com.velnedor.network.interfaceDef.UDPInterface;
import com.velnedor.network.metadata.HostServiceInfo;
import com.velnedor.network.metadata.HostServiceInfoCollector;
import com.velnedor.socrates.adapter.ServiceListAdapter;
import com.velnedor.socrates.core.CommonTimerHandler;
import com.velnedor.socrates.core.DeviceInfoSynchronizer;
import com.velnedor.socrates.core.FileSystemSynchronizer;
import com.velnedor.socrates.core.UploadFileThread;
import com.velnedor.socrates.core.UploadThread;
import com.velnedor.socrates.interfaceDef.CommonInterface;
import com.velnedor.socrates.interfaceDef.FragmentTraceInterface;
import com.velnedor.socrates.interfaceDef.PictureInterface;
import com.velnedor.utils.CommonLogger;
import com.velnedor.utils.DateUtils;
import com.velnedor.utils.UIHelper;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * Unqualified constants used below, such as SETTING_FRAGMENT, the MSG_ and SUBCMD_ values and the
 * STATUS_BIND_ codes, come from the implemented interfaces. Fragments reach the activity's
 * services through these interfaces.
 */
public class MainActivity 
	extends Activity
	implements CommonInterface, PictureInterface, 
			   HiTeachCommandInterface,
			   PreferenceInterface, FragmentTraceInterface,
			   UDPInterface 
{
	/**
	 * 類別成員常數 ...
	 * 
	 */	
	private static final int MOVIE_TIME_10 = 10;
	/**
	 * Passed as the video capture duration limit in showMovieFragment. MediaStore reads
	 * EXTRA_DURATION_LIMIT in seconds, so a capture stops after 30 seconds.
	 */
	private static final int MOVIE_TIME_30 = 30;
	private static final long MOVIE_SIZE_5M = 5491520L;
	
	/**
	 * Request codes for startActivityForResult. onActivityResult tells the movie capture and the
	 * live video activity apart by these values, next to the shot and pick codes it hands on to
	 * dcFragment.
	 */
	private static final int ACTION_TAKE_MOVIE = 90000;
	private static final int ACTION_LIVE_VIDEO = 91000;
	
	/**
	 * Static, so the path set by showMovieFragment is still there when the capture result and the
	 * later upload message arrive. Only one capture path is held at a time, and each new capture
	 * overwrites it.
	 */
	private static String MOVIE_PATH = "";
	/**
	 * Reconnect tuning. Each retry round arms a timer of 20000, at most 3 retries follow the first
	 * failed reconnect, and the handler waits 2000 ms before each retry.
	 */
	private static final int DEFAULT_RETRY_TIMEOUT = 20000;
	private static final int DEFAULT_NUM_OF_RETRY = 3;
	private static final int DEFAULT_RETRY_DELAY = 2000;
	
	/**
	 * 類別成員變數 ... Menu 用的資料
	 * 
	 */
	private static int menuGridLeftRightPadding;
	/**
	 * The menu and picture grid sizes are static. initializeGridDimension fills them from
	 * dimension resources before initializeFragment passes them to the fragments.
	 */
	private static int menuGridTopBottomPadding;
	private static int menuButtonRightMargin;
	private static int menuButtonCaptionTopMargin;
	private static int menuButtonCaptionBottomMargin;	
	private static int menuButtonTextSize;
	/**
	 * Derived as the caption top margin plus the text size plus the caption bottom margin, which
	 * gives the height of the caption area under each menu button.
	 */
	private static int menuGridTextAreaHeight;
	
	/**
	 * 類別成員變數 ... Picture 用的資料
	 * 
	 */
	private static int pictureGridLeftRightPadding;
	private static int pictureGridTopBottomPadding;
	private static int pictureGridCellRightMargin;
	private static int pictureGridCellBottomMargin;
	private static float pictureGridCellNumberTextSize;
	private static int pictureGridCellNumberTextViewWidth;
	private static int pictureGridCellNumberTextViewMargin;	
	
	/**
	 * 類別成員物件 ... Fragment 用的物件
	 * 
	 */		
	private FragmentManager fragmentManager;	
    /**
     * Each fragment is created once in initializeFragment. Every show method commits the same
     * instance again.
     */
    private SettingFragment settingFragment;
    private MenuFragment menuFragment;
    private DCFragment dcFragment;
    private PreferencesFragment preferencesFragment;    
    
    /**
     * 類別成員物件 ... 其他的物件
     * 
     */      
	private CommonTimerHandler commonTimerHandler;
	private FileSystemSynchronizer fileSystemSynchronizer;
    private DataParser dataParser;
    private WebSocketAccess webSocketClient;
    /**
     * Created with the field, so it exists before onCreate sets its debug mode. It builds the
     * bind, control and movie notification command strings sent to the host.
     */
    private CommandGenerator cmdGenerator = new CommandGenerator();
    /**
     * commandStatus, bindAuthInfo and commonInfo are fetched once from the parser in
     * initializeDataParser, and the handler reads them after each parse.
     */
    private CommandStatus commandStatus;
    private DeviceInfoSynchronizer deviceInfo;
    
    private Intent externalIntent;
    private Bundle bundle;
    
    /**
     * The connect, delete and search dialog handlers post their user stop message to
     * mainThreadHandler. The upload one gets no handler here and is tied to the upload thread's
     * handler when the dialog is created.
     */
    private CommonProgressDialogHandler connectProgressDialogHandler;
    private CommonProgressDialogHandler uploadProgressDialogHandler;
    private CommonProgressDialogHandler deleteFileProgressDialogHandler;
    private CommonProgressDialogHandler searchProgressDialogHandler;
    private EBookFTPClient uploadFTPClient;
    private UploadThread uploadThread;
    private UploadFileThread uploadFileThread;
    
    private WifiManager wifiManager;
    private UDPAccess UDPListener;
    private HostServiceInfoCollector serviceInfoCollector;
    /**
     * Replaced on each displayServiceInfoListDialog with the collector's current list, and backs
     * the adapter built there.
     */
    private List<HostServiceInfo> serviceInfoList;
    private ServiceListAdapter serviceListAdapter;
    private ServiceListDialogHandler serviceListDialogHandler;
    
    /**
     * The first discovered service. It is set only when the collector holds exactly one entry on
     * an announcement that may update the UI.
     */
    private HostServiceInfo serviceInfo;
    
    private String receivedString;
    
    /**
     * The persistent identity sent in the bind command. It is loaded from file, or generated once
     * and saved.
     */
    private String deviceID;
    
	/**
	 * 類別成員變數 ... 其他的資料
	 * 
	 */	    
    private int statusCode;
    
    /**
     * Counts reconnect retries. It is reset to 0 when a paused activity resumes with the
     * connection down, and the close handler increments it.
     */
    private int retryCount = 0;
    
    private CommonInfo commonInfo;
    private BindAuthInfo bindAuthInfo;
    
    private String hintString;
    /**
     * Names the current fragment and is compared by reference with the interface constants. Only
     * showSettingFragment and setCurrentFragmentTrace change it, so callers must pass those
     * constant objects.
     */
    private String currentFragTrace = SETTING_FRAGMENT;
    private String versionName;
     
    private Point displayDimension;
    private Point mainViewDimension;
    private int statusBarHeight = 0;
    
    private String wsServerIPAddress = "";
    private String wsServerPort = "";
    
    private String logPath;
    private String photoPath;
    private String galleryPath;
    /**
     * The upload and batch folders use the class defaults, not stored preferences.
     * createStorageFolder still creates both, and the file synchronizer gets uploadPath.
     */
    private String uploadPath = PreferencesFragment.DEFAULT_UPLOAD_PATH;
    private String batchPath = PreferencesFragment.DEFAULT_BATCH_PATH;
    
    /**
     * Holds the COMMAND extra. The value SHOW_PREFERENCE opens the preference fragment in place of
     * the setting fragment and keeps onResume from connecting.
     */
    private String showPreferenceCommand = null;
    
    private String ftpPort;
    private String ftpID;
    private String ftpPWD;
    private int ftpOpenTimeout;
    private int ftpConnectionTimeout;
    private int ftpDataTimeout;
    
    private int UDPListenPort;
    private int UDPListenDelay;
    private int UDPReceiveTimeout;
    private int serviceSearchTimeout;
    
    private int uploadTimeout;
    
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    
    /**
     * True from a resume after a pause until the reconnect succeeds or the retries run out. While
     * it is set, backToSettingFragment does not pop, and the menu and DC fragments get no "not
     * connected" text.
     */
    private boolean startReconnection = false;
    
    /**
     * Starts true, so the first onResume with Wi-Fi on connects. CONNECTION_OPEN clears it (except
     * in DC dev mode) and CONNECTION_CLOSE sets it again.
     */
    private boolean websocketServerDown = true;
    
    /**
     * Set in onPause and cleared at the end of onResume, except when the preference command is
     * present. onResume uses it to choose between a first connect and a reconnect.
     */
    private boolean isPaused = false;
    
    /**
     * Set first in onDestroy, so a close message handled afterwards does not restart service
     * discovery.
     */
    private boolean isDestroyed = false;
    
    private boolean isLowHeapSize = false;
    
    /**
     * While false, the next UDP announcement may show the service list button and fill the IP. The
     * data received branch then sets it to true.
     */
    private boolean updateUIForReceivedInfo = false;
    
    /**
     * 類別成員變數 ... for external preference setting
     * 
     */
    private boolean ftpPassiveMode = true;
    /**
     * These flags, like the ones above them, are overwritten by loadPreference. The initial values
     * only count before onCreate runs.
     */
    private boolean sendFTPPicture = true;
    private boolean blackBack = true;
    private boolean noBack = false;
    private boolean isLogFile = true;
    private boolean isDebugMode = false;
    private boolean noBindMode = false;
    private boolean dcDevMode = false;

	/**
	 * Life cycle functions here ...
	 * 
	 */	
    @Override    
    protected void onCreate(Bundle savedInstanceState) 
    {
        // receiveExternalData runs before loadPreference, so the command extra is ready when
        // onCreate finally chooses between the setting and preference fragments.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        this.receiveExternalData();        
        
        this.versionName = VersionInfo.getVersionName(this);
        this.preferencesFragment = new PreferencesFragment();

        // Preferences load before the folders, the log file, the fragments and the UDP listener,
        // since each of these reads the loaded paths, ports, timeouts and flags.
        this.loadPreference();       
        this.createStorageFolder();              
        
        CommonLogger.defaultPrefix = "SOCR";
        CommonLogger.defaultTag = this.getClass().getSimpleName();
        
        // With file logging, output mode 1002 is set and a log file is opened under logPath, named
        // from the current time in yyyy-MMdd-HHmm-ss form with .txt added. Otherwise mode 1001 is
        // set.
        if (this.isLogFile) 
        {
        	CommonLogger.outputMode = 1002;
        	CommonLogger.openLogFile(logPath + 
        			DateUtils.getCurrentDateString("yyyy-MMdd-HHmm-ss") + ".txt");        	
        }
        else
        {
        	CommonLogger.outputMode = 1001;
        }
        
        // The display size must be known before the device report and before initializeFragment
        // gives displayDimension.x to both grids.
        this.initializeDisplayDimension();        
        DeviceInfo.reportFullDeviceInfo("Socrates", versionName, 
        								displayDimension, displayMetrics, this);
        this.initializeGridDimension();
        this.detectLowHeapSize();

        this.cmdGenerator.setDebugMode(this.isDebugMode);
        
		this.wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		// The parser is built before loadDeviceID, which writes the ID into the parser's
		// BindAuthInfo.
		this.initializeDataParser();
		this.loadDeviceID();
        // Fragments are built before the dialog and discovery setup, because
        // ServiceListDialogHandler is given settingFragment.
        this.initializeFragment();        
        this.initializeConnectionRetryWidget();
        this.initializeUploadWidget();
        this.initializeDeleteFileComponents();
        this.initializeServiceDiscoveryComponents();
        
        // Copies the stored host IP and port into the setting fragment before it is first shown.
        this.updateSettingFragmentFromPreference();    
		if (this.showPreferenceCommand != null && 
				this.showPreferenceCommand.equals("SHOW_PREFERENCE") == true)
		{
			this.showPreferenceFragment();
			if (this.isDebugMode == true)
				CommonLogger.log(this.getClass().getSimpleName(),
								"Receive show preference command!");
		}
		else
		{
			this.showSettingFragment();
		}
    }

    @Override    
    protected void onResume() 
    {	
    	super.onResume();    	
    	
    	if (this.isDebugMode == true)
    		CommonLogger.log(this.getClass().getSimpleName(),
    						"Main activity is resumed!");    	    	
    	
		// With the preference command present, the branch does nothing: no connect is tried, and
		// isPaused is not reset.
		if (this.showPreferenceCommand != null && 
				this.showPreferenceCommand.equals("SHOW_PREFERENCE") == true)
		{

		}
		else
		{
	    	/**
	    	 * Notice :
	    	 * 如果原本的連線是起始的狀態，就去要求建立連接
	    	 * 
	    	 */
	    	
		    if (this.websocketServerDown == true && 
		    	this.wifiManager.isWifiEnabled() == true)
		    {
		    	/**
		    	 * 這裡的 isPaused 使用來區分是否為再連接程序
		    	 * 1.非再連接成功程序
		    	 * 2.再連接成功程序
		    	 * 
		    	 */
		    	if (this.isPaused == false)
		    	{
		    		/**
		    		 * 非再連接成功程序 ...
		    		 * 
		    		 */
		    		boolean result = this.createWebSocketClient(this.wsServerIPAddress, this.wsServerPort);				
		    		// A failed client build returns false, and no connect is tried. The setting
		    		// fragment is then left to show the result.
		    		if (result == true)
		    			this.connectToHiTeachHost();	    			
		    	}
		    	else
		    	{
		    		/**
		    		 * 再連接成功處理程序 ...
		    		 * 
		    		 */
		    		CommonLogger.log(this.getClass().getSimpleName(),
		    					    "Start reconnection");
		    		
		    		// The reconnection flag and the retry count are set before the dialog and the
		    		// reconnect, so the CONNECTION_OPEN or CONNECTION_CLOSE that follows sees
		    		// them.
		    		this.startReconnection = true;
		    		this.retryCount = 0;
		    		
					/**
					 * 在重複接收時，允許顯示時，螢幕需要常亮
					 * 
					 */
		    		this.getWindow().addFlags(
		    					  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);    				
		    		     	
					// Arms the shared timer for DEFAULT_RETRY_TIMEOUT to post
					// MSG_CONNECT_TIMER_STOP and shows the connect dialog, then builds a new
					// client from the stored host.
					this.displayReconnectProgressTimerDialog();
					this.reconnectToHiTeachHost();
		    	}
		    }    			
			this.isPaused = false;		
		}
    }
    
    @Override
    public void onBackPressed()
    {
		/**
		 * 在 MenuFragment 的情況，要執行 close 的動作，以釋放資源
		 * 
		 */    	
    	if (this.currentFragTrace == MENU_FRAGMENT &&
    		this.websocketServerDown == false)
    	{
    		// On the menu while connected, back only destroys the client. It does not pop the back
    		// stack or leave the activity.
    		this.closeConnectionFromHiTeach();   						
    	}  
    	else
    	{
    		super.onBackPressed();
    	}
    }

    @Override
    protected void onPause() 
    {
    	// Marks the pause, so the next onResume treats a down connection as a reconnect rather
    	// than a first connect.
    	this.isPaused = true;
    	
    	if (this.isDebugMode == true)
    		CommonLogger.log(this.getClass().getSimpleName(),
    						"Main activity is paused!");    
    	
        super.onPause();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, 
    								Intent data) 
    {
        switch(requestCode)
        {
	        /**
	         * Notice :
	         * 這兩個回傳代碼交由 DCFragment 接收處理
	         * 
	         */
        	case SHOT_PHOTO_REQUEST_CODE :
        	case PICK_PICTURE_REQUEST_CODE :
        		// Both results are forwarded to dcFragment only if it exists.
        		if (this.dcFragment != null)
        			this.dcFragment.onActivityResult(requestCode, resultCode, data);
        		break;
        		
            // The recorded movie is uploaded only for RESULT_OK and only when the file exists. Its
            // path is used as both the source and the target name.
            case MainActivity.ACTION_TAKE_MOVIE:
                if (resultCode == RESULT_OK) 
                {  
                		File file = new File(MOVIE_PATH);
                		
                		if(file.exists()) 
                		{
                			this.uploadFilesToFtpServer(new String[] {MOVIE_PATH}, 
                										new String[] {MOVIE_PATH});                			
                		}
                		
                }            
                break;
                
			// Returning from the live video activity always sends the live video stop command,
			// whatever the result code.
			case MainActivity.ACTION_LIVE_VIDEO :
				
				String command = this.cmdGenerator.generateControlCommand(
													 SUBCMD_LIVE_VIDEO_STOP); 
      			 
				this.sendCommandToHiTeachHost(command);
				break;
       }         
    }

    @Override
    protected void onDestroy() 
    {
        /**
         * Notice :
         * 釋放 WebSocketClient 及其他資源
         * 
         */ 
    	this.isDestroyed = true;
    	
        // The client is destroyed and then the field is cleared, so requestBindAuthentication and
        // connectToHiTeachHost find null afterwards and do nothing.
        if (this.webSocketClient != null)
            this.webSocketClient.destroy();
        
        this.webSocketClient = null;        
        
        if (this.uploadThread != null)
            this.uploadThread.shutdown(0);
         
        this.uploadThread = null;  
        
        // UDP listening stops before the listener's resources are released. The collector is then
        // released and nulled, which the handler's collector null checks allow for.
        this.UDPListener.stopListenUDP();
        this.UDPListener.cleanResources();
        this.UDPListener = null;
        
        this.serviceInfoCollector.cleanResources();
        this.serviceInfoCollector = null;

    	this.connectProgressDialogHandler = null;
        this.deleteFileProgressDialogHandler = null;
     
        this.uploadFTPClient = null;       
               
        this.dataParser.cleanResources();
        this.dataParser = null;
        
        this.fileSystemSynchronizer.cleanResources();
        this.fileSystemSynchronizer = null;
        
        // The last log line is written before the log file is closed, so it still reaches the
        // file.
        CommonLogger.log("Socrates is destroyed!");
        if (this.isLogFile == true)
        	CommonLogger.closeLogFile();

        super.onDestroy();
    }
    
	/**
	 * OptionMenu functions here ...
	 * 
	 */     
    @Override    
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        return true;
    }

    @Override    
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch(item.getItemId())
        {
            default:
            	break;
        }
        return super.onOptionsItemSelected(item);
    }       
    
	/**
	 * private functions here ...
	 * 
	 */        
    private void receiveExternalData()
    {
    	// Reads the COMMAND string extra only when the launching intent has extras. Otherwise
    	// showPreferenceCommand stays null and the setting fragment is shown.
    	this.externalIntent = this.getIntent();
    	
    	if (this.externalIntent != null)
    	{
    		this.bundle = this.externalIntent.getExtras();
    		if (this.bundle != null)
    			this.showPreferenceCommand = this.bundle.getString("COMMAND");
    	}
    }
    
    private void loadPreference()
    {
    	this.isLogFile = PreferencesFragment.getLogFile(this);
    	this.isDebugMode = PreferencesFragment.getDebugMode(this);
    	this.noBindMode = PreferencesFragment.getNoBindMode(this);
    	this.dcDevMode = PreferencesFragment.getDCDevMode(this);
        this.wsServerIPAddress = PreferencesFragment.getWSHostIP(this);
        this.wsServerPort = PreferencesFragment.getWSHostPort(this);
        this.ftpPassiveMode = PreferencesFragment.getFTPPassiveMode(this);
        this.sendFTPPicture = PreferencesFragment.getSendFTPPicture(this);
        this.ftpPort = PreferencesFragment.getFTPPort(this);
        this.ftpID = PreferencesFragment.getFTPID(this);
        this.ftpPWD = PreferencesFragment.getFTPPWD(this);
        
        // A non-numeric preference falls back to the class default, not to a stored one.
        try
        {
        	this.ftpOpenTimeout = Integer.parseInt(
        						  PreferencesFragment.getFTPOpenTimeout(this));
        }
        catch(NumberFormatException e)
        {
        	this.ftpOpenTimeout = Integer.parseInt(PreferencesFragment.DEFAULT_FTP_OPEN_TIMEOUT);
        }        
        
        try
        {
        	this.ftpConnectionTimeout = Integer.parseInt(
        						  		PreferencesFragment.getFTPConnectionTimeout(this));
        }
        catch(NumberFormatException e)
        {
        	this.ftpConnectionTimeout = Integer.parseInt(PreferencesFragment.DEFAULT_FTP_CONNECTION_TIMEOUT);
        }
        
        try
        {
        	this.ftpDataTimeout = Integer.parseInt(
        						  PreferencesFragment.getFTPDataTimeout(this));
        }
        catch(NumberFormatException e)
        {
        	this.ftpDataTimeout = Integer.parseInt(PreferencesFragment.DEFAULT_FTP_DATA_TIMEOUT);
        }
        
        // The UDP port, delay, receive timeout and search timeout come as ints from the preference
        // helper and need no parsing here.
        this.UDPListenPort = PreferencesFragment.getUDPPort(this);
        this.UDPListenDelay = PreferencesFragment.getUDPListenDelay(this);
        this.UDPReceiveTimeout = PreferencesFragment.getUDPReceiveTimeout(this);
        this.serviceSearchTimeout = PreferencesFragment.getServiceSearchTimeout(this);
        this.blackBack = PreferencesFragment.getBlackBack(this);
        this.noBack = PreferencesFragment.getNoBack(this);
        this.logPath = PreferencesFragment.getLogPath(this);
        this.photoPath = PreferencesFragment.getPhotoPath(this);
        this.galleryPath = PreferencesFragment.getGalleryPath(this);
    }
    
	/**
	 * Creates the log, photo, upload and batch folders. The log folder must exist before onCreate
	 * opens the log file in it.
	 */
	private void createStorageFolder()
	{
		FileUtils.createFolder(this.logPath);
		FileUtils.createFolder(this.photoPath);
		FileUtils.createFolder(this.uploadPath);
		FileUtils.createFolder(this.batchPath);
	}  
    
    private void initializeDisplayDimension()
    {
        this.displayDimension = UIHelper.getCurrentDisplayDimension(this);
        this.statusBarHeight = UIHelper.getStatusBarHeight(this);
        
        this.mainViewDimension = new Point();
        this.mainViewDimension.x = this.displayDimension.x;
        // Height less the status bar. For example, an 800 x 1280 display with a 50 px status bar
        // gives a main view of 800 x 1230.
        this.mainViewDimension.y = this.displayDimension.y - this.statusBarHeight;
        this.displayMetrics = new DisplayMetrics();
    }
    
    private void initializeGridDimension()
    {
        // Pixel sizes are read from dimension resources into the static fields. Only the cell
        // number text size uses getDimension and keeps a fractional float value.
        MainActivity.menuGridLeftRightPadding =
        this.getResources().getDimensionPixelSize(R.dimen.menuButtonGridLeftRightPadding);
        
    	MainActivity.menuGridTopBottomPadding =
    	this.getResources().getDimensionPixelSize(R.dimen.menuButtonGridTopBottomPadding);        
        
        MainActivity.menuButtonRightMargin =
        this.getResources().getDimensionPixelSize(R.dimen.menuButtonRightMargin);
        
        MainActivity.menuButtonCaptionTopMargin =
        this.getResources().getDimensionPixelSize(R.dimen.menuButtonCaptionTopMargin);
        
        MainActivity.menuButtonCaptionBottomMargin =
        this.getResources().getDimensionPixelSize(R.dimen.menuButtonCaptionBottomMargin);
        
        MainActivity.menuButtonTextSize =
        this.getResources().getDimensionPixelSize(R.dimen.menuButtonTextSize);
        
        // For example, a top margin of 8, a text size of 20 and a bottom margin of 6 give a text
        // area of 34 px.
        MainActivity.menuGridTextAreaHeight = MainActivity.menuButtonCaptionTopMargin + 
        									  MainActivity.menuButtonTextSize +
        									  MainActivity.menuButtonCaptionBottomMargin;

        MainActivity.pictureGridLeftRightPadding =
        this.getResources().getDimensionPixelSize(R.dimen.dcPictureGridAreaLeftRightPadding);        
        
        MainActivity.pictureGridTopBottomPadding =
        this.getResources().getDimensionPixelSize(R.dimen.dcPictureGridAreaTopBottomPadding);
        
        MainActivity.pictureGridCellRightMargin =
        this.getResources().getDimensionPixelSize(R.dimen.dcCellRightMargin);
        
        MainActivity.pictureGridCellBottomMargin =
        this.getResources().getDimensionPixelSize(R.dimen.dcCellBottomMargin);
        
        MainActivity.pictureGridCellNumberTextSize =
        this.getResources().getDimension(R.dimen.dcSmallCellNumberTextSize);
        
        MainActivity.pictureGridCellNumberTextViewWidth =
        this.getResources().getDimensionPixelSize(R.dimen.dcSmallCellNumberShapeWidth);
        
        MainActivity.pictureGridCellNumberTextViewMargin =
        this.getResources().getDimensionPixelSize(R.dimen.dcSmallCellNumberTextMargin);
    }
    
    private void detectLowHeapSize()
    {
    	// The result is passed to each picture and file upload thread as the low heap flag.
    	this.isLowHeapSize = SystemInfoUtils.detectLowHeapSize();
    	
    	if (this.isLowHeapSize == true && this.isDebugMode == true)
    		CommonLogger.log("Device is Low heap size!");
    }
    
    private void initializeDataParser()
    {
        this.dataParser = new DataParser();
        this.dataParser.setDebugMode(this.isDebugMode);
        
        // These three objects are fetched once here. The handler reads them after each parse, and
        // loadDeviceID writes the device ID into bindAuthInfo.
        this.bindAuthInfo = this.dataParser.getBindAuthInfo();
        this.commonInfo = this.dataParser.getCommonInfo();
        this.commandStatus = this.dataParser.getCommandStatus();
    }
    
    private void loadDeviceID()
    {
		this.deviceInfo = new DeviceInfoSynchronizer(this);
		
		// A null from the file means no ID is stored. A random UUID is then made and saved, so
		// later launches send the same ID.
		if ((this.deviceID = 
			 this.deviceInfo.loadDeviceIDFromFile()) == null)
		{
			/**
			 * Notice :
			 * 如果找不到，就產生一個，並且寫入檔案記錄
			 * 
			 */
			this.deviceID = UUID.randomUUID().toString();
			this.deviceInfo.saveDeviceIDToFile(this.deviceID);
			CommonLogger.log("Generate device ID = " + this.deviceID);
		}
		
		// The ID is set on the parser's BindAuthInfo. The bind command in
		// requestBindAuthentication uses deviceID directly.
		this.bindAuthInfo.setDeviceID(this.deviceID);
    }
    
    private void initializeFragment()
    {
    	this.fragmentManager = this.getFragmentManager();
    	
		this.settingFragment = new SettingFragment();
        this.settingFragment.setDebugMode(this.isDebugMode);
        
		this.menuFragment = new MenuFragment();
		this.menuFragment.setDebugMode(this.isDebugMode);
		// The menu and DC grids both get the screen density and the full display width, each with
		// its own padding and margins from initializeGridDimension.
		this.menuFragment.setAndCalculateGridDimension(					     
												displayMetrics.densityDpi,
												displayDimension.x, 
												MainActivity.menuGridLeftRightPadding,
												MainActivity.menuButtonRightMargin,
												MainActivity.menuGridTopBottomPadding,
												MainActivity.menuGridTextAreaHeight);
		this.dcFragment = new DCFragment();
		this.dcFragment.setDebugMode(this.isDebugMode);
		this.dcFragment.setAndCalculateGridDimension(
												displayMetrics.densityDpi,
												displayDimension.x, 
												MainActivity.pictureGridLeftRightPadding, 
												MainActivity.pictureGridCellRightMargin,
												MainActivity.pictureGridTopBottomPadding,
												MainActivity.pictureGridCellBottomMargin);
		this.dcFragment.setSmallCellNumberDimension(
												MainActivity.pictureGridCellNumberTextSize,
												MainActivity.pictureGridCellNumberTextViewWidth,
												MainActivity.pictureGridCellNumberTextViewMargin);
		
		// The DC fragment also gets the photo and gallery folders and the DC dev and FTP picture
		// flags from preferences.
		this.dcFragment.setStoragePath(this.photoPath, this.galleryPath);
		this.dcFragment.setDCDevMode(this.dcDevMode);
		this.dcFragment.setSendFTPPicture(this.sendFTPPicture);
    }
    
    private void initializeConnectionRetryWidget()
    {
		String hintString = this.getString(R.string.reconnecting);
        // The handler treats MSG_CONNECT_USER_STOP as a user stop of the connect process.
        this.connectProgressDialogHandler = 
        new CommonProgressDialogHandler(R.layout.connect_progress_dialog, 
        								hintString, 
        								this.mainThreadHandler,
        								MSG_CONNECT_USER_STOP);
    }
    
	private void initializeUploadWidget()
	{    	
		String hintString = this.getString(R.string.wait_for_upload_file);
    	// Built with no stop handler and message 62001. The upload thread's handler is supplied
    	// when the dialog is created.
    	this.uploadProgressDialogHandler =  
    	new CommonProgressDialogHandler(R.layout.connect_progress_dialog, 
						 					hintString,
						 					null,
						 					62001);
	}
    
	private void initializeDeleteFileComponents()
	{
		// The synchronizer is given the upload and photo folders, and is handed to fragments
		// through getFileSystemSynchronizer.
		this.fileSystemSynchronizer = 
			 new FileSystemSynchronizer(this.uploadPath,
								  		this.photoPath);		
		/**
    	 * Notice :
    	 * 刪除的 progress dialog 不使用 timer 逾時的機制
    	 * 
    	 */
		String hintString = this.getString(R.string.wait_for_delete_file);
    	this.deleteFileProgressDialogHandler = 
    	new CommonProgressDialogHandler(R.layout.connect_progress_dialog, 
								 			hintString, 
								 			this.mainThreadHandler,
								 			MSG_DELETE_FILE_USER_STOP);		
	}
    
	private void initializeServiceDiscoveryComponents()
	{
		// The listener is given mainThreadHandler for its data received and listen timeout
		// messages. The port, delay and receive timeout come from preferences.
		this.UDPListener = new UDPAccess(this.UDPListenPort,
									     this.UDPListenDelay,
									     this.UDPReceiveTimeout,
									     this.wifiManager,
									     this.mainThreadHandler,
									     this.isDebugMode);
		
		this.serviceInfoCollector = 
			 new HostServiceInfoCollector(this.isDebugMode);
		
		String hintString = this.getString(R.string.udp_searching);
		this.searchProgressDialogHandler = 
		new CommonProgressDialogHandler(R.layout.connect_progress_dialog, 
										hintString,
										this.mainThreadHandler,
										MSG_SEARCH_SERVICE_USER_STOP);
		
		this.serviceListDialogHandler = 
			 new ServiceListDialogHandler(this.settingFragment, this.isDebugMode);
	}
    
	/**
	 * Activity Handler function here ...
	 * 
	 */	
	private Handler mainThreadHandler = 
	new Handler()
	{        		
        // Dispatches on msg.what and reads arg1 as a message ID and obj as text, with a null obj
        // read as an empty string. The handler is a field initializer, so it exists before
        // onCreate builds the components that post to it, and it runs on the looper of the thread
        // that constructs the activity. Several what checks are separate ifs, so one message can
        // pass more than one branch.
        @Override
        public void handleMessage(Message msg) 
        {
        	String messageString;
        	int messageID = msg.arg1;
        	
        	messageString = (msg.obj != null) ? msg.obj.toString() : "";		        	
        		        		
        	if (msg.what == WebSocketAccess.MSG_WEBSOCKET)
            {
           		if (messageID == WebSocketAccess.TEXT_RECEIVED)
           		{
					// Parsing sets the received flags. Each branch below clears its flag before
					// acting, so each piece of data is handled once.
					MainActivity.this.dataParser.parse(messageString, DataParser.TYPE_ALL);
					
					if (MainActivity.this.dataParser.receivedBindAuthStatus() == true)
					{
						MainActivity.this.dataParser.setReceivedBindAuthStatus(false);
						
						MainActivity.this.statusCode = MainActivity.this.
											      bindAuthInfo.getStatusCode();
						
						// STATUS_BIND_NEVER opens the bind dialog and waits for a later message.
						// STATUS_BIND_SUCCESS and STATUS_BIND_EXISTED both go to the menu, but only
						// success closes the bind dialog.
						if (MainActivity.this.statusCode == STATUS_BIND_NEVER)
						{
							MainActivity.this.settingFragment.displayBindProgressTimerDialog();
							CommonLogger.log("MainActivity", 
								"Bind auth not existed, start bind auth process!");
						}
						
						if (MainActivity.this.statusCode == STATUS_BIND_SUCCESS ||
							MainActivity.this.statusCode == STATUS_BIND_EXISTED)
						{
							if (MainActivity.this.statusCode == STATUS_BIND_SUCCESS)
								MainActivity.this.settingFragment.closeBindProgressTimerDialog();
							
							MainActivity.this.showMenuFragment();
							CommonLogger.log("MainActivity", 
								"Bind auth success, navigate to Menu page!");
						}
					}

					// Page info and operation state go to the menu fragment whichever fragment is
					// current.
					if (MainActivity.this.dataParser.receivedPageInfo() == true)
					{
						MainActivity.this.dataParser.setReceivedPageInfo(false);
						MainActivity.this.menuFragment.updatePageInfo();
					}
					
					if (MainActivity.this.dataParser.receivedCommandStatus() == true)
					{
						MainActivity.this.dataParser.setReceivedCommandStatus(false);
						
						/**
               			 * Notice :
               			 * 在 SETTING_FRAGMENT 收到 Auth 指令狀態時，顯示未授權訊息
               			 * 
               			 */						
						if (MainActivity.this.currentFragTrace == SETTING_FRAGMENT)
						{
							if (MainActivity.this.commandStatus.getLastSubCommand().equals(SUBCMD_REQUEST_AUTH))
							{
								MainActivity.this.settingFragment.updateStatusText(
											      MainActivity.this.getString(R.string.no_auth_hiteach));
							}
						}
					    
						// Every command status updates the menu buttons and the DC message,
						// whether or not those fragments are shown.
						MainActivity.this.menuFragment.updateButtonStatus(
								   MainActivity.this.commandStatus.getLastSubCommand(), true);
						MainActivity.this.dcFragment.showCommandStatusMessage();
						
						// A file transfer success is checked only inside a command status update,
						// and it starts the DC fragment's file stream upload.
						if (MainActivity.this.dataParser.receivedFileTransferSuccess() == true)
						{
							MainActivity.this.dataParser.setReceivedFileTransferSuccess(false);
							MainActivity.this.dcFragment.uploadFilestream();
						}
					}		
					
					if (MainActivity.this.dataParser.receivedOperationState() == true)
					{
						MainActivity.this.dataParser.setReceivedOperationState(false);
						MainActivity.this.menuFragment.updateButtonOperationState();
					}					           			
           		} 
           		else if (messageID == WebSocketAccess.CONNECTION_OPEN)
           		{
       				// In DC dev mode an open connection changes nothing, and websocketServerDown
       				// stays true.
       				if (MainActivity.this.dcDevMode == false)
       				{
                   		MainActivity.this.websocketServerDown = false;           	
                   		
                   		if (MainActivity.this.currentFragTrace == SETTING_FRAGMENT)
                   			MainActivity.this.settingFragment.closeConnectProgressDialog();
                   		
                   		if (MainActivity.this.startReconnection == true)
                   		{
                   			MainActivity.this.menuFragment.updateConnectionStatus(
									  				R.string.connected);
                   			MainActivity.this.startReconnection = false;
                   			MainActivity.this.getWindow().clearFlags(
						   					  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
       		    		
                   			MainActivity.this.closeReconnectProgressDialog();
                   			CommonLogger.log("MainActivity", 
                   					"Recover connection success");
                   		}
                   		
               			// With noBindMode the bind step is skipped and the menu shows at once.
               			// Otherwise, on the setting fragment, the bind command is sent, discovery
               			// stops and the FTP client is made for the IP shown in the setting
               			// fragment.
               			if (MainActivity.this.noBindMode == true)
               			{
               				MainActivity.this.showMenuFragment();
               			}
                   		else if (MainActivity.this.currentFragTrace == SETTING_FRAGMENT)
                   		{
	                   		MainActivity.this.requestBindAuthentication();   

	                   		MainActivity.this.settingFragment.stopServiceDiscovery();
	                   		MainActivity.this.createUploadFTPClient(
	                   						  MainActivity.this.settingFragment.getWsServerIPAddress());
                   		}
       				}
           		}        			
           		else if (messageID == WebSocketAccess.CONNECTION_CLOSE)
           		{
           			// Marked down at once, so uploads refuse and the next onResume reconnects.
           			MainActivity.this.websocketServerDown = true;
           			
           			if (MainActivity.this.isDebugMode == false)
           				CommonLogger.log("MainActivity",
           								"Connection close = " + messageString);
           			
               		if (MainActivity.this.currentFragTrace == SETTING_FRAGMENT)
                   		MainActivity.this.settingFragment.closeConnectProgressDialog();
               		
               		if (MainActivity.this.startReconnection == true)
               		{
               			// Trace from retryCount 0: the first three closes pass while retryCount
               			// becomes 1, 2 and 3, and the hint shows that round. The fourth close
               			// finds 3 not below 3, sets retryCount to 4 and gives up.
               			if (MainActivity.this.retryCount++ < 
               				MainActivity.DEFAULT_NUM_OF_RETRY)
               			{
               				try 
               				{
                   				// The handler's thread waits 2000 ms before the next round starts.
                   				Thread.sleep(MainActivity.DEFAULT_RETRY_DELAY);
      						} 
               				catch (InterruptedException e) 
               				{
      							e.printStackTrace();
      						}
               				
               				// The @ in the reconnect_retry string is replaced with the round
               				// number. For example, round 2 shows the retry text with 2 in place of
               				// @.
               				MainActivity.this.hintString = MainActivity.this.
															getString(R.string.reconnect_retry);
               				MainActivity.this.hintString = 
               				MainActivity.this.hintString.replace(
               							  "@", Integer.toString(MainActivity.this.retryCount));
               				
               				MainActivity.this.connectProgressDialogHandler.
               								  updateHintString(MainActivity.this.hintString);
               				
               				CommonLogger.log(this.getClass().getSimpleName(), 
               						"Reconnect for round " + MainActivity.this.retryCount);
               				
        					// The old timer is cancelled before a new one is made. Only one timer then posts
        					// MSG_CONNECT_TIMER_STOP, and each round gets a full DEFAULT_RETRY_TIMEOUT of 20000.
        					if (MainActivity.this.commonTimerHandler != null)
        						MainActivity.this.commonTimerHandler.cancelTimer();
        					
        					MainActivity.this.commonTimerHandler = null;
        					MainActivity.this.commonTimerHandler = 
        					new CommonTimerHandler(
        									MainActivity.this.mainThreadHandler, 
        									MSG_CONNECT_TIMER_STOP);
        					MainActivity.this.commonTimerHandler.setTimer(MainActivity.DEFAULT_RETRY_TIMEOUT);
               				MainActivity.this.reconnectToHiTeachHost();
               			}
               			else
               			{
               				// Out of retries, so reconnection ends, the keep-screen-on flag is
               				// cleared, and the dialog and its timer are closed.
               				MainActivity.this.startReconnection = false;
                   			MainActivity.this.getWindow().clearFlags(
						   					  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);                   				
                    		    		
                   			MainActivity.this.closeReconnectProgressDialog();
                   			CommonLogger.log("MainActivity", 
                   					"Recover connection fail");
               			}               			
               		} 
               		
               		// The status text depends on the current fragment. The setting fragment always
               		// shows the connect failure.
               		if (MainActivity.this.currentFragTrace == SETTING_FRAGMENT)
               		{
               			MainActivity.this.settingFragment.updateStatusText(
      					MainActivity.this.getString(R.string.connect_failure));
               		} 
        			else if (MainActivity.this.currentFragTrace == MENU_FRAGMENT)
        			{
        				// On the menu or DC fragment, "not connected" is shown only when no
        				// reconnect is running.
        				if (MainActivity.this.startReconnection == false)
        					MainActivity.this.menuFragment.
        									  updateConnectionStatus(R.string.not_connected);
        			} 
        			else if (MainActivity.this.currentFragTrace == DC_FRAGMENT)
        			{
        				if (MainActivity.this.startReconnection == false)
        					MainActivity.this.dcFragment.displayStatusMessage(
        					MainActivity.this.getString(R.string.not_connected));
        			}
        			
           			// Returns to the setting fragment unless the activity is paused or
           			// reconnecting. The retry path above leaves the user where they are.
           			MainActivity.this.backToSettingFragment();
        			
               		if (MainActivity.this.wifiManager.isWifiEnabled() == true && 
               			MainActivity.this.isDestroyed == false)
               		{
               			// Resetting the flag lets the first announcement after the restart fill
               			// the IP and show the list button again.
               			MainActivity.this.updateUIForReceivedInfo = false;
               			MainActivity.this.settingFragment.startServiceDiscovery();
               		}        			
           		}
           		else if (messageID == WebSocketAccess.CONNECT_FAILURE)
           		{
	        		// The failure text goes to the setting fragment whichever fragment is current,
	        		// and obj is logged.
	        		MainActivity.this.settingFragment.updateStatusText(
	    			MainActivity.this.getString(R.string.connect_failure));
	        		
	        		CommonLogger.log("MainActivity",
	        						"Connection fail = " + messageString);
           		}
           		else if (messageID == WebSocketAccess.SOCKET_ERROR)
           		{   	           			
           			/**
           			 * 在無網路 protocol exception 的處理 ...
           			 * 
           			 */
           			if (MainActivity.this.wifiManager.isWifiEnabled() == false)
           			{
               			// With Wi-Fi off the no Wi-Fi warning is shown. Otherwise the generic
               			// connect failure is shown and the error text is logged.
               			MainActivity.this.settingFragment.updateStatusText(
               			MainActivity.this.getString(R.string.no_wifi_service_warning));
               			CommonLogger.log("MainActivity", 
               		    	 		     MainActivity.this.getString(R.string.
               		    	 		     							 no_wifi_service_warning));
           			}
           			else
           			{
               			MainActivity.this.settingFragment.updateStatusText(
               			MainActivity.this.getString(R.string.connect_failure));
               			CommonLogger.log("MainActivity", 
               					"websocket error = " + messageString);
           			}         			
           		}
           		else if (messageID == WebSocketAccess.EXCEPTION)
           		{
           			CommonLogger.log("MainActivity", 
           						     "Exception = " + messageString);
           		}
            }
        	
        	// Every thumbnail message first hides the DC progress hint. Only 41001 sets the
        	// thumbnail; a Picasa URI error and any other ID show a message.
        	if (msg.what == MSG_GET_IMAGE_THUMBNAIL_FINISH)
        	{
        		MainActivity.this.dcFragment.hideProgressDialogHint();
        		
        		if (messageID == 41001)
        			MainActivity.this.dcFragment.setThumbnailForCurrentCell();
                else if (messageID == PICASA_IMAGE_URI_PARSE_ERROR)
                    MainActivity.this.dcFragment.displayStatusMessage(                            
                    MainActivity.this.getString(R.string.cloud_album_not_supported));
                else
                    MainActivity.this.dcFragment.displayStatusMessage(
                    MainActivity.this.getString(R.string.system_error));
        	}
        	
        	// Upload results close the upload dialog first for every ID, then arg1 picks the
        	// message shown.
        	if (msg.what == 63001)
        	{
	        	MainActivity.this.closeUploadProgressDialog();
	        			        	
	        	if (messageID == EBookFTPClient.UPLOAD_SUCCESS)
	        	{
	        		CommonLogger.log("MainActivity", "Upload file success!");
	        		CommonLogger.endTimeLog("MainActivity", "Upload files");
	        		
	        		MainActivity.this.dcFragment.displayStatusMessage(
	        		MainActivity.this.getString(R.string.upload_file_success));	        		
	        		// The image dimension is read from uploadThread. An upload success for a movie
	        		// sent through uploadFileThread would read the last picture thread instead.
	        		MainActivity.this.dcFragment.setImageDimensionString(
	        		MainActivity.this.uploadThread.getScaledImageDimension());
	        		MainActivity.this.dcFragment.sendUploadNotification();
	        	}
	        	else if (messageID == 41005)
	        	{
	        		MainActivity.this.dcFragment.displayStatusMessage(
		        	MainActivity.this.getString(R.string.no_storage_space));
        		}
        		else if ((messageID == 82102) ||
        				 (messageID == EBookFTPClient.CONNECT_TIMEOUT))
        		{        			  
    				MainActivity.this.dcFragment.displayStatusMessage(
    				MainActivity.this.getString(R.string.upload_timeout));
        			CommonLogger.log("MainActivity", 
        			    	 		 "Upload file stop dueto timeout!");        			
        		} 
        		else if (messageID == 82101)
        		{        	
	        		MainActivity.this.dcFragment.displayStatusMessage(
	        		MainActivity.this.getString(R.string.upload_interrupted));
        			CommonLogger.log("MainActivity", 
        			    	 		 "Upload file stop by user!");
        		}
	        	else if(messageID == UploadFileThread.UPLOAD_DATA_SUCCESS)
	        	{	
	        		// This message uses the file name in MOVIE_PATH, which showMovieFragment set
	        		// before the capture.
	        		File file = new File(MOVIE_PATH);
	        		// The host is told of the movie by file name only. For example, a path ending
	        		// in /x.mp4 sends x.mp4.
	        		String command = MainActivity.this.cmdGenerator.
	        											generateSendMovieNotificationCommand(
	        											true, file.getName()); 	        		
	        		MainActivity.this.sendCommandToHiTeachHost(command);	       		        		
	        	}
	        	else
	        	{
	        		MainActivity.this.dcFragment.displayStatusMessage(
	        		MainActivity.this.getString(R.string.upload_file_failure));
	        		CommonLogger.log("MainActivity", 
	        						 "Upload file fail : " + messageString);
	        	}	        	
        	}
        	
        	if (msg.what == MSG_CONNECT_TIMER_STOP ||
        		msg.what == MSG_CONNECT_USER_STOP)
        	{
        		// The connect timer closes the connect dialog only while the setting fragment is
        		// current.
        		if (msg.what == MSG_CONNECT_TIMER_STOP &&
        			MainActivity.this.currentFragTrace == SETTING_FRAGMENT)
                	MainActivity.this.settingFragment.closeConnectProgressDialog();
        		
        		// A user stop cancels the setting fragment's timer. The collector reset for the
        		// same message follows in the UDP chain below.
        		if (msg.what == MSG_CONNECT_USER_STOP)
        		{
        			MainActivity.this.settingFragment.cancelCommonTimer();
        			CommonLogger.log("MainActivity", 
        							 "Connect process is stopped by user!");
        		}        			
        	}
        	
        	// A bind timer stop closes the bind dialog. A bind user stop only cancels the timer.
        	if (msg.what == MSG_BIND_TIMER_STOP)  
        		MainActivity.this.settingFragment.closeBindProgressTimerDialog();      
        	
        	if (msg.what == MSG_BIND_USER_STOP)  
    		{
        		MainActivity.this.settingFragment.cancelCommonTimer();
        		CommonLogger.log("MainActivity", 
        						 "Bind process is stopped by user!");        		
    		}        	
        	
        	// The delete dialog closes only on its own stop message.
        	if (msg.what == MSG_DELETE_FILE_USER_STOP) 
        		MainActivity.this.closeDeleteFileProgressDialog();
        	
        	// The same value is MSG_CONNECT_TIMER_STOP, handled above to close the connect dialog.
        	// Here msg.obj is added to the collector, and a null obj is passed on as an empty string.
        	if (msg.what == UDPAccess.MSG_DATA_RECEIVED)
        	{
        		MainActivity.this.receivedString = (msg.obj != null) ? 
        										   msg.obj.toString() : "";
        		
        		// The collector is null after onDestroy, so each use of it is guarded.
        		if (MainActivity.this.serviceInfoCollector != null)
        		{
        			MainActivity.this.serviceInfoCollector.addServiceInfo(
    					  		     MainActivity.this.receivedString);
        			MainActivity.this.updateServiceInfoList();
        		}
        		       		   
           		// updateUIForReceivedInfo lets only the first announcement after a reset show the
           		// list button and fill the IP. It is reset on a closed connection before discovery
           		// restarts, or through setUpdateUIForReceivedInfo.
           		if (MainActivity.this.updateUIForReceivedInfo == false)
           		{
           			MainActivity.this.updateUIForReceivedInfo = true;
           			
           			MainActivity.this.settingFragment.showDisplayServiceListBtn();                			
           			
           			// Exactly one entry means this announcement brought the first service, so its
           			// host IP fills the setting fragment's address.
           			if (MainActivity.this.serviceInfoCollector != null && 
                        MainActivity.this.serviceInfoCollector.getServiceInfoListSize() == 1)
                	{
           				/**
           				 * Notice :
           				 * 第一次加入服務資料時，更新 IP
           				 * 
           				 */
	                	MainActivity.this.serviceInfo =  
	                	MainActivity.this.serviceInfoCollector.getServiceInfo(0);
	                	 
	                	MainActivity.this.settingFragment.populateIPAddress(
												  MainActivity.this.serviceInfo.getHostIP());
	                	
	                	if (MainActivity.this.isDebugMode == true)
	                		CommonLogger.log("MainActivity", 
	                						 "Add first received IP address = " + 
	                		    	 		 MainActivity.this.serviceInfo.getHostIP());	                	
                	}
           		}
        	}        	
        	/**
        	 * Notice :
        	 * 
        	 * 收到服務逾時，移除 ArrayList 列表中的資料
        	 * 
        	 */
        	else if (msg.what == UDPAccess.MSG_LISTEN_TIMEOUT)
        	{        		
        		// Expired entries are dropped and the open list dialog, if any, is refreshed.
        		if (MainActivity.this.serviceInfoCollector != null)
        		{
	        		MainActivity.this.serviceInfoCollector.
	        						 removeExpiredServiceInfo();
	        		MainActivity.this.updateServiceInfoList();
        		}        		
        	}      	
		   	else if (msg.what == MSG_CONNECT_USER_STOP)
           	{
        		// A user stop of the connect process also empties the collected services and
        		// refreshes the list.
        		if (MainActivity.this.serviceInfoCollector != null)
        		{
        			MainActivity.this.serviceInfoCollector.
        							  initializeServiceInfoList();
        			MainActivity.this.updateServiceInfoList();
        		}
           	}   
        	
        	// The search timer set in displaySearchServiceProgressTimerDialog posts the timer stop,
        	// and the search dialog handler the user stop. Both close the search dialog, stop UDP
        	// listening and show what was collected.
        	if (msg.what == MSG_SEARCH_SERVICE_TIMER_STOP ||
        		msg.what == MSG_SEARCH_SERVICE_USER_STOP)
           	{
	        	MainActivity.this.closeSearchServiceProgressDialog();
	        	MainActivity.this.UDPListener.stopListenUDP();
	        	MainActivity.this.displayServiceInfoListDialog();           		
           	}
        }
	};
	
	/**
	 * Socrates public functions here ...
	 * 
	 */	
    private void showSettingFragment()
    {
    	// Adds the setting fragment with add and no back stack entry, so it stays at the bottom
    	// under the menu and DC entries.
    	this.currentFragTrace = SETTING_FRAGMENT;
		FragmentTransaction fragmentTxn = 
							this.fragmentManager.beginTransaction();
        fragmentTxn.add(R.id.fragmentDockingLayout, 
        				this.settingFragment);
        fragmentTxn.commit();
    }
    
    /**
     * Sends the bind command with this device's ID. Nothing is sent when no client exists.
     */
    private void requestBindAuthentication()
    {
    	if (this.webSocketClient != null)
    		this.webSocketClient.sendString(
    				this.cmdGenerator.generateBindCommand(this.deviceID));
    }
    
    /**
     * Replaces the docked fragment with flip animations and pushes an entry named MENU_FRAGMENT,
     * which backToSettingFragment pops to. currentFragTrace is not changed here.
     */
    public void showMenuFragment()
    {    	
		FragmentTransaction fragmentTxn = 
							this.fragmentManager.beginTransaction();
        fragmentTxn.setCustomAnimations(
        					R.animator.card_flip_right_in,
        					R.animator.card_flip_right_out,
        					R.animator.card_flip_left_in, 
        					R.animator.card_flip_left_out);        
        fragmentTxn.replace(R.id.fragmentDockingLayout, 
        					this.menuFragment);
        fragmentTxn.addToBackStack(MENU_FRAGMENT);
        fragmentTxn.commit();   
    }    
    
    /**
     * Works like the menu transaction but names the entry DC_FRAGMENT, so a back press returns to
     * the menu.
     */
    public void showDCFragment()
    {    	
		FragmentTransaction fragmentTxn = 
							this.fragmentManager.beginTransaction();
        fragmentTxn.setCustomAnimations(
        					R.animator.card_flip_right_in,
        					R.animator.card_flip_right_out,
        					R.animator.card_flip_left_in, 
        					R.animator.card_flip_left_out);        
        fragmentTxn.replace(R.id.fragmentDockingLayout, 
        					this.dcFragment);
        fragmentTxn.addToBackStack(DC_FRAGMENT);
        fragmentTxn.commit();   
    }    
    
    /**
     * The result comes back to onActivityResult under ACTION_LIVE_VIDEO.
     */
    public void showLiveVideoActivity()
    {       
    	Intent intent = new Intent();
        intent.setClass(this, StreamCameraActivity.class);
        
        this.startActivityForResult(intent, MainActivity.ACTION_LIVE_VIDEO);	    	    
    }
    
    public void showMovieFragment()
    {

	    // Asks a camera app to record into a new UUID-named mp4 under the default photo path, not
	    // the photoPath preference, with a limit of MOVIE_TIME_30.
	    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
	    String sFile = PreferencesFragment.DEFAULT_PHOTO_PATH + "/" + UUID.randomUUID().toString() + ".mp4";
	    File f = new File(sFile);
	    // MOVIE_PATH is static, so the path set here is read in onActivityResult and on
	    // UPLOAD_DATA_SUCCESS.
	    MOVIE_PATH = Uri.fromFile(f).getPath();
	    
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
	    intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, MOVIE_TIME_30);
        
        this.startActivityForResult(intent, MainActivity.ACTION_TAKE_MOVIE);
    }    
    
    /**
     * Pushed with no back stack name, so backToPrevFragment pops it but backToSettingFragment's
     * named pop removes it only if it is above MENU_FRAGMENT.
     */
    public void showPreferenceFragment()
    {    	
		FragmentTransaction fragmentTxn = 
						    this.fragmentManager.beginTransaction();
        fragmentTxn.setCustomAnimations(
        					R.animator.card_flip_right_in,
        					R.animator.card_flip_right_out,
        					R.animator.card_flip_left_in, 
        					R.animator.card_flip_left_out); 
        fragmentTxn.replace(R.id.fragmentDockingLayout, 
        					this.preferencesFragment);        
        fragmentTxn.addToBackStack(null);
        fragmentTxn.commit();   
    }
    
    /**
     * Pops only the top back stack entry and leaves currentFragTrace as it is.
     */
    public void backToPrevFragment()
    {
        this.fragmentManager.popBackStack();
    }
    
    public void backToSettingFragment()
    {
    	// Popping "MENU_FRAGMENT" inclusively removes the menu and everything pushed above it,
    	// such as the DC fragment, leaving the setting fragment added in showSettingFragment.
    	if (this.currentFragTrace != SETTING_FRAGMENT)
    	{
    		if (this.isPaused == false && 
        		this.startReconnection == false)
    			this.fragmentManager.popBackStack(MENU_FRAGMENT,
        							  			   FragmentManager.POP_BACK_STACK_INCLUSIVE);      		
    	}
    }
    
    /**
     * Pushes the host IP and port loaded in onCreate into the setting fragment.
     */
    public void updateSettingFragmentFromPreference()
    {
        this.settingFragment.setConfigFromPreference(
        					 this.wsServerIPAddress, 
        					 this.wsServerPort);
    }
    
    /**
     * Writes only non-null values to preferences. wsServerIPAddress and wsServerPort keep their
     * values until the next loadPreference.
     */
    public void savePreferenceFromSettingFragment(String hostIP, String hostPort)
    {
    	if (hostIP != null)
       		PreferencesFragment.setWSHostIP(this, hostIP);

    	if (hostPort != null)
    		PreferencesFragment.setWSHostPort(this, hostPort);
    }
    
    /**
     * Builds the FTP client for uploads from the stored port and login. The open, connection and
     * data timeouts come from the parsed preferences.
     */
    public void createUploadFTPClient(String hostIPAddress)
    {
        this.uploadFTPClient = new EBookFTPClient(hostIPAddress,
        									 	  this.ftpPort, 
        									 	  this.ftpID, 
        									 	  this.ftpPWD);
        
        this.uploadFTPClient.setConnectionTimeout(this.ftpConnectionTimeout);
    	this.uploadFTPClient.setDefaultTimeout(this.ftpOpenTimeout);
    	this.uploadFTPClient.setDataTimeout(this.ftpDataTimeout);
    }
    
    /**
     * Any existing client is destroyed first, so only one is live.
     */
    public boolean createWebSocketClient(String hostIPAddress, String hostPort)
    {        
    	boolean result = true;
    	
		if (this.webSocketClient != null)
		{
			this.webSocketClient.destroy();
			this.webSocketClient = null;			
		}
		
        this.webSocketClient = 
        new WebSocketAccess(hostIPAddress, hostPort, 
        					this.mainThreadHandler,
        					this.isDebugMode);

        // A client whose message ID is not URI_CREATED was not created properly. It is still kept in
        // webSocketClient, but onResume then skips connect.
        if (this.webSocketClient.getMessageID() != WebSocketAccess.URI_CREATED)
        {        	
        	result = false;        	
        	CommonLogger.log(this.getClass().getSimpleName(), 
        				    "Create Websocket client fail!");
        }
        
        return result;
    }
    
    /**
     * Does nothing when no client exists. The outcome is reported to mainThreadHandler, which was
     * given to the client.
     */
    public void connectToHiTeachHost()
    {
    	if (this.webSocketClient != null)
    	{
             if (this.isDebugMode == false)
            	 CommonLogger.log("Connecting to " + 
            			 this.webSocketClient.getHostURIString());
           
    		 this.webSocketClient.connect();
    	}
    }
    
    /**
     * Destroys the client and clears the field. connectToHiTeachHost then does nothing until a new
     * client is built.
     */
    public void closeConnectionFromHiTeach()
    {
    	if (this.webSocketClient != null)
    	{
            if (this.isDebugMode == false)
           	 	CommonLogger.log("Closing from " + 
           			this.webSocketClient.getHostURIString());    		
    		
    		this.webSocketClient.destroy();
    	}    	
    	
    	this.webSocketClient = null;    	
    }
    
    /**
     * Builds a fresh client from wsServerIPAddress and wsServerPort, not from the setting
     * fragment's fields, after destroying any old one.
     */
    public void reconnectToHiTeachHost()
    {
		if (this.webSocketClient != null)
		{
			this.webSocketClient.destroy();
			this.webSocketClient = null;			
		}
    		
        this.webSocketClient = 
        new WebSocketAccess(this.wsServerIPAddress, 
        					this.wsServerPort, 
        					this.mainThreadHandler,
        					this.isDebugMode);
        
        // connect runs only for a client created with URI_CREATED. The log below runs either way.
        if (this.webSocketClient.getMessageID() == WebSocketAccess.URI_CREATED)
        {
        	this.webSocketClient.connect();
        }
        
        if (this.isDebugMode == false)
        	CommonLogger.log("Reconnecting to " +
        					  this.webSocketClient.getHostURIString());
    }
    
    public void connectToHiTeachFromServiceInfo(String hostIPAddress, String hostPort)
    {
    	// The chosen address and port replace wsServerIPAddress and wsServerPort for later
    	// reconnects but are not saved to preferences.
    	this.wsServerIPAddress = hostIPAddress;
    	this.wsServerPort = hostPort;
    	this.reconnectToHiTeachHost();
    }
    
    /**
     * Takes the shared timer slot, arms it for DEFAULT_RETRY_TIMEOUT to post
     * MSG_CONNECT_TIMER_STOP, then shows the connect dialog.
     */
    public void displayReconnectProgressTimerDialog()
    {
     	this.commonTimerHandler = 
     	new CommonTimerHandler(this.mainThreadHandler, 
     						   MSG_CONNECT_TIMER_STOP);    	
    	this.commonTimerHandler.setTimer(MainActivity.DEFAULT_RETRY_TIMEOUT);            	
    	this.connectProgressDialogHandler.createDialog(this);
    }
    
    /**
     * Cancels whatever timer holds the shared slot, which may be the search timer if that was set
     * later, then closes the connect dialog.
     */
    public void closeReconnectProgressDialog()
    {
    	if (this.commonTimerHandler != null)
    		this.commonTimerHandler.cancelTimer();
    	
    	this.commonTimerHandler = null;
    	this.connectProgressDialogHandler.closeDialog();
    }
    
    /**
     * Needs a client in webSocketClient, because the client is used directly.
     */
    public void sendCommandToHiTeachHost(String command)
    {    	
        this.webSocketClient.sendString(command);
    }    
    
    public void sendByteCommandToHiTeachHost(byte[] command)
    {    	
        this.webSocketClient.sendBytes(command);
    }
        
    /**
     * Scales and sends pictures through a new UploadThread. It refuses while the host is down or
     * until the host gives a positive recommended size. For example, (0, 768) shows the resolution
     * error. The thread reports to mainThreadHandler.
     */
    public void uploadFileToFTPServer(String[] imageFilePaths, String[] uploadFilePaths)
    {
		if (this.websocketServerDown == true)
    		this.dcFragment.displayStatusMessage(
    				this.getString(R.string.not_connected_cant_upload));
		else if (this.commonInfo.getRecommendPictureSize().x <= 0 ||
    	    	this.commonInfo.getRecommendPictureSize().y <= 0)
    	{
    		this.dcFragment.displayStatusMessage(
    				this.getString(R.string.request_image_resolution_error));
    	}
    	else
    	{
    		this.uploadThread = new UploadThread(
    									 this.uploadFTPClient,
    									 this.ftpPassiveMode,
    									 this.uploadTimeout,
    			 						 this.mainThreadHandler);
    			this.uploadThread.setDebugMode(this.isDebugMode);
    			this.uploadThread.setBlackBack(this.blackBack);
    			this.uploadThread.setNoBack(this.noBack);
    			
    			this.uploadThread.setInputData(imageFilePaths, 
    								  uploadFilePaths,
    								  this.commonInfo.getRecommendPictureSize().x, 
    				    			  this.commonInfo.getRecommendPictureSize().y,
    				    			  this.isLowHeapSize);
    		this.uploadThread.start();        	
    		this.displayUploadProgressDialog();    		    		
    	}
    }
    
    /**
     * Sends the given files through a new UploadFileThread. While the host is down it does nothing
     * and shows no message.
     */
    public void uploadFilesToFtpServer(String[] filePath, String[] targetFileName)
    {
		if (this.websocketServerDown == false)
    	{
    		this.uploadFileThread = new UploadFileThread(
    											 this.uploadFTPClient,
    											 this.ftpPassiveMode,
    											 this.uploadTimeout,
    											 this.mainThreadHandler);
    			this.uploadFileThread.setDebugMode(this.isDebugMode);
    			this.uploadFileThread.setBlackBack(this.blackBack);
    			this.uploadFileThread.setNoBack(this.noBack);
    			
    			this.uploadFileThread.setInputData(filePath, 
    								 			   targetFileName,
    								 			   this.isLowHeapSize);    			    			  
    		this.uploadFileThread.start();          		
    		this.displayUploadMessageDialog();    			
    	}
    }
    
   	/**
   	 * Ties the upload dialog to the file thread's handler, so uploadFileThread must already exist.
   	 */
   	public void displayUploadMessageDialog()
   	{
    	this.uploadProgressDialogHandler.createDialog(this, 
    				  this.uploadFileThread.getThreadHandler());
   	}    
    
    /**
     * Ties the same upload dialog to the picture thread's handler, so uploadThread must already
     * exist.
     */
    public void displayUploadProgressDialog()
    {
    	this.uploadProgressDialogHandler.createDialog(this, 
    				  this.uploadThread.getThreadHandler());
    }
    
    public void closeUploadProgressDialog()
    {
    	this.uploadProgressDialogHandler.closeDialog();
    }
    
    public void displayDeleteFileProgressDialog()
    {
    	this.deleteFileProgressDialogHandler.createDialog(this);
    }
    
    public void closeDeleteFileProgressDialog()
    {
    	this.deleteFileProgressDialogHandler.closeDialog();
    }
    
    /**
     * Takes the shared timer slot for the search, using serviceSearchTimeout from preferences.
     * When it expires it posts MSG_SEARCH_SERVICE_TIMER_STOP.
     */
    public void displaySearchServiceProgressTimerDialog()
    {
     	this.commonTimerHandler = 
     	new CommonTimerHandler(this.mainThreadHandler, 
     						   MSG_SEARCH_SERVICE_TIMER_STOP);    	
    	this.commonTimerHandler.setTimer(this.serviceSearchTimeout);            	
    	this.searchProgressDialogHandler.createDialog(this);
    }
    
    public void closeSearchServiceProgressDialog()
    {
    	if (this.commonTimerHandler != null)
    		this.commonTimerHandler.cancelTimer();
    	
    	this.commonTimerHandler = null;
    	this.searchProgressDialogHandler.closeDialog();    	
    }
    
    /**
     * Builds a new adapter over the collector's current list each time and shows it.
     * updateServiceInfoList refreshes this latest adapter.
     */
    public void displayServiceInfoListDialog()
    {
    	this.serviceInfoList = this.serviceInfoCollector.getServiceInfoList();
    	this.serviceListAdapter = 
    	new ServiceListAdapter(this, R.layout.service_list_item, 
    						   this.serviceInfoList);
    	this.serviceListDialogHandler.createDialog(this, this.serviceListAdapter);
    }
    
    /**
     * Before any list dialog has been shown, the adapter is null and nothing happens.
     */
    public void updateServiceInfoList()
    {
    	if (this.serviceListAdapter != null)
    		this.serviceListAdapter.notifyDataSetChanged();
    }
    
    public DataParser getDataParser()
    {
    	return this.dataParser;
    }
    
    public String getUploadPath()
    {
    	return this.uploadPath;
    }
    
	public String getVersionName()
	{
		return this.versionName;
	}
	
	public Point getDisplayDimension()
	{
		return this.displayDimension;
	}
	
	public Point getMainViewDimension()
	{
		return this.mainViewDimension;
	}
	
	@Override
	public Handler getMainThreadHandler()
	{
		return this.mainThreadHandler;
	}
	
	public FileSystemSynchronizer getFileSystemSynchronizer()
	{
		return this.fileSystemSynchronizer;
	}
	
	public WifiManager getWifiManager()
	{
		return this.wifiManager;
	}
	
	public UDPAccess getUDPListener()
	{
		return this.UDPListener;
	}
	
	public boolean isWiFiEnable()
	{
		return this.wifiManager.isWifiEnabled();
	}
	
	/**
	 * Reads the stored preference on each call, so it can differ from the isDebugMode field loaded
	 * in onCreate.
	 */
	public boolean isDebugMode()
	{
		return PreferencesFragment.getDebugMode(this);
	}
	
	public boolean isDcDevMode()
	{
		return this.dcDevMode;
	}
	
	/**
	 * True until CONNECTION_OPEN and again after CONNECTION_CLOSE.
	 */
	public boolean isServerDown()
	{
		return this.websocketServerDown;
	}
	
    public boolean isBlackBack()
    {
    	return this.blackBack;
    }
    
    public boolean isNoBack()
    {
    	return this.noBack;
    }
	
	/**
	 * Discovery is allowed whenever Wi-Fi is on, whatever the connection state.
	 */
	public boolean allowToStartServiceDiscovery()
	{
		return (this.wifiManager.isWifiEnabled());
	}
	
	/**
	 * Only saves the preference. Components built in onCreate keep their debug mode until the next
	 * launch.
	 */
	public void setDebugMode(boolean isDebugMode)
	{
		PreferencesFragment.setDebugMode(this, isDebugMode);
	}
	
	/**
	 * Callers must pass the interface constants themselves, since the trace is compared with ==.
	 */
	public void setCurrentFragmentTrace(String trace)
	{
		this.currentFragTrace = trace;
	}
	
	/**
	 * Setting false lets the next UDP announcement update the setting fragment again.
	 */
	public void setUpdateUIForReceivedInfo(boolean updateUIForReceivedInfo)
	{
		this.updateUIForReceivedInfo = updateUIForReceivedInfo;
	}

	
}
