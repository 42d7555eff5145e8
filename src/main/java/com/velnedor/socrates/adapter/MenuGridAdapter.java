/*
 * Adapter for a grid of menu cells, one image and one text label per cell, with the cell count
 * taken from MENU_GRID_CELL_IMAGE_IDs. The state array passed in uses the same index as the image
 * and text ID tables. ENABLE shows a cell at full opacity, DISABLE shows it at half opacity, and
 * HIDE removes both image and label. Only ENABLE cells report themselves as enabled to the grid.
 */
package com.velnedor.socrates.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnedor.commonInterface.DeviceDimensionInterface;
import com.velnedor.hiTeach.meta.EStage;
import com.velnedor.socrates.R;
import com.velnedor.socrates.interfaceDef.MenuGridInterface;

public class MenuGridAdapter extends BaseAdapter
						implements MenuGridInterface, DeviceDimensionInterface {
	private int numOfCells = 0;
	private LayoutInflater inflater;
	
	private int cellWidth;
	private ImageView cellImageView;
	private TextView cellText;
	
	private LinearLayout.LayoutParams linearLayoutParams;
	
	/**
	 * Stored without copying, so changes the caller makes show on the next getView; it must have
	 * at least as many entries as there are image IDs.
	 */
	private EStage[] cellStates;

	private float cellTextSize;
	private int displayWidth;
	
	/**
	 * Returning false makes the grid ask isEnabled for each position, so DISABLE and HIDE cells
	 * stay non-clickable.
	 */
	public @Override boolean areAllItemsEnabled() { return false; }
	public @Override boolean isEnabled(int position) { return cellStates[position] == EStage.ENABLE; }
	
	public MenuGridAdapter(Context context, int cellWidth, int displayWidth, EStage[] menuGridCellStates) {
		inflater = LayoutInflater.from(context);
		numOfCells = MENU_GRID_CELL_IMAGE_IDs.length;
		this.cellWidth = cellWidth;
		// Used in getView to reduce text size on 480-pixel-wide displays
		this.displayWidth = displayWidth;
		cellStates = menuGridCellStates;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell;
		
		// A recycled cell is reused as is, so every property is set again below for the new
		// position.
		if (convertView == null) {
			cell = inflater.inflate(R.layout.menu_cell_layout, null); 
		}
		else {
			cell = convertView;
		}
		
		cellImageView = (ImageView)cell.findViewById(R.id.menuCellImageView);
		cellImageView.setImageResource(MENU_GRID_CELL_IMAGE_IDs[position]); 
		
		// Each image is made square at cellWidth pixels per side.
		linearLayoutParams = new LinearLayout.LayoutParams(cellWidth, cellWidth);
		cellImageView.setLayoutParams(linearLayoutParams);
		
		switch (cellStates[position]) {
		case ENABLE:
			cellImageView.setVisibility(View.VISIBLE);
			cellImageView.setAlpha(1f);
			break;
			
		case DISABLE:
			cellImageView.setVisibility(View.VISIBLE);
			cellImageView.setAlpha(0.5f);
			break;
			
		case HIDE:
			cellImageView.setVisibility(View.GONE);
			break;
		}
		
		cellText = (TextView)cell.findViewById(R.id.menuCellText);
		cellText.setText(MENU_GRID_CELL_TEXT_IDs[position]);
		
		// If display pixel-width = 480
        // Reduce UI text size
		if (convertView == null && displayWidth == 480) {
        	cellTextSize = cellText.getTextSize(); 
        	cellTextSize /= 2.0f;
        	cellText.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellTextSize);
        }
		
		// A DISABLE label stays fully visible, because only the image takes the 0.5 alpha.
		switch (cellStates[position]) {
		case ENABLE:
			cellText.setVisibility(View.VISIBLE);
			break;
		case DISABLE:
			cellText.setVisibility(View.VISIBLE);
			break;
		case HIDE:
			cellText.setVisibility(View.GONE);
			break;
		}
		
		return cell;
	}
	
	@Override
	public int getCount() {
		return numOfCells;
	}
	
	@Override
	public long getItemId(int position) { return position; }
	
	/**
	 * There are no item objects, and the ID is just the position.
	 */
	@Override
	public Object getItem(int position) { return null; }
}
