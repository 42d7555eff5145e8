/*
 * Shrinks each source image to fit a requested width and height, optionally composites it onto a
 * new canvas built at that size, and saves it as a JPEG at the upload path with the same index. It
 * then sends every upload file through the FTP client, repeating the whole batch after a delay
 * when it fails. The caller builds the thread with an FTP client and a Handler, calls setInputData
 * and any setters, then starts it. Progress goes to that Handler as 63002 for each retry and 63001
 * once at the end. messageID and exceptionMessage carry the latest status from scaling, saving and
 * uploading into that final report, and shutdown may replace it.
 */
package com.velnedor.socrates.core;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

import com.velnedor.commonInterface.BaseThread;
import com.velnedor.commonInterface.MessageInterface;
import com.velnedor.graphic.GraphicUtils;
import com.velnedor.graphic.interfaceDef.GraphicInterface;
import com.velnedor.hiTeach.EBookFTPClient;
import com.velnedor.timer.FakeTimerExecutor;
import com.velnedor.utils.CommonLogger;

public class UploadThread extends Thread implements BaseThread, MessageInterface, GraphicInterface
{
    /**
     * Pause before each batch retry, in milliseconds. setUploadRetryDelay can replace it.
     */
    public static final int DEFAULT_UPLOAD_RETRY_DELAY = 4000; //ms
    
    private String[] imageFilePaths;
    private String[] uploadFilePaths;
    private EBookFTPClient uploadFTPClient;
    /**
     * Set by shutdown and read between files in uploadImageFile and in run's retry condition, so a
     * stop takes effect after the current transfer returns.
     */
    private boolean stop = false;
    private boolean isDebugMode = false;
    private boolean blackBack = true;
    private boolean noBack = false;
    private int numOfFile;
    private int uploadFileCount;
    /**
     * Only 82101 and 82102 change the final report; any other code just stops the work.
     */
    private int shutdownReason = 0;
    /**
     * Latest status: 55003 or 55004 from scaling, the GraphicUtils save status, 41003 on an
     * exception, then the FTP client's status after each upload pass.
     */
    private int messageID = 41002;
    private String exceptionMessage = null;
    /**
     * Position of the current image, used to pick the matching upload path. uploadFilePaths must
     * have at least as many entries as imageFilePaths.
     */
    private int index;
    /**
     * tempBitmap holds the sub-sampled decode and scaledBitmap the exact-fit copy. cleanResources
     * releases both after each image, so only one image's bitmaps are held at a time.
     */
    private Bitmap tempBitmap;
    private Bitmap scaledBitmap;
    private int requestImageWidth;
    private int requestImageHeight;
    private float imageWidth;
    private float imageHeight;
    private float scaleFactorF;
    private float widthScaledRatio;
    private float heightScaledRatio;
    private int scaledImageWidth;
    private int scaledImageHeight;
    private int scaleFactor;
    /**
     * The first image's size as saved, kept apart since each later image rescales the fields above.
     */
    private Point scaledImageDimension = new Point();
    private boolean isLowHeapSize = false;
    private boolean ftpPassiveMode = true;
    private int uploadTimeout;
    private int uploadRetryDelay = DEFAULT_UPLOAD_RETRY_DELAY; //ms
    /**
     * With 3, run makes up to four upload passes, at retryCount 0, 1, 2 and 3. retryCount is never
     * reset.
     */
    private int uploadNumOfRetry = 3;
    private int retryCount = 0;
    private GraphicProcess graphicProcessor;
    @SuppressLint("HandlerLeak")
	private Handler threadHandler = new Handler() {
    	@Override
        public void handleMessage(Message threadMsg) {
    		switch(threadMsg.what)
            {
                case 62001:
                    new FakeTimerExecutor(UploadThread.this);
                    break;
            }
    	}
    };
    /**
     * Receives 63002 (arg1 = retry count) and 63001 (arg1 = status, obj = exception text).
     */
    private Handler mainThreadHandler;

    public UploadThread(EBookFTPClient ftpClient, boolean ftpPassiveMode, int uploadTimeout, Handler callerHandler)
    {
        uploadFTPClient = ftpClient;
        this.ftpPassiveMode = ftpPassiveMode;
        this.uploadTimeout = uploadTimeout;
        mainThreadHandler = callerHandler;
    }

    /**
     * Must be called before start(), because run reads every field set here. Each image path is
     * paired with the upload path at the same index.
     */
    public void setInputData(String[] imageFilePaths, String[] uploadFilePaths, int requestImageWidth, int requestImageHeight, boolean isLowHeapSize)
    {
        this.imageFilePaths = imageFilePaths;
        this.uploadFilePaths = uploadFilePaths;
        this.requestImageWidth = requestImageWidth;
        this.requestImageHeight = requestImageHeight;
        this.isLowHeapSize = isLowHeapSize;
        numOfFile = imageFilePaths.length;
        if (isDebugMode)
            CommonLogger.log(getClass().getSimpleName(), "setInputData : imageFilePaths.length = " + numOfFile);
        if (isDebugMode)
            CommonLogger.log(getClass().getSimpleName(), "setInputData : uploadFilePaths.length = " + uploadFilePaths.length);
        CommonLogger.log(getClass().getSimpleName(), "request image width/height = " + requestImageWidth + "/" + requestImageHeight);
        if (isLowHeapSize)
            CommonLogger.log(getClass().getSimpleName(), "low heap size!");
    }
    
    public void setUploadRetryDelay(int uploadRetryDelay) {
    	this.uploadRetryDelay = uploadRetryDelay;
	}

    public void setDebugMode(boolean isDebugMode)
    {
        this.isDebugMode = isDebugMode;
    }

    public void setBlackBack(boolean blackBack)
    {
        this.blackBack = blackBack;
    }

    public void setNoBack(boolean noBack)
    {
        this.noBack = noBack;
    }

    @Override
    public int getMessageID()
    {
        return messageID;
    }

    @Override
    public String getExceptionMessage()
    {
        return exceptionMessage;
    }

    public Handler getThreadHandler()
    {
        return threadHandler;
    }
    
    /**
     * Returns the live Point field, which stays at 0,0 until the first image has been scaled.
     */
    public Point getScaledImageDimension() {
    	return scaledImageDimension;
    }
    
    /**
     * Uploading runs only if every image was scaled and saved. The first pass has no delay. Each
     * retry sleeps, then sends 63002 with the retry count in arg1. The loop ends on UPLOAD_SUCCESS,
     * on stop, or when retryCount reaches uploadNumOfRetry.
     */
    public void run()
    {
        CommonLogger.log(getClass().getSimpleName(), "Start upload " + numOfFile + " files!");
        // When scaling fails, no upload is attempted and the scaling error in messageID is what
        // the caller receives.
        if (scaleImageFileToUploadPath()) {
        	do {
        		if (retryCount != 0) {
        			try {
						Thread.sleep(uploadRetryDelay);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
        			CommonLogger.log(getClass().getSimpleName(), "Upload retry " + (retryCount));
        			Message msg = mainThreadHandler.obtainMessage(63002, retryCount, 0);
                    mainThreadHandler.sendMessage(msg);
        		}
        		CommonLogger.startTimeLog();
                uploadImageFile();
        	} while (!(messageID == EBookFTPClient.UPLOAD_SUCCESS || stop) && retryCount++ < uploadNumOfRetry);
        }
        // A failed image returns before its bitmaps are cleaned, so they are released here.
        cleanResources();
        // A shutdown with one of these reasons replaces whatever status the interrupted work left,
        // and clears the exception text.
        if (shutdownReason == 82102 || shutdownReason == 82101)
        {
            messageID = shutdownReason;
            exceptionMessage = "";
        }
        // Sent exactly once per run, even after a scaling failure. obj is never null.
        Message msg = mainThreadHandler.obtainMessage(63001, messageID, 0, (exceptionMessage == null) ? "" : exceptionMessage);
        mainThreadHandler.sendMessage(msg);
        CommonLogger.log(getClass().getSimpleName(), "Upload " + uploadFileCount + " files!");
        if (isDebugMode)
            CommonLogger.log(getClass().getSimpleName(), "Upload thread stop!");
    }

    /**
     * Runs on the caller's thread. stop is set before the connection is closed, so the upload loop
     * and the retry condition see it when the current transfer returns.
     */
    public void shutdown(int reasonCode)
    {
        stop = true;
        shutdownReason = reasonCode;
        uploadFTPClient.abortTransfer();
        uploadFTPClient.close();
        CommonLogger.log(getClass().getSimpleName(), "Close upload connection!");
        cleanResources();
    }

    /**
     * Each bitmap field is nulled after recycling, so repeated calls after each image, at the end
     * of run and from shutdown do nothing more.
     */
    public void cleanResources()
    {
        if(tempBitmap != null) tempBitmap.recycle();
        tempBitmap = null;
        if(scaledBitmap != null) scaledBitmap.recycle();
        scaledBitmap = null;
        if (graphicProcessor != null) graphicProcessor.cleanResources();
    }

    /**
     * Returns true only if every image is scaled and saved, and stops at the first failure with
     * messageID explaining it. An empty imageFilePaths returns false, so nothing is uploaded.
     */
    private boolean scaleImageFileToUploadPath()
    {
        boolean result = false;
        index = 0;
        for (String imageFilePath : imageFilePaths)
        {
            try
            {
                /**Calculate the image megapixel**/
                BitmapFactory.Options ops = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                ops.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imageFilePath, ops);
                imageWidth = ops.outWidth;
                imageHeight = ops.outHeight;
                CommonLogger.log(getClass().getSimpleName(), "Original image width/height = " + imageWidth + "/" + imageHeight);

                // Example: 4000x3000 into 1024x768 gives 3.906. Floor gives 3, so the decode stays
                // at least the requested size and is only shrunk later. Round gives 4 on low heap,
                // which decodes to about 1000x750, and that is then scaled up slightly. A factor
                // of 0 or 1 decodes at full size.
                scaleFactorF = Math.max(imageWidth/requestImageWidth, imageHeight/requestImageHeight);
                if (isLowHeapSize)
                    scaleFactor = Math.round(scaleFactorF);
                else
                    scaleFactor = (int)Math.floor(scaleFactorF);

                if(isDebugMode) CommonLogger.log(getClass().getSimpleName(), "sample scaleFactor = " + scaleFactor);

                ops.inJustDecodeBounds = false;
                ops.inPurgeable = true;
                ops.inInputShareable = true;
                ops.inSampleSize = scaleFactor;
                tempBitmap = BitmapFactory.decodeFile(imageFilePath, ops);

                // The bitmap is measured again because the decoder may sample differently from the
                // requested factor.
                imageWidth = tempBitmap.getWidth();
                imageHeight = tempBitmap.getHeight();
                if (isDebugMode) CommonLogger.log(getClass().getSimpleName(), "Decoded image width/height = " + imageWidth + "/" + imageHeight);

                widthScaledRatio = imageWidth/requestImageWidth;
                heightScaledRatio = imageHeight/requestImageHeight;
                // The larger ratio fits the limiting side exactly and keeps the aspect ratio. For
                // example, 1333x667 into 1024x768 gives ratios 1.302 and 0.868, so the image
                // becomes 1024x512.
                scaleFactorF = Math.max(widthScaledRatio, heightScaledRatio);

                if (isDebugMode) CommonLogger.log(getClass().getSimpleName(), "scaleFactorF = " + scaleFactorF);

                scaledImageWidth = Math.round(imageWidth/scaleFactorF);
                scaledImageHeight = Math.round(imageHeight/scaleFactorF);
                scaledBitmap = Bitmap.createScaledBitmap(tempBitmap, scaledImageWidth, scaledImageHeight, true);
                CommonLogger.log(getClass().getSimpleName(), "Scaled image width/height = " + scaledBitmap.getWidth() + "/" + scaledBitmap.getHeight());

                if(scaledBitmap == null) {
                    messageID = 55004;
                    CommonLogger.log(getClass().getSimpleName(), "scale fail on file = " + imageFilePath);
                    return result = false;
                }
                // Interim status for a successful scale, overwritten by the save status below.
                messageID = 55003;
                
                /**Expand the image to designed size**/
				if(!noBack){
					// With noBack set, the file keeps the scaled size, so images of different
					// shapes are saved at different sizes.
					scaledBitmap = expandImage(scaledBitmap);
				}
                if (isDebugMode) CommonLogger.log(getClass().getSimpleName(), "Expand image width/height = " + scaledBitmap.getWidth() + "/" + scaledBitmap.getHeight());
                // index has not advanced yet, because the save call below increments it.
                if (index == 0)
                {
                    scaledImageDimension.set(scaledBitmap.getWidth(), scaledBitmap.getHeight());
                }

                /**Save scaled image to upload file**/
                GraphicUtils.saveBitmapToFile(scaledBitmap, uploadFilePaths[index++], GraphicUtils.FORMAT_JPEG);
                // The save status comes from static state in GraphicUtils; only BITMAP_SAVED counts
                // as success.
                messageID = GraphicUtils.getStaticMessageID();
                if (messageID == GraphicUtils.BITMAP_SAVED)
                    result = true;
                else
                {
                    CommonLogger.log(getClass().getSimpleName(), "save fail on file = " + imageFilePath);
                    return result = false;
                }
            }
            catch (Exception e)
            {
                messageID = 41003;
                exceptionMessage = e.getMessage();
                CommonLogger.log(getClass().getSimpleName(), "scaleImageFileToUploadPath : scale fail = " + e.getMessage());
                e.printStackTrace();
                return result = false;
            }
            // The saved file, not the bitmap, is what gets uploaded, so the bitmaps are freed
            // before the next image is decoded.
            cleanResources();
        }
        return result;
    }

    /**
     * Each call creates a new GraphicProcess and replaces the previous reference. blackBack picks
     * which of the two fill values is passed to createColorBitmap.
     */
    private Bitmap expandImage(Bitmap image)
    {
        graphicProcessor = new GraphicProcess(requestImageWidth, requestImageHeight);
        if (blackBack)
            graphicProcessor.createColorBitmap(-16777216);
        else
            graphicProcessor.createColorBitmap(0);
        return graphicProcessor.getCompositeBitmap(image, 2);
    }

    /**
     * The count is reset each pass, so a retry resends every file from the first. The status comes
     * from the FTP client for the last file it handled, and is read even when the loop stopped
     * before any transfer.
     */
    private void uploadImageFile()
    {
        uploadFileCount = 0;
        // The first else belongs to the accessFile check and handles a failed upload. The second
        // belongs to the stop check and ends the loop once shutdown has been requested.
        for (String uploadFilePath : uploadFilePaths)
               if (!stop)
                    if (uploadFTPClient.accessFile(EBookFTPClient.ACCESS_UPLOAD, uploadFilePath, ftpPassiveMode))
                        uploadFileCount++;
                    else
                    {
                        CommonLogger.log(getClass().getSimpleName(), "Upload fail on file = " + uploadFilePath);
                        break;
                    }
               else
                {
                    if (isDebugMode) CommonLogger.log(getClass().getSimpleName(), "Upload stop on file = " + uploadFilePath);
                    break;
                }
        messageID = uploadFTPClient.getMessageID();
        exceptionMessage = uploadFTPClient.getExceptionMessage();
    }
}
