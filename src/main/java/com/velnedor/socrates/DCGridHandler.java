/*
 * Keeps a grid of picture cells filled from the camera or the gallery, and records which image
 * file fills which cell so the files can be uploaded later. Tapping a cell stores its position,
 * its ImageView and its size, then starts the camera with a fresh output path or opens the gallery
 * picker. getThumbnailFromImageFile finds the file path on a worker thread, decodes a thumbnail
 * scaled to that cell and posts MSG_GET_IMAGE_THUMBNAIL_FINISH to the main-thread handler. The
 * thumbnail and path are applied through setThumbnailForCurrentCell and
 * putCellPosAndImageFilePathIntoMap. Several fields, such as index, filePath and
 * currentCellImageView, are scratch state shared by many methods, and getUploadFilePaths must run
 * before getCellPosAndFileNames.
 */
package com.velnedor.socrates;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnedor.commonInterface.MessageInterface;
import com.velnedor.graphic.BitmapRecycleUtils;
import com.velnedor.hiTeach.websocket.HiTeachCommandInterface;
import com.velnedor.socrates.adapter.PictureGridAdapter;
import com.velnedor.socrates.interfaceDef.DCGridInterface;
import com.velnedor.socrates.interfaceDef.PictureInterface;
import com.velnedor.utils.CommonLogger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Call setResourceAfterFragmentViewCreated before setSourceType or loadGrid, and setPictureGrid
 * before loadGrid, because those methods dereference dcHintText, dcHintLayout and pictureGrid.
 */
public class DCGridHandler implements DCGridInterface, PictureInterface, HiTeachCommandInterface, MessageInterface{

    private Activity mainActivity;
    private Handler mainThreadHandler;
    private DCFragment dcFragment;
    private GridView pictureGrid;
    
    /**
     * Any value other than SRC_CAMERA makes a cell tap open the gallery.
     */
    private int sourceType = SRC_CAMERA;
    /**
     * Starts at GRID_NONE, so a first loadGrid with any type other than GRID_NONE rebuilds the
     * grid.
     */
    private int lastGridType = GRID_NONE;
    private int gridType = GRID1;
    private int gridTypeIndex = 0;

    /**
     * Cell width for each grid type, indexed by gridTypeIndex and handed to the adapter.
     */
    private int[] gridCellWidths;
    /**
     * Result code of the last thumbnail load. The worker thread writes it, and it is also sent as
     * arg1 of the finish message.
     */
    private int messageID;
    private int numOfCells;
    /**
     * Adapter position of the last tapped cell, used as the key in imageFilePathMap.
     */
    private int cellPositionInGrid;
    /**
     * Measured size of the tapped cell's ImageView, which is the target the thumbnail is scaled
     * down to.
     */
    private int currentCellWidth;
    private int currentCellHeight;
    private int imageWidth;
    private int imageHeight;
    private int columnIndex;
    /**
     * Shared write cursor for the array builders below; each builder resets it to zero before use.
     */
    private int index;

    private LinearLayout dcHintLayout;
    private TextView dcHintText;
    /**
     * ImageView of the tapped cell. cleanPictureGridResources also overwrites it with the last
     * child it visits.
     */
    private ImageView currentCellImageView;
    /**
     * Path of the picture for the current cell. It is set before the camera starts, or resolved
     * from the gallery URI.
     */
    private String currentImageFilePath;
    private String[] selectedImageFilePaths;
    private String exceptionMessage = null;
    private Bitmap currentThumbnail = null;

    private String photoPath = PreferencesFragment.DEFAULT_PHOTO_PATH;
    private String galleryPath = PreferencesFragment.DEFAULT_GALLERY_PATH;
    private String uploadPath = PreferencesFragment.DEFAULT_UPLOAD_PATH;
    private String filePath;
    private String fileKey;
    private String[] cellPosAndFileNames;  // Format: cellPos;filename
    /**
     * Upload paths from the last getUploadFilePaths call; getCellPosAndFileNames reads them by
     * index.
     */
    private String[] selectedUploadFilePaths;
    
    /**
     * Maps cell position to image file path, so a cell filled twice keeps only its latest path.
     * cleanResources sets it to null.
     */
    private HashMap<Integer, String> imageFilePathMap = new HashMap<Integer, String>();
    private PictureGridAdapter pictureGridAdapter;
    /**
     * Single projection column, used to read a gallery item's file path from the content resolver.
     */
    private static String[] filePathColumn = {MediaStore.Images.Media.DATA};
    
    private boolean isDebugMode = false;
    
    public DCGridHandler(Activity mainActivity, int[] gridCellWidths, Handler mainThreadHandler, DCFragment dcFragment)
    {
        this.mainActivity = mainActivity;
        this.gridCellWidths = gridCellWidths;
        this.mainThreadHandler = mainThreadHandler;
        this.dcFragment = dcFragment;
    }

    public void setResourceAfterFragmentViewCreated(LinearLayout dcHintLayout)
    {
        this.dcHintLayout = dcHintLayout;
        dcHintText = (TextView)dcHintLayout.findViewById(R.id.dcHintText);
    }
    
    public void setPictureGrid(GridView pictureGrid)
    {
        this.pictureGrid = pictureGrid;
    }
    
    public void setStoragePath(String photoPath, String galleryPath)
    {
        this.photoPath = photoPath;
        this.galleryPath = galleryPath;
    }
    
    public void setSourceType(int sourceType)
    {
        this.sourceType = sourceType;
        // Needs dcHintText, so this must not run before setResourceAfterFragmentViewCreated.
        dcHintText.setText((sourceType == SRC_CAMERA) ? R.string.camera_hint_message : R.string.gallery_hint_message);
    }
    
    public void setDebugMode(boolean debugMode)
    {
        isDebugMode = debugMode;
    }
    
    @Override
    public String getExceptionMessage()
    {
        return exceptionMessage;
    }

    @Override
    public int getMessageID()
    {
        return messageID;
    }

    /**
     * Copies the mapped paths into a new array in HashMap iteration order, which need not match
     * cell order. An empty map gives an empty array.
     */
    public String[] getImageFilePaths()
    {
        if (isDebugMode)
        {
            CommonLogger.log(this.getClass().getSimpleName(), "imageFilePathMap = " + imageFilePathMap);
        }
        
        index = 0;
        selectedImageFilePaths = new String[imageFilePathMap.size()];
        
        for (Map.Entry<Integer, String> entry : imageFilePathMap.entrySet())
        {
            selectedImageFilePaths[index++] = entry.getValue();
        }
        
        return selectedImageFilePaths;
    }
    
    /**
     * Builds one upload path per mapped image. Keys are random on every call, so the names from
     * one call belong only with the getCellPosAndFileNames result that follows it.
     */
    public String[] getUploadFilePaths()
    {
        index = 0;
        selectedUploadFilePaths = new String[imageFilePathMap.size()];
        
        for (Map.Entry<Integer, String> entry : imageFilePathMap.entrySet())
        {
            // 1. Get the target file path.
            filePath = entry.getValue();
            
            // 2. Get a random key, then replace the filename and put it into selected upload filename array.
            fileKey = UUID.randomUUID().toString();
            // For example, a mapped path ending in "/pic.jpg" becomes uploadPath + a new UUID +
            // ".jpg", so only the extension survives.
            filePath = uploadPath + fileKey + filePath.substring(filePath.lastIndexOf('.'));
            selectedUploadFilePaths[index++] = filePath;
            
            if (isDebugMode)
            {
                CommonLogger.log(this.getClass().getSimpleName(), "UploadFilePath = " + selectedUploadFilePaths[index - 1]);
            }
        }
        
        return selectedUploadFilePaths;
    }
    
    public int getNumOfCells()
    {
        return numOfCells;
    }
    
    /**
     * Matches each cell position to an upload file name by loop position. This lines up only
     * because both loops walk the same unchanged HashMap in the same order. getUploadFilePaths
     * must have run first, and the map must not change in between.
     */
    public String[] getCellPosAndFileNames()
    {
        cellPosAndFileNames = new String[imageFilePathMap.size()];
        index = 0;
        
        // For example, key 3 with upload path ending "/abc.jpg" gives "3", then
        // PICTURE_ORDER_SEPERATOR, then "abc.jpg".
        for (Map.Entry<Integer, String> entry : imageFilePathMap.entrySet())
        {
            // 1. Get the target file path.
            filePath = selectedUploadFilePaths[index];
            
            // 2. Get the target filename.
            filePath = filePath.substring(filePath.lastIndexOf('/') + 1);
            
            // 3. Give it the format "cellPos;filename" and put it into array.
            cellPosAndFileNames[index++] = String.valueOf(entry.getKey()) + PICTURE_ORDER_SEPERATOR + filePath;
            
            if (isDebugMode)
            {
                CommonLogger.log(this.getClass().getSimpleName(), "getCellPosAndFileNames = " + cellPosAndFileNames[index - 1]);
            }
        }
        
        return cellPosAndFileNames;
    }
    
    /**
     * Sets the grid layout for a grid type. Calling it again with the current type keeps the
     * existing cells and their mapped paths.
     */
    public void loadGrid(int gridType)
    {
        this.gridType = gridType;
        // GRID1 maps to index 0, so a type must lie between GRID1 and the length of the grid
        // tables; anything else throws inside the try below and is only logged.
        gridTypeIndex = this.gridType - GRID1;
        
        // Rebuild the grid only if the grid type changed since the last load.
        if (lastGridType != gridType)
        {
            // If grid type changed, first hide the upload button since user should take new photo now,
            // and also clean the old data then reset grid and format.
            dcFragment.hideUploadButton();
            // The old cell paths belong to the previous layout, so they are dropped before the new
            // adapter is built.
            imageFilePathMap.clear();
            
            try
            {
                // Recycles the bitmaps of the cells now on screen before the adapter is replaced.
                cleanPictureGridResources();
                pictureGrid.setNumColumns(GRID_COLUMN_NUMBER[gridTypeIndex]);
                pictureGrid.setOnItemClickListener(pictureGridOnItemClickListener);
                // The cell width for this grid type, plus margins and number-text sizes taken from
                // the fragment, sets each cell's layout.
                pictureGridAdapter = new PictureGridAdapter(mainActivity,
                                                            gridTypeIndex,
                                                            gridCellWidths[gridTypeIndex],
                                                            dcFragment.getCellRightMargin(),
                                                            dcFragment.getCellBottomMargin());
                pictureGridAdapter.setSmallCellNumberDimension(dcFragment.getCellNumberTextSize(),
                                                               dcFragment.getCellNumberTextViewWidth(),
                                                               dcFragment.getCellNumberTextViewMargin());
                pictureGrid.setAdapter(pictureGridAdapter);
                // Read back through getNumOfCells.
                numOfCells = GRID_CELL_NUMBER[gridTypeIndex];
                
                if (isDebugMode)
                {
                    CommonLogger.log(this.getClass().getSimpleName(), "Load grid with " + numOfCells + " cells!");
                }
                
                // Show the dc hint only for the single-cell grid.
                dcHintLayout.setVisibility((gridType == GRID1) ? View.VISIBLE : View.INVISIBLE);
            }catch(Exception e)
            {
                // A failed load is only logged. lastGridType is still updated below, so a repeat
                // call with the same type does not try again.
                CommonLogger.log(this.getClass().getSimpleName(), "load grid fail!");
                e.printStackTrace();
            }
        }
        
        // Store this grid type for the next load.
        lastGridType = gridType;
    }
    
    /**
     * Shows a progress hint, then resolves and decodes on a new thread. With a null intent no
     * lookup happens, and the path already in currentImageFilePath is decoded, such as the one set
     * by takePhotoFromCamera.
     */
    public void getThumbnailFromImageFile(final Intent dataIntent)
    {
        dcFragment.displayProgressDialogHint(R.string.wait_for_load_file);
        
        new Thread()
        {
            @Override
            public void run()
            {
                // Default code, kept only when no step below sets an error code.
                messageID = 41001;
                
                try
                {
                    if (dataIntent != null)
                    {
                        Uri pictureURI = dataIntent.getData();
                        
                        if (isDebugMode)
                        {
                            CommonLogger.log("DCGridHandler", "image uri = " + pictureURI.toString());
                        }
                        
                        // URIs with the Picasa album prefix are rejected before any query, with
                        // their own error code.
                        if (pictureURI.toString().startsWith(PICASA_ALBUM_URI_PREFIX))
                        {
                            currentImageFilePath = null;
                            messageID = PICASA_IMAGE_URI_PARSE_ERROR;
                            CommonLogger.log("DCGridHandler", "Picasa Image file not supported!");
                        }else
                        {
                            // Asks the content resolver for the DATA column of the picked item. A
                            // null cursor or zero rows counts as not found.
                            Cursor cursor = mainActivity.getContentResolver().query(pictureURI, filePathColumn, null, null, null);
                            if (cursor != null && cursor.getCount() > 0)
                            {
                                cursor.moveToFirst();
                                columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                
                                if(columnIndex != -1)
                                {
                                    currentImageFilePath = cursor.getString(columnIndex);
                                    if (isDebugMode)
                                    {
                                        CommonLogger.log("DCGridHandler", "Image file path = " + currentImageFilePath);
                                    }
                                }else
                                {
                                    currentImageFilePath = null;
                                    messageID = 41002;
                                    CommonLogger.log("DCGridHandler", "Image file path not found!");
                                }
                                
                                cursor.close();
                            }else
                            {
                                // No row names the picture, so the last picture's path is not reused.
                                currentImageFilePath = null;
                                messageID = 41002;
                                if (cursor != null) cursor.close();
                            }
                        }
                    }
                    
                    if (currentImageFilePath != null)
                    {
                        // Get the dimensions of the bitmap.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first pass reads only the image size and allocates no pixels.
                        options.inJustDecodeBounds = true;
                        
                        BitmapFactory.decodeFile(currentImageFilePath, options);
                        imageWidth = options.outWidth;
                        imageHeight = options.outHeight;
                        
                        if (isDebugMode)
                        {
                            CommonLogger.log("DCGridHandler", "Image width/height = " + imageWidth + "/" + imageHeight);
                        }
                        
                        // Determine how much to scale down the image.
                        int scaleFactor = Math.max(imageWidth / currentCellWidth, imageHeight / currentCellHeight);
                        
                        // Decode the image file into a Bitmap sized to fill the grid cell.
                        options.inSampleSize = scaleFactor;
                        // scaleFactor uses integer division. For example, a 4000x3000 image in a
                        // 400x250 cell gives max(10, 12) = 12. An image smaller than the cell
                        // gives 0, which decodes at full size. A cell width or height of 0 throws
                        // ArithmeticException, which the catch reports as 41002.
                        options.inJustDecodeBounds = false;
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                        
                        currentThumbnail = BitmapFactory.decodeFile(currentImageFilePath, options);
                        
                        // decodeFile returns null rather than throwing when it cannot decode, so
                        // that case is mapped to the error code here.
                        if (currentThumbnail == null)
                        {
                            messageID = 41002;
                        }
                    }
                    
                }catch(Exception e)
                {
                    // Any exception ends with the error code. currentThumbnail keeps whatever it
                    // held before.
                    messageID = 41002;
                    CommonLogger.log("DCGridHandler", "Exception occurs = " + e.getMessage());
                    e.printStackTrace();
                }
                
                // The result goes back through the handler because this runs on a worker thread.
                // what is MSG_GET_IMAGE_THUMBNAIL_FINISH and arg1 is messageID. currentThumbnail is
                // read later by setThumbnailForCurrentCell().
                final Message msg = mainThreadHandler.obtainMessage(MSG_GET_IMAGE_THUMBNAIL_FINISH, messageID, 0, null);
                mainThreadHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Applies the thumbnail left by the most recent getThumbnailFromImageFile run.
     */
    public void setThumbnailForCurrentCell()
    {
        setThumbnailForCurrentCell(currentThumbnail);
    }
    
    /**
     * Does nothing until a cell has been tapped. The cell's old bitmap is recycled before the new
     * one is set, and the background switches to dcGridPictureBkColor.
     */
    public void setThumbnailForCurrentCell(Bitmap bitmap)
    {
        if (currentCellImageView != null)
        {
            // Hide the dc hint after taking photo.
            if (gridType == GRID1 && dcHintLayout != null)
            {
                dcHintLayout.setVisibility(View.INVISIBLE);
            }
            
            BitmapRecycleUtils.recycleBitmapInsideImageView(currentCellImageView);
            currentCellImageView.setImageBitmap(bitmap);
            currentCellImageView.setBackgroundResource(R.color.dcGridPictureBkColor);
        }
    }
    
    /**
     * Stores the current path under the last tapped cell. A second picture for the same cell
     * replaces the first, and a null path is stored as it is.
     */
    public void putCellPosAndImageFilePathIntoMap()
    {
        imageFilePathMap.put(cellPositionInGrid, currentImageFilePath);
    }
    
    /**
     * Recycles the grid and thumbnail bitmaps and sets the path map to null. After this, methods
     * that read or fill the map, such as the path builders and putCellPosAndImageFilePathIntoMap,
     * must not be called.
     */
    public void cleanResources()
    {
        cleanPictureGridResources();
        
        if (imageFilePathMap != null)
        {
            imageFilePathMap.clear();
        }
        imageFilePathMap = null;
        
        if (currentCellImageView != null)
        {
            BitmapRecycleUtils.recycleBitmapInsideImageView(currentCellImageView);
        }
        
        if (currentThumbnail != null)
        {
            currentThumbnail.recycle();
        }
        currentThumbnail = null;
    }
    
    /**
     * The path is chosen before the camera starts, and the camera is told to write there through
     * EXTRA_OUTPUT. The shot can then be decoded from currentImageFilePath with no URI lookup.
     */
    private void takePhotoFromCamera()
    {
        // Create a random unique filename for the output image.
        currentImageFilePath = photoPath + UUID.randomUUID().toString() + ".jpg";
        File currentPhotoFile = new File(currentImageFilePath);
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        
        // Put the file reference into intent then start the camera.
        // NOTE: Must use URI when intent put Extra!!!
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(currentPhotoFile));
        
        // resolveActivity returns null when no app handles the intent. Starting it anyway would
        // throw ActivityNotFoundException, so a status message is shown instead.
        if (takePhotoIntent.resolveActivity(mainActivity.getPackageManager()) != null)
        {
            // The camera and gallery use different request codes, so their results can be told
            // apart.
            mainActivity.startActivityForResult(takePhotoIntent, SHOT_PHOTO_REQUEST_CODE);
        }else
        {
            dcFragment.displayStatusMessage(mainActivity.getString(R.string.no_system_service));
        }
    }
    
    private void pickPictureFromGallery()
    {
        // Picks from the external image store. The returned content URI is resolved to a file path
        // in getThumbnailFromImageFile.
        Intent pickPictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        
        if (pickPictureIntent.resolveActivity(mainActivity.getPackageManager()) != null)
        {
            mainActivity.startActivityForResult(pickPictureIntent, PICK_PICTURE_REQUEST_CODE);
        }else
        {
            dcFragment.displayStatusMessage(mainActivity.getString(R.string.no_system_service));
        }
    }
    
    /**
     * Visits only the children now attached to the GridView, and leaves currentCellImageView
     * pointing at the last one visited.
     */
    private void cleanPictureGridResources()
    {
        if (pictureGrid != null)
        {
            int childCount = pictureGrid.getChildCount();
            
            for (int i = 0; i < childCount; i++)
            {
                currentCellImageView = (ImageView)pictureGrid.getChildAt(i).findViewById(R.id.cellImageView);
                BitmapRecycleUtils.recycleBitmapInsideImageView(currentCellImageView);
            }
        }
    }
    
    /**
     * Runs on each cell tap. It saves the state that the later decode and thumbnail steps read,
     * then starts the chosen picture source.
     */
    private AdapterView.OnItemClickListener pictureGridOnItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            cellPositionInGrid = position;
            
            if (isDebugMode)
            {
                CommonLogger.log("DCGridHandler", "cellPositionInGrid = " + cellPositionInGrid);
            }
            
            // Get the target ImageView reference and its width and height first.
            currentCellImageView = (ImageView)view.findViewById(R.id.cellImageView);
            // The size comes from the laid-out view and becomes the decode target for the next
            // thumbnail of this cell.
            currentCellWidth = currentCellImageView.getWidth();
            currentCellHeight = currentCellImageView.getHeight();
            
            if (isDebugMode)
            {
                CommonLogger.log("DCGridHandler", "Current cell width/height = " + currentCellWidth + "/" + currentCellHeight);
            }
            
            // Only SRC_CAMERA means camera; every other source type picks from the gallery.
            if (sourceType == SRC_CAMERA)
            {
                takePhotoFromCamera();
            }else
            {
                pickPictureFromGallery();
            }
        }
    };
}
