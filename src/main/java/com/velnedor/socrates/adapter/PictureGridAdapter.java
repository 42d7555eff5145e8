/*
 * Adapter for a grid of square, numbered picture cells, with the number of cells taken from
 * GRID_CELL_NUMBER at the given grid type index. Every cell's image and its number overlay get the
 * same size and margins, and the label shows the 1-based position. On grid types whose column
 * count equals SMALL_CELL_COLUMN_NUM, the label uses the dimensions set through
 * setSmallCellNumberDimension, so that setter must run before the grid is shown.
 */
package com.velnedor.socrates.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnedor.socrates.R;
import com.velnedor.socrates.interfaceDef.DCGridInterface;

public class PictureGridAdapter extends BaseAdapter
						implements DCGridInterface {
	/**
	 * Must be a valid index into both GRID_CELL_NUMBER and GRID_COLUMN_NUMBER, because both are
	 * read with it.
	 */
	private int gridTypeIndex;
	private int numOfCells = 0;
	private LayoutInflater inflater;
	
	private int cellWidth;
	private ImageView cellImageView;
	private LinearLayout cellNumberLayout;
	private TextView cellNumberTextView;
	
	private int cellRightMargin;
	private int cellBottomMargin;
	
	/**
	 * These stay zero until setSmallCellNumberDimension is called, which would give the label in
	 * small grids zero size.
	 */
	private float cellNumberTextSize;
	private int cellNumberTextViewWidth;
	private int cellNumberTextViewMargin;
	
	private FrameLayout.LayoutParams cellParams;
	private LinearLayout.LayoutParams cellNumberTextViewParams;

	public PictureGridAdapter(Context context, int gridTypeIndex, int cellWidth, int cellRightMargin, int cellBottomMargin) {
		inflater = LayoutInflater.from(context);
		this.gridTypeIndex = gridTypeIndex;
		numOfCells = GRID_CELL_NUMBER[gridTypeIndex];
		this.cellWidth = cellWidth;
		this.cellRightMargin = cellRightMargin;
		this.cellBottomMargin = cellBottomMargin;
	}
	
	/**
	 * Only stores the values; they take effect as cells are bound in getView.
	 */
	public void setSmallCellNumberDimension(float cellNumberTextSize, int cellNumberTextViewWidth, int cellNumberTextViewMargin) {
		this.cellNumberTextSize = cellNumberTextSize;
		this.cellNumberTextViewWidth = cellNumberTextViewWidth;
		this.cellNumberTextViewMargin = cellNumberTextViewMargin;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell;
		// A recycled cell keeps its earlier settings, so size, margins and number are all set
		// again below.
		if (convertView == null) {
			cell = inflater.inflate(R.layout.dc_cell_layout, null); 
		}
		else {
			cell = convertView;
		}
		cellImageView = (ImageView)cell.findViewById(R.id.cellImageView);
		
		// One parameter object is shared by the image and the number layout, so the overlay lines
		// up exactly with the picture.
		cellParams = new FrameLayout.LayoutParams(cellWidth, cellWidth);
		cellParams.rightMargin = cellRightMargin;
		cellParams.bottomMargin = cellBottomMargin;
		
		cellImageView.setLayoutParams(cellParams); 
		
		cellNumberLayout = (LinearLayout)cell.findViewById(R.id.cellNumberLayout);
		cellNumberLayout.setLayoutParams(cellParams);
		
		cellNumberTextView = (TextView)cell.findViewById(R.id.cellNumberText);
		// Positions start at zero, so position 0 is labeled "1".
		cellNumberTextView.setText(Integer.toString(position + 1));
		
		// Smaller cell number dimensions for the 3-column grid
		if (GRID_COLUMN_NUMBER[gridTypeIndex] == SMALL_CELL_COLUMN_NUM) {
			cellNumberTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.cellNumberTextSize);
			
			// The label box is square, cellNumberTextViewWidth on each side, with equal right and
			// bottom margins.
			cellNumberTextViewParams = new LinearLayout.LayoutParams(cellNumberTextViewWidth, cellNumberTextViewWidth);
			cellNumberTextViewParams.rightMargin = cellNumberTextViewMargin;
			cellNumberTextViewParams.bottomMargin = cellNumberTextViewMargin;
			cellNumberTextView.setLayoutParams(cellNumberTextViewParams);
		}
		
		// On other grid types the label keeps the size and layout given by the inflated layout.
		return cell;
	}
	
	@Override
	public int getCount() {
		return numOfCells;
	}
	
	@Override
	public long getItemId(int position) { return position; }
	
	@Override
	public Object getItem(int position) { return null; }
}
