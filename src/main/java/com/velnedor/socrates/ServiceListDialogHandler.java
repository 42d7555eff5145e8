/*
 * Shows a dialog listing hosts from a ServiceListAdapter that the caller supplies. createDialog
 * must run first: it stores the adapter, inflates the layout, wires the close button and the item
 * taps, and shows the dialog. Tapping a host closes the dialog and then asks the SettingFragment
 * to connect to that host's IP and port; the close button only closes.
 */
package com.velnedor.socrates;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.velnedor.network.metadata.HostServiceInfo;
import com.velnedor.socrates.adapter.ServiceListAdapter;
import com.velnedor.utils.CommonLogger;

/**
 * Lists the hosts found by their announcements. Tapping one closes the list and connects the
 * setting page to its address and port.
 */
public class ServiceListDialogHandler 
{
	private Dialog dialog;
	
	private ListView serviceList;
	
	private Button serviceListCloseBtn;
	
	private ServiceListAdapter serviceListAdapter;
	
	private SettingFragment settingFragment;
	
	private boolean isDebugMode = false;
	
	private View.OnClickListener buttonOnClickListener = new View.OnClickListener() 
	{			
		@Override
		public void onClick(View v) 
		{
			// This listener is only attached to the close button, but it still checks the ID
			// before acting.
			if (v.getId() == R.id.serviceListCloseBtn)
				closeDialog();
		}
	};
	
	private AdapterView.OnItemClickListener serviceListOnItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The row position indexes the adapter directly, so rows appear in the adapter's
			// order.
			HostServiceInfo serviceInfo = serviceListAdapter.getItem(position);
			
			if (isDebugMode)
				CommonLogger.log("ServiceListDialogHandler", "Select host = " + serviceInfo.getKey());
			
			// The dialog closes before the connect call, so it is gone whatever that call does.
			closeDialog();
			settingFragment.connectToHiTeachFromServiceListDialog(serviceInfo.getHostIP(), 
																  serviceInfo.getListenPort());
		}
	};
	
	public ServiceListDialogHandler(SettingFragment settingFragment, boolean isDebugMode)
    {
		this.settingFragment = settingFragment;
		this.isDebugMode = isDebugMode;
    }	
	
	public void createDialog(Context context, ServiceListAdapter serviceListAdapter)
	{
		this.serviceListAdapter = serviceListAdapter;
		
		this.dialog = new Dialog(context);
        // The title bar is removed. This must happen before setContentView, or the feature request
        // throws.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background means only the layout's own background shows.
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.dialog.setContentView(R.layout.service_list_dialog);        
        
        this.serviceList = (ListView) this.dialog.findViewById(R.id.serviceList);
        this.serviceList.setAdapter(this.serviceListAdapter);
        this.serviceList.setOnItemClickListener(this.serviceListOnItemClickListener);
        
        this.serviceListCloseBtn = (Button) this.dialog.findViewById(R.id.serviceListCloseBtn);
        this.serviceListCloseBtn.setOnClickListener(this.buttonOnClickListener);
             
        // Each call makes a new Dialog and replaces the field; a dialog shown by an earlier call
        // is not closed.
        this.dialog.show();
	}
	
	public void closeDialog()
    {                
		// dialog is null before the first createDialog, so a close at that point does nothing.
		if (this.dialog != null)
		{
			this.dialog.cancel();
		}		
    }
}
