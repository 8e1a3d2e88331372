/*
 * Shows adapter items as a grid on top of ListView by wrapping the caller's adapter so that each
 * list row is a horizontal LinearLayout of getColumnCount() cells. The column count is either
 * fixed by setColumnCount or derived from the screen width divided by the minimum column width.
 * Cell clicks are mapped back to item positions by row index times columns plus the cell's index
 * in its row, then reported through performItemClick. The list's selector is kept transparent and
 * the chosen selector is copied onto cells instead. setSelection turns an item position into its
 * row.
 */
package com.elrilio.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class GridView extends ListView
{

	/**
	 * A column value of 0 means the count is derived from the screen width.
	 */
	public static final int COLUMN_AUTO = 0;

	private int mColumn = COLUMN_AUTO;
	/**
	 * This 80 is replaced in init by 80 dp converted to pixels.
	 */
	private int mMinColumnWidth = 80;
	private Drawable mSelector = null;
	View.OnClickListener mCellClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// getPositionForView on a cell gives its row; with 3 columns, the cell at index 1 in
			// row 2 is item 2*3+1 = 7.
			int position = getPositionForView(v) * getColumnCount() + ((ViewGroup) v.getParent()).indexOfChild(v);
			// The id comes from the wrapped adapter for the item position, not from the row
			// adapter.
			performItemClick(v, position, mAdapterWrapper.mListAdapter.getItemId(position));
		}
	};

	public GridView(Context context)
	{
		super(context);
		init();
	}

	public GridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public GridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Rows are rebuilt only when the count really changes and an adapter is set.
	 */
	public void setColumnCount(int col) {
		if (mColumn != col)
		{
			mColumn=col;
			if (mAdapterWrapper!=null){
				mAdapterWrapper.notifyDataSetChanged();
			}
		}
	}

	public void setMinColumnWidth(int width) {
		// Any call switches back to automatic columns, but rows are rebuilt only when the width
		// differs from the stored one.
		mColumn= COLUMN_AUTO;
		if (mMinColumnWidth!=width){ 
			mMinColumnWidth=width;
			if (mAdapterWrapper!=null){
				mAdapterWrapper.notifyDataSetChanged();
			}
		}
		
	}
	
	public int getMinColumnWidth( ) {
		return mMinColumnWidth;
	}
 	

	/**
	 * A cell with an item reports its clicks, and takes the selector as its background when it has none.
	 */
	private void prepareCell(View cell)
	{
		cell.setOnClickListener(mCellClickListener);
		// Each cell gets its own drawable from the constant state so cells keep separate pressed
		// and focused states.
		if (mSelector != null && cell.getBackground() == null) ViewHelper.setBackground(cell, mSelector.getConstantState().newDrawable());
	}

	public int getColumnCount() {
		// Example: a 1080 px wide screen with a 240 px minimum gives 1080/240 = 4 columns; a
		// screen narrower than the minimum still gets 1. The width used is the screen's, not this
		// view's.
		return mColumn>0?mColumn:Math.max(1, com.elrilio.Environment.getScreenSize(getContext()).Width/ mMinColumnWidth);
	}
	
	void init()
	{
		mMinColumnWidth = com.elrilio.Converter.DpToPx(getResources(), 80);
		// Captures the list's default selector as the cell selector; the override below then makes
		// the list's own selector transparent.
		setSelector(super.getSelector());
		// The divider height also serves as the horizontal gap between cells.
		setDivider(new ColorDrawable(Color.WHITE));
	}

	/**
	 * Keeps the list's own selector transparent so whole rows are not highlighted. The given
	 * selector becomes the background of each cell that has none.
	 */
	@Override
	public void setSelector(Drawable sel)
	{
		super.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mSelector = sel;
	}

	@Override
	public Drawable getSelector()
	{
		return mSelector;
	}

	public void setAdapter(ListAdapter adapter)
	{
		// A null adapter clears the wrapper too, so the null checks in the setters skip the
		// refresh.
		mAdapterWrapper = adapter!=null?new AdapterWrapper(adapter):null;
		super.setAdapter(mAdapterWrapper);
	}

	@Override
	public void setSelection(int position) {
		// Example: item 7 with 3 columns selects row 7/3 = 2.
		super.setSelection(position/ getColumnCount());
	} 
	
	AdapterWrapper mAdapterWrapper;
 	private class AdapterWrapper extends BaseAdapter
	{

		private ListAdapter mListAdapter;
		

		public AdapterWrapper(ListAdapter listAdapter){
			mListAdapter=listAdapter;
			mListAdapter.registerDataSetObserver(new DataSetObserver(){
				   
 			    /**
 			     * {@inheritDoc}
 			     */
 			    public void onChanged() {
 			    	notifyDataSetChanged();
 			    }

 			    /**
 			     * {@inheritDoc}
 			     */
 			    public void onInvalidated() {
 			    	notifyDataSetInvalidated();
 			    }
 			});
		}
		  

		@Override
		public long getItemId(int position)
		{
			// A row's id and item are those of its first item.
			return mListAdapter.getItemId(position*getColumnCount());
		}
		
		@Override
		public Object getItem(int position)
		{
			return mListAdapter.getItem(position*getColumnCount());
		}

		public int getCount()
		{ 
			int part = getColumnCount();
			// Rounds up: 10 items in 3 columns gives 10/3 = 3, and 9 < 10 adds a fourth row.
			int c = mListAdapter.getCount() / part;
			if (part * c < mListAdapter.getCount())
				c++;
			return c;
		}

		@Override
		public boolean areAllItemsEnabled()
		{ 
			return mListAdapter.areAllItemsEnabled();
		}
		
		@Override
		public boolean isEnabled(int position)
		{ 
			// Every row reports enabled because clicks are handled per cell by mCellClickListener.
			return true;
		} 
		
		@Override
		public int getItemViewType(int position)
		{
		  
				return	mListAdapter.getItemViewType(position ); 
		} 
		@Override
		public int getViewTypeCount()
		{ 
			return mListAdapter.getViewTypeCount();
		} 

		@Override
		public boolean hasStableIds()
		{ 
			return mListAdapter.hasStableIds();
		} 
		 
		@Override
		public boolean isEmpty()
		{ 
			return mListAdapter.isEmpty();
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{

			LinearLayout v = null;
			int colCount = getColumnCount();

			int firstItem = position * colCount;

			try
			{
				View child;
				// Reused rows keep their LinearLayout, but each cell is built again with a null
				// convertView and replaces the old child at the same index.
				if (convertView != null && (convertView instanceof LinearLayout))
				{
					v = (LinearLayout) convertView;
					int i;
					for ( i = 0; i < colCount; i++)
					{
						View oldChild=null;
						if (i<v.getChildCount()) oldChild = v.getChildAt(i);
						// Slots past the last item get an EmptyView so the last row's real cells
						// keep the same width; with 10 items in 3 columns, row 3 holds item 9 and
						// two empty cells.
						if (mListAdapter.getCount() > firstItem + i)
						{
							child = mListAdapter.getView(firstItem + i, null, GridView.this);
							prepareCell(child);
						}
						else
							child = new EmptyView(GridView.this);
						ViewHelper.removeChildView(oldChild);
						LinearLayout.LayoutParams p=null;
						if (colCount==0) p = new LinearLayout.LayoutParams(getMinColumnWidth(), ViewGroup.LayoutParams.WRAP_CONTENT,0);
						else p = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,1);
						// The first cell has no left margin, so gaps appear only between cells.
						if (i > 0)								p.leftMargin = getDividerHeight();
						v.addView(child, i, p);
					}
					// Drops leftover cells when the row was built with more columns than now.
					while (i < v.getChildCount())
					{
						v.removeViewAt(i);
					}
					return v;
				} else
				{

					v = new LinearLayout(getContext());
					v.setOrientation(LinearLayout.HORIZONTAL); 
					// The row does not take pressed state from its cells, so only the touched cell
					// shows the press.
					v.setAddStatesFromChildren(false);
					v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
					for (int i = 0; i < colCount; i++)
					{
 						if (mListAdapter.getCount() > firstItem + i)
						{
							child = mListAdapter.getView(firstItem + i, null, GridView.this);
							prepareCell(child);
						}
						else
							child = new EmptyView(GridView.this);
					
						LinearLayout.LayoutParams params=null;
						if (colCount==0) params = new LinearLayout.LayoutParams(getMinColumnWidth(), ViewGroup.LayoutParams.WRAP_CONTENT,0);
						else params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,1);
						if (i > 0)
						{
 							params.leftMargin = getDividerHeight();
 						}
						v.addView(child, params);
					}

					return v;
				}

			} catch (Exception e)
			{
				// On an exception the stack trace is printed and the row built so far, possibly
				// null, is returned.
				e.printStackTrace();
			}

			return v;

		}

	}

 	/**
 	 * A ViewGroup whose onLayout does nothing, used only to fill empty slots in the last row.
 	 */
 	class EmptyView extends ViewGroup
	{

		public EmptyView(GridView gridView)
		{
			super(gridView.getContext());
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b)
		{
		}

	}

}
