/*
 * Shows a non-cancellable progress dialog from a given layout, with an optional hint and a cancel
 * button. Pressing cancel closes the dialog and sends the configured message code to the stored
 * handler, so the owning thread can stop its work. The hint text can be changed while the dialog
 * is shown.
 */
package com.velnedor.socrates;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class CommonProgressDialogHandler 
{
	private Dialog dialog;	
	
	private TextView hintText;
	
	private Button cancelBtn;
	
	private int layoutResID, notifyMessageCode;
	
	private String hintString = "";
	
	private Handler threadHandler;
	
	private View.OnClickListener buttonOnClickListener = new View.OnClickListener() 
	{			
		@Override
		public void onClick(View v) 
		{
			int id = v.getId();
		
			if (id == R.id.cancelBtn) //Back
			{
				closeDialog();
				
	        	// The message is sent after the dialog closes, so the receiver sees it already
	        	// dismissed.
	        	Message msg = threadHandler.obtainMessage(notifyMessageCode);
	        	threadHandler.sendMessage(msg);
			}
		}
	};
	
	public CommonProgressDialogHandler(int layoutResID, String hintString, Handler threadHandler, int notifyMessageCode)
    {
		this.layoutResID = layoutResID;
		this.hintString = hintString;
		this.threadHandler = threadHandler;
		this.notifyMessageCode = notifyMessageCode;
    }	
	
	public void createDialog(Context context, Handler threadHandler)
	{
		this.createDialog(context);
		// The handler is replaced after the dialog is built; this still works because it is only
		// read when cancel is pressed.
		this.threadHandler = threadHandler;
	}
	
	public void createDialog(Context context)
	{
		this.dialog = new Dialog(context);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setContentView(this.layoutResID);        
        
        this.hintText = (TextView) this.dialog.findViewById(R.id.hintText);
        // An empty hint keeps the layout's default text, and a null hint would throw here.
        if (!this.hintString.equals(""))
        {
	        this.hintText.setText(this.hintString);
        }
        
        //Add listeners for buttons
        this.cancelBtn = (Button) this.dialog.findViewById(R.id.cancelBtn);
        this.cancelBtn.setOnClickListener(this.buttonOnClickListener);
             
        this.dialog.show();
	}
	
	public void closeDialog()
    {                
		if (this.dialog != null)
		{
			this.dialog.cancel();
		}		
    }
	
	public void updateHintString(String hintString)
	{
		// createDialog must run first, since hintText is null before it; null or empty text leaves
		// the current hint unchanged.
		if (hintString != null && !hintString.equals(""))
        {        	
	        this.hintText.setText(hintString);
        }
	}
}
