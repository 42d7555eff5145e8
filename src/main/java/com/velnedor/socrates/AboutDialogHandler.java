/*
 * Shows a full-size About dialog with the app version, a close button and a logout button. Logout
 * closes the dialog, drops the server connection when the server is up, and returns to the
 * settings screen. A long press on the logo opens a popup menu that toggles debug mode or deletes
 * temporary files. File deletion runs on a background thread, which reports completion by posting
 * MSG_DELETE_FILE_USER_STOP to the main thread handler.
 */
package com.velnedor.socrates;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.velnedor.commonInterface.DeviceDimensionInterface;
import com.velnedor.socrates.interfaceDef.CommonInterface;

public class AboutDialogHandler implements DeviceDimensionInterface, CommonInterface
{
	private Dialog dialog;
	
	private LinearLayout dialogLayout;	
	
	private TextView productNameText, versionText;
	
	private View.OnClickListener buttonOnClickListener = new View.OnClickListener() 
	{			
		@Override
		public void onClick(View v) 
		{
			int id = v.getId();
		
			if (id == R.id.closeAboutBtn) //Back
			{
				closeDialog();
			}
			
			// The two ids differ, so at most one branch runs per click.
			if (id == R.id.logoutBtn)
			{
				closeDialog();
				// The connection is closed only while the server is up; the return to settings
				// happens either way.
				if (!mainActivity.isServerDown())
				{
					mainActivity.closeConnectionFromHiTeach();
				}
				mainActivity.backToSettingFragment();
			}
		}
	};
	
	private MainActivity mainActivity;
	
	private Point mainViewDimension;
	
	private ViewGroup.LayoutParams params;
	
	private float textSize;
	
	private int displayWidth;
	
	private PopupMenu popupMenu;
	
	private ImageView aboutLogoView;
	
	/**
	 * Returning true consumes the long press, so no ordinary click follows it.
	 */
	private View.OnLongClickListener logoViewOnLongClickListener = new View.OnLongClickListener() 
	{
        @Override
        public boolean onLongClick(View v) 
        {
        	showPopupMenu();
            return true;
        }
    };
    
    public AboutDialogHandler(MainActivity mainActivity, int displayWidth)
    {
    	this.mainActivity = mainActivity;
    	this.displayWidth = displayWidth;
    	// The size is read once here, so later changes to the main view are not reflected in
    	// dialogs created afterward.
    	this.mainViewDimension = mainActivity.getMainViewDimension();
    }
	
	public void createDialog(Context context)
	{
		this.dialog = new Dialog(context);
        // Android requires window features to be requested before setContentView.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets only the layout's own drawing show.
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The back key and outside taps do not dismiss the dialog; only the buttons close it.
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setContentView(R.layout.about_dialog);        
        this.dialogLayout = (LinearLayout) this.dialog.findViewById(R.id.aboutDialogLayout);
        this.params = this.dialogLayout.getLayoutParams();        
        // Stretches the dialog layout to the main view's measured width and height.
        this.params.width = this.mainViewDimension.x;
		this.params.height = this.mainViewDimension.y;
        this.dialogLayout.setLayoutParams(this.params); 
        
        this.productNameText = (TextView) this.dialog.findViewById(R.id.appProductNameText);
        this.versionText = (TextView) this.dialog.findViewById(R.id.appVersionText);
        this.versionText.setText(mainActivity.getVersionName());
        
        if (this.displayWidth == 480)
        {
        	// getTextSize returns pixels but setTextSize(float) takes scaled units, so 40 px
        	// becomes 20 sp rather than 20 px.
        	this.textSize = this.productNameText.getTextSize();
        	this.textSize = this.textSize /2;
        	this.productNameText.setTextSize(this.textSize);
        	
        	this.textSize = this.versionText.getTextSize();
        	this.textSize = this.textSize /2;
        	this.versionText.setTextSize(this.textSize);
        }
        
        this.aboutLogoView = (ImageView) this.dialog.findViewById(R.id.aboutLogoView);
        this.aboutLogoView.setOnLongClickListener(this.logoViewOnLongClickListener);
        
        //Add listeners for buttons
        ImageButton closeAboutBtn = (ImageButton) this.dialog.findViewById(R.id.closeAboutBtn);
        Button logoutBtn = (Button) this.dialog.findViewById(R.id.logoutBtn);
        closeAboutBtn.setOnClickListener(this.buttonOnClickListener);
        logoutBtn.setOnClickListener(this.buttonOnClickListener);
             
        this.dialog.show();
	}
	
	public void closeDialog()
    {                
		if (this.dialog != null)
		{
			// The null check lets this be called safely before createDialog.
			this.dialog.cancel();
		}		
    }
	
	private PopupMenu.OnMenuItemClickListener logoViewPopupMenuOnClickListener = new PopupMenu.OnMenuItemClickListener() 
	{
		@Override
        public boolean onMenuItemClick(MenuItem item) 
		{
    		int id = item.getItemId();
    		if (id == R.id.itemDebugMode) //Show Debug Information
    		{
    			// Toggles the activity's flag, then re-reads it so the check mark matches the
    			// stored state.
    			mainActivity.setDebugMode(!mainActivity.isDebugMode());
    			// Menu item 0 must be the debug entry in the menu resource, since it is addressed
    			// by position.
    			popupMenu.getMenu().getItem(0).setChecked(mainActivity.isDebugMode());
    		}
    		
    		if (id == R.id.itemDeleteTempFile) //Delete temp files
    		{
    			// The progress dialog is shown before the thread starts, and the thread's message
    			// is what signals completion.
    			mainActivity.displayDeleteFileProgressDialog();
    			new Thread() 
    			{
    		        public void run() 
    		        {	
    		        	// Runs off the UI thread so deleting files does not block the interface.
    		        	mainActivity.getFileSystemSynchronizer().deleteTempFiles();
    		        	
    		            Handler mainThreadHandler = mainActivity.getMainThreadHandler();
    		        			
    					// notify main thread that deletion is complete
    					Message msg = mainThreadHandler.obtainMessage(MSG_DELETE_FILE_USER_STOP);
    					mainThreadHandler.sendMessage(msg);
    		        }
    			}.start();
    		}
    		
    		return true;
        }
	};
	
	private void showPopupMenu() 
	{
		// A new menu is built on each long press, and the field is set here so the item listener
		// can reach it.
		this.popupMenu = new PopupMenu(this.mainActivity, this.aboutLogoView);
		this.popupMenu.inflate(R.menu.popup_menu);
		this.popupMenu.getMenu().getItem(0).setChecked(mainActivity.isDebugMode());
		this.popupMenu.setOnMenuItemClickListener(this.logoViewPopupMenuOnClickListener);
		this.popupMenu.show();
	}
}
