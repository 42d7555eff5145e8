package com.velnedor.socrates.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.velnedor.commonInterface.MessageInterface;
import com.velnedor.graphic.interfaceDef.GraphicInterface;
import com.velnedor.utils.CommonLogger;

/**
 * A single canvas draws into origBitmap. Each create call replaces both, so getCompositeBitmap
 * draws onto the bitmap created most recently. One of the create methods must run first, or canvas
 * is still null.
 */
public class GraphicProcess implements GraphicInterface, MessageInterface {
	// member variable
	private Bitmap origBitmap = null, alterBitmap = null;
	private Canvas canvas;
	private int canvasWidth = 0, canvasHeight = 0;
	private Paint transparentPaint;

	private int messageID;
	private String exceptionMessage = null;
	public String getExceptionMessage(){
		return exceptionMessage;
	}
	public int getMessageID(){
		return messageID;
	}
	
	// constructor
	public GraphicProcess(int canvasWidth, int canvasHeight) {
		this.canvasWidth = canvasWidth;
		this.canvasHeight = canvasHeight;
		transparentPaint = new Paint();
		// Alpha 100 out of 255 is about 39% opacity.
		transparentPaint.setAlpha(100);
	}

	/*
	 * public Bitmap createColorBitmap(int) Description: This method creates a
	 * canvas-sized bitmap filled with the given color.
	 */
	public Bitmap createColorBitmap(int colorCode) {
		try {
			// create a bitmap with the canvas width/height
			origBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(origBitmap);
			canvas.drawColor(colorCode);
		} catch (OutOfMemoryError oome) {
			CommonLogger.log(getClass().getSimpleName(), "createColorBitmap : Out of memory error");
			origBitmap = null;
		}
		return origBitmap;
	}

	/*
	 * public Bitmap createTransparentBitmap() Description: This method creates a
	 * canvas-sized bitmap drawn with a semi-transparent paint.
	 */
	public Bitmap createTransparentBitmap() {
		try {
			// create a canvas-sized bitmap
			origBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			// prepare the canvas for drawing
			canvas = new Canvas(origBitmap);
			// draw transparent wallpaper
			canvas.drawBitmap(origBitmap, 0, 0, transparentPaint);
		} catch (OutOfMemoryError oome) {
			CommonLogger.log(getClass().getSimpleName(), "createTransparentBitmap : Out of memory error");
			origBitmap = null;
		}
		return origBitmap;
	}

	/*
	 * public Bitmap getCompositeBitmap(Bitmap, int) Description: This method draws
	 * the given bitmap onto the current canvas and returns the composite bitmap.
	 */
	public Bitmap getCompositeBitmap(Bitmap bitmap, int aligningPolicy) {
		int left = 0, top = 0;
		if (bitmap != null) {
			// center the bitmap when alignment is 2
			if (aligningPolicy == 2) {
				// Integer division already truncates before floor. For example, canvas 800 and
				// bitmap 301 give 249. A bitmap wider than the canvas gets a negative offset and
				// is cropped on both sides. Any other policy draws at the top-left corner.
				left = (int) Math.floor((canvasWidth - bitmap.getWidth()) / 2);
				top = (int) Math.floor((canvasHeight - bitmap.getHeight()) / 2);
			}
			// draw into canvas
			canvas.drawBitmap(bitmap, left, top, null);
		}
		return origBitmap;
	}

	/*
	 * public void cleanResources() Description: This method is used to release
	 * some resources used by this class.
	 */
	public void cleanResources() {
		// Recycling also invalidates bitmaps already returned to callers.
		if (origBitmap != null)
			origBitmap.recycle();
		origBitmap = null;
		if (alterBitmap != null)
			alterBitmap.recycle();
		alterBitmap = null;
	}
}
