package com.velnedor.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

public class UIHelper
{
	public static Point getCurrentDisplayDimension(Activity activity)
	{
		Point dimension = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(dimension);
		return dimension;
	}
	
	public static int getStatusBarHeight(Activity activity)
	{
		int resourceID = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		
		return (resourceID > 0) ? activity.getResources().getDimensionPixelSize(resourceID) : 0;
	}
	
	public static void hideInputMethodKeyboard(Activity activity, View view)
	{
		InputMethodManager inputManager = 
			(InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		if (inputManager != null)
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	/**
	 * A text toast has no view of its own on newer systems; its text size then stays as it is.
	 */
	public static void adjustToastDIPTextSize(Toast toast, float textSize)
	{
		View toastView = toast.getView();
		
		if (toastView == null)
			return;
		
		TextView messageText = (TextView) toastView.findViewById(android.R.id.message);
		
		if (messageText != null)
			messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
	}
	
	public static ProgressDialog createHTMLStyleProgressDialog(Activity activity, String htmlString)
	{
		ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(Html.fromHtml(htmlString));
		progressDialog.setCancelable(false);
		progressDialog.show();
		return progressDialog;
	}
}
