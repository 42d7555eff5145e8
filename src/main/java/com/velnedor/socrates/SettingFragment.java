/*
 * Lets the user enter a server IP address as four separate parts and starts the connection, with
 * the host activity doing the actual connecting. A text watcher on the four edit fields rebuilds
 * wsServerIPAddress whenever an edited part is valid. The port is only ever set through
 * setConfigFromPreference, and both values are handed back to the activity in onPause.
 * setConfigFromPreference should run before the view is built, because initializeUI fills the
 * fields from the stored address. The connect and bind progress dialogs, and the timer behind
 * them, post their message IDs to the activity's main-thread handler. UDP service discovery is
 * started on request and stopped on every pause.
 */
package com.velnedor.socrates;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velnedor.network.UDPAccess;
import com.velnedor.network.interfaceDef.UDPInterface;
import com.velnedor.socrates.core.CommonTimerHandler;
import com.velnedor.socrates.interfaceDef.CommonInterface;
import com.velnedor.socrates.interfaceDef.FragmentTraceInterface;
import com.velnedor.utils.CommonLogger;
import com.velnedor.utils.IPAddressUtils;
import com.velnedor.utils.UIHelper;

public class SettingFragment extends Fragment implements
									FragmentTraceInterface,
									CommonInterface,
									UDPInterface {
	/**
	 * Assigned in onActivityCreated; every method that reaches the activity depends on this having
	 * run first.
	 */
	private MainActivity mainActivity;
	/**
	 * Taken from the activity rather than created here, so the discovery methods act on the
	 * activity's shared listener.
	 */
	private UDPAccess UDPListener;
	
	private EditText ipPart1Edit;
	private EditText ipPart2Edit;
	private EditText ipPart3Edit;
	private EditText ipPart4Edit;
	/**
	 * The same four fields in address order; IPAddressUtils both combines and populates using this
	 * order.
	 */
	private EditText[] ipPartEdits;
	
	private Button displayServiceListBtn;
	private Button okBtn;
	
	private TextView statusText;
	
	/**
	 * Holds the last address built from four parts that passed validation, so a half-typed part
	 * leaves the previous value in place.
	 */
	private String wsServerIPAddress = "";
	private String wsServerPort = "";
	
	private CommonProgressDialogHandler connectProgressDialogHandler;
	private CommonProgressDialogHandler bindProgressDialogHandler;
	/**
	 * A single slot shared by the connect and bind timers; it holds whichever timer was started
	 * last, and every cancel call acts on that one.
	 */
	private CommonTimerHandler commonTimerHandler;

	private boolean isDebugMode = false;
	
	public void setDebugMode(boolean isDebugMode) {
		this.isDebugMode = isDebugMode;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        CommonLogger.log(getClass().getSimpleName(), "Setting page is created!");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	return inflater.inflate(R.layout.setting_fragment, container, false);
    }
     
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        mainActivity = (MainActivity) getActivity();
        
        // Get global instances
        UDPListener = mainActivity.getUDPListener();
        
        initializeUI();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// Registers this page as the current fragment with the activity each time it becomes
    	// visible.
    	mainActivity.setCurrentFragmentTrace(SETTING_FRAGMENT);
    	
    	if (isDebugMode) CommonLogger.log(getClass().getSimpleName(), "onResume : wsServerIP/Port = " + wsServerIPAddress + "/" + wsServerPort);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	
    	// Save the connection config
    	mainActivity.savePreferenceFromSettingFragment(wsServerIPAddress, wsServerPort);
    	
    	if (isDebugMode) CommonLogger.log(getClass().getSimpleName(), "onPause : Save connection config!");
    	
    	// Discovery runs only while this page is in front, so leaving the page stops the UDP
    	// listener.
    	stopServiceDiscovery();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	if (isDebugMode) CommonLogger.log(getClass().getSimpleName(), "Setting page is destroy!");
    }
    
    /**
     * Only stores the values and does not touch the edit fields; they pick up the address when
     * initializeUI calls populateIPAddress.
     */
    public void setConfigFromPreference(String wsServerIPAddress, String wsServerPort) {
    	this.wsServerIPAddress = wsServerIPAddress;
    	this.wsServerPort = wsServerPort;
    }
    
    public String getWsServerIPAddress() {
    	return this.wsServerIPAddress;
    }
    
    /**
     * A null message leaves the current status unchanged; statusText exists only after
     * initializeUI.
     */
    public void updateStatusText(String message) {
    	if (message != null) statusText.setText(message);
    }
    
    /**
     * The null check covers a close that comes before any timer has been started.
     */
    public void closeConnectProgressDialog() {
    	if (commonTimerHandler != null) commonTimerHandler.cancelTimer();
    	connectProgressDialogHandler.closeDialog();
    }
    
    /**
     * Replaces the shared timer with one built for MSG_BIND_TIMER_STOP; the dialog itself was
     * built with MSG_BIND_USER_STOP in initializeUI.
     */
    public void displayBindProgressTimerDialog() {
    	commonTimerHandler = new CommonTimerHandler(mainActivity.getMainThreadHandler(), MSG_BIND_TIMER_STOP);
    	commonTimerHandler.setTimer();
    	bindProgressDialogHandler.createDialog(getActivity());
    }
    
    public void closeBindProgressTimerDialog() {
    	commonTimerHandler.cancelTimer();
    	bindProgressDialogHandler.closeDialog();
    }
    
    public void cancelCommonTimer() {
    	if (commonTimerHandler != null) commonTimerHandler.cancelTimer();
    }
    
    public void hideInputMethodKeyboard() {
    	// Guards against a call before the views exist or after the fragment has been detached
    	// from its activity.
    	if (ipPart1Edit != null && getActivity() != null) {
    		UIHelper.hideInputMethodKeyboard(getActivity(), ipPart1Edit);
    	}
    }
    
    public void startServiceDiscovery() {
    	// The listener's message ID is read after listenUDPData returns; only a bind conflict or a
    	// socket error changes the status text, and any other ID leaves it as it was.
    	UDPListener.listenUDPData();
		
		if (UDPListener.getMessageID() == UDPAccess.BIND_ADDRESS_IN_USE) updateStatusText(getString(R.string.Bind_address_in_use));
		if (UDPListener.getMessageID() == UDPAccess.SOCKET_ERROR) updateStatusText(getString(R.string.Socket_error));
    }
    
    public void stopServiceDiscovery() {
		UDPListener.stopListenUDP();
    }
    
    public void populateIPAddress(String ipAddress) {
    	if (ipPart1Edit.getText().toString() != "" || ipPart2Edit.getText().toString() != "" || ipPart3Edit.getText().toString() != "" || ipPart4Edit.getText().toString() != "") {
    		// Splits the dotted address across the four fields, which fires the text watcher, and
    		// then puts focus on the last part.
    		IPAddressUtils.populateIPAddressIntoIPFourParts(ipPartEdits, ipAddress);
    		ipPart4Edit.requestFocus();
    	}
    }
    
    public void showDisplayServiceListBtn() {
    	displayServiceListBtn.setVisibility(View.VISIBLE);
    }
    
    public void connectToHiTeachFromServiceListDialog(String wsServerIPAddress, String wsServerPort) {
    	// The fields are updated first, so the watcher can refresh wsServerIPAddress before the
    	// activity connects with the values passed in; the stored port is not changed.
    	IPAddressUtils.populateIPAddressIntoIPFourParts(ipPartEdits, wsServerIPAddress);
    	mainActivity.connectToHiTeachFromServiceInfo(wsServerIPAddress, wsServerPort);
    }
    
    private void initializeUI() {
    	// Requires onCreateView to have run, since getView() supplies the inflated layout.
    	ipPart1Edit = (EditText)getView().findViewById(R.id.ipPart1Edit);
    	ipPart2Edit = (EditText)getView().findViewById(R.id.ipPart2Edit);
    	ipPart3Edit = (EditText)getView().findViewById(R.id.ipPart3Edit);
    	ipPart4Edit = (EditText)getView().findViewById(R.id.ipPart4Edit);
    	ipPartEdits = new EditText[] {
    		ipPart1Edit, ipPart2Edit, ipPart3Edit, ipPart4Edit
    	};
    	
    	// Watchers are attached before populateIPAddress so that filling the fields also
    	// recomputes wsServerIPAddress.
    	for (EditText ipPart : ipPartEdits) {
    		ipPart.addTextChangedListener(configIPAddressPartChangedListener);
    	}
    	
    	populateIPAddress(wsServerIPAddress);
    	
    	displayServiceListBtn = (Button)getView().findViewById(R.id.displayServiceListBtn);
    	displayServiceListBtn.setOnClickListener(controlButtonsOnClickListener);
    	// Starts hidden and is shown only through showDisplayServiceListBtn.
    	displayServiceListBtn.setVisibility(View.INVISIBLE);
    	
    	okBtn = (Button)getView().findViewById(R.id.okBtn);
    	okBtn.setOnClickListener(controlButtonsOnClickListener);
    	
    	// Status text
		statusText = (TextView)getView().findViewById(R.id.statusText);
        
		// Create a connect progress dialog handler
        connectProgressDialogHandler = new CommonProgressDialogHandler(R.layout.connect_progress_dialog, "", mainActivity.getMainThreadHandler(), MSG_CONNECT_USER_STOP);
        
        // Create a UDP bind progress dialog handler.
        bindProgressDialogHandler = new CommonProgressDialogHandler(R.layout.bind_progress_dialog, "", mainActivity.getMainThreadHandler(), MSG_BIND_USER_STOP);
    }
    
    private void showPreferenceDetail() {
    	CommonLogger.log(getClass().getSimpleName(), "HiTeach server IP = " + wsServerIPAddress);
    	CommonLogger.log(getClass().getSimpleName(), "HiTeach server Port = " + wsServerPort);
    }
    
    private void displayConnectProgressTimerDialog() {
    	// Same pattern as the bind dialog, but the timer posts MSG_CONNECT_TIMER_STOP.
    	commonTimerHandler = new CommonTimerHandler(mainActivity.getMainThreadHandler(), MSG_CONNECT_TIMER_STOP);
    	commonTimerHandler.setTimer();
    	connectProgressDialogHandler.createDialog(getActivity());
    }
    
    private void handleEntryProcess() {
    	hideInputMethodKeyboard();
    	
		// Clears any earlier warning so that only the outcome of this attempt is shown.
		statusText.setText("");
		
		// For developer mode, we can enter the menu grid page without web socket connection.
		if (mainActivity.isDcDevMode()) {
			mainActivity.showMenuFragment();
		}
		else {
			if (mainActivity.isWiFiEnable()) {
				// The connect step runs only if the client was created; a failed creation adds no
				// status text here.
				boolean result = mainActivity.createWebSocketClient(wsServerIPAddress, wsServerPort);
				if (result) {
					mainActivity.connectToHiTeachHost();
				}
			}
			else {
				// Without Wi-Fi no client is created, and the reason is shown to the user and also
				// logged.
				updateStatusText(getString(R.string.no_wifi_service_warning));
				CommonLogger.log("MainActivity", getString(R.string.no_wifi_service_warning));
			}
		}
    }
    
    private void handleDisplayServiceList() {
    	hideInputMethodKeyboard();
    	mainActivity.displayServiceInfoListDialog();
    }
    
    /**
     * One listener serves both buttons and dispatches on the view ID; clicks from any other ID are
     * ignored.
     */
    private View.OnClickListener controlButtonsOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.displayServiceListBtn) handleDisplayServiceList();
			if (id == R.id.okBtn) handleEntryProcess();
		}
	};
    
	// Combine the four IP edit parts into one host (wsServerIPAddress) string
	private TextWatcher configIPAddressPartChangedListener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Only the part that just changed is checked, so the combined address may still hold
			// another part that is invalid or empty.
			if (IPAddressUtils.isValidIPPart(s.toString())) {
				wsServerIPAddress = IPAddressUtils.combineIPFourPartsIntoIPAddress(ipPartEdits);
			}
		}
	};
}
