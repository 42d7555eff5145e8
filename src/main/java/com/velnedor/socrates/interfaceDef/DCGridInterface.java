/*
 * Codes for grid layouts and image sources, with cell and column counts for each layout.
 */
package com.velnedor.socrates.interfaceDef;

public interface DCGridInterface
{
    int GRID_NONE = 82000;
    int GRID1 = 82001;
    int GRID2 = 82002;
    int GRID4 = 82003;
    int GRID6 = 82004;
    int GRID9 = 82005;
    
    /**
     * These two arrays are read as pairs by index: 4 cells use 2 columns, and 6 or 9 cells use 3.
     */
    int[] GRID_CELL_NUMBER = {1, 2, 4, 6, 9};
    
    int[] GRID_COLUMN_NUMBER = {1, 2, 2, 3, 3};
    
    int LARGE_CELL_COLUMN_NUM = 1;
    int MEDIUM_CELL_COLUMN_NUM = 2;
    int SMALL_CELL_COLUMN_NUM = 3;
    
    int SRC_CAMERA = 81001;
    int SRC_GALLERY = 81002;
}
