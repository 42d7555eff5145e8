/*
 * ArrayAdapter listing discovered host services, one row per HostServiceInfo, showing host IP,
 * host name and listen port. The same list is passed to the superclass and also kept here, and
 * getCount reads its size directly. Rows are recycled when possible, and fields are filled only
 * for positions inside the list.
 */
package com.velnedor.socrates.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnedor.network.metadata.HostServiceInfo;
import com.velnedor.socrates.R;

import java.util.List;

public class ServiceListAdapter extends ArrayAdapter<HostServiceInfo> {
    /**
     * Kept by reference, so entries the caller adds or removes change getCount with no extra step.
     */
    private List<HostServiceInfo> serviceList;
    private LayoutInflater inflater;

    private HostServiceInfo serviceInfo;
    
    private TextView hostIPText;
    private TextView hostNameText;
    private ImageView isCloudInfoView;
    private TextView listenPortText;

    public ServiceListAdapter(Context context, int textViewResourceId, List<HostServiceInfo> serviceList) {
        super(context, textViewResourceId, serviceList);
        inflater = LayoutInflater.from(context);
        this.serviceList = serviceList;
    }

    @Override
    public int getCount() {
    	return serviceList.size();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View listItem;
    	// Rows are reused when offered; every shown field is rewritten below.
    	if (convertView == null) {
    		listItem = inflater.inflate(R.layout.service_list_item, null);
		}
		else {
			listItem = convertView;
		}
    	
		// A position past the end of the list returns the row unchanged, with no fields filled.
		if (position < serviceList.size()) {
			serviceInfo = serviceList.get(position);
			hostIPText = (TextView)listItem.findViewById(R.id.hostIP);
			hostIPText.setText(serviceInfo.getHostIP());
			
			hostNameText = (TextView)listItem.findViewById(R.id.hostName);
			hostNameText.setText(serviceInfo.getHostName());
			
			isCloudInfoView = (ImageView)listItem.findViewById(R.id.isCloudInfo);
			isCloudInfoView.setVisibility((serviceInfo.isCloudInfo())? View.VISIBLE : View.INVISIBLE);
			// The cloud indicator is always hidden
			isCloudInfoView.setVisibility(View.GONE);
			
			// The port goes into its own view in the row, separate from the IP and name text.
			listenPortText = (TextView)listItem.findViewById(R.id.hiddenListenPort);
			listenPortText.setText(serviceInfo.getListenPort());
		}
		
        return listItem;
    }
}
