/*
 * Detaches and recycles the bitmap an ImageView shows. Drawables that are not a BitmapDrawable are
 * not touched.
 */
package com.velnedor.graphic;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class BitmapRecycleUtils
{
	/**
	 * Takes the bitmap out of the view and frees it. A null view, or one without a bitmap, is left
	 * alone.
	 */
	public static void recycleBitmapInsideImageView(ImageView imageView)
	{
		if (imageView == null)
			return;
		
		Drawable drawable = imageView.getDrawable();
		
		if (drawable instanceof BitmapDrawable)
		{
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			// The view is cleared before recycling, so it never draws a recycled bitmap.
			imageView.setImageDrawable(null);
			
			// The isRecycled check lets a shared bitmap pass through here twice without a second
			// recycle.
			if (bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
		}
	}
}
