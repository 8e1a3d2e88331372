/*
 * Groups a list into rows for a plain list, as an abstract BaseAdapter: each row is a new
 * horizontal LinearLayout holding getPart() item views made by the subclass through
 * getView(position, convertView). The number per row is the screen width divided by the item's
 * minimum width plus its left and right margins. Item size, minimum size, margins and the selected
 * item are applied to every view, and each setter calls notifyDataSetChanged so the list rebuilds
 * its rows.
 */
package com.elrilio.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrilio.Margin;
import com.elrilio.Size;

import java.util.List;

public abstract class GridViewAdapter<E> extends BaseAdapter
{
	private View.OnClickListener mOnClickListener;
	Margin mItemMargin = Margin.Empty;
	public GridViewAdapter(Context context, List<E> list,
			View.OnClickListener onClickListener)
	{
		mContext = context;
		mList = list;
		mOnClickListener = onClickListener;

	}

	@Deprecated
	public View getView(int position, View convertView, ViewGroup parent)
	{

		// A new row is built on every call; the list's convertView is not reused.
		int part = getPart();
		LinearLayout l = new LinearLayout(getContext());
		l.setOrientation(LinearLayout.HORIZONTAL);
		l.setGravity(Gravity.CENTER);
		l.setBackgroundColor(Color.TRANSPARENT);
		// An empty listener makes the row itself clickable while doing nothing.
		l.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
			}
		});
		for (int i = 0; i < part; i++)
		{
			// Example: 4 per row, row 2, slot 1 asks the subclass for item 4*2+1 = 9.
			int pos = part * position + i;
			View view = null;
			try
			{
				// In the last row pos can pass the end of the list; an exception from the subclass
				// is printed and the slot gets a blank TextView.
				view = getView(pos, null);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			if (view != null)
			{
				// Only an item inside the list that equals mSelectedItem is marked selected.
				view.setSelected(pos < mList.size() && mList.get(pos).equals(mSelectedItem));
				view.setOnClickListener(mOnClickListener);
			} else
				view = new TextView(getContext());
			// A width of 0 gives the view weight 1, so items share the row equally; any other
			// width is fixed with weight 0.
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					getItemSize().Width, getItemSize().Height,
					getItemSize().Width == 0 ? 1 : 0);
			if (mItemMargin != null)
			{
				p.leftMargin = mItemMargin.Left;
				p.rightMargin = mItemMargin.Right;
				p.topMargin = mItemMargin.Top;
				p.bottomMargin = mItemMargin.Bottom;
			}
			view.setMinimumHeight(getItemMinSize().Height);
			view.setMinimumWidth(getItemMinSize().Width);
			l.addView(view, p);
		}
		return l;
	}

	public abstract View getView(int position, View convertView);

	public void setItemMargin(Margin margin)
	{
		mItemMargin = margin;
		notifyDataSetChanged();
	}

	public Margin getItemMargin()
	{
		if (mItemMargin == null)
			mItemMargin = Margin.Empty;
		return mItemMargin;
	}

	public Context getContext()
	{
		return mContext;
	}

	private Context mContext;
	private List<E> mList;
	private E mSelectedItem;

	public GridViewAdapter<E> setSelected(E v)
	{
		mSelectedItem = v;
		notifyDataSetChanged();
		return this;
	}

	public E getSelected(E v)
	{
		return mSelectedItem;
	}

	public int getCount()
	{
		int c = 0;

		if (mList == null)
			c = 0;
		else
		{
			// Rounds up, so a partly filled last row still counts.
			c = mList.size() / getPart();
			if (getPart() * c < mList.size())
				c++;
		}
		return c;
	}

	public int getPart()
	{
		int w = getItemMinSize().Width + getItemMargin().Left + getItemMargin().Right;
		// Example: minimum width 100 with margins 10 and 10 gives 120; a 720 px screen gives 6 per
		// row. With the default minimum of 0 and no margins, w is 0 and each row holds one item.
		return w > 0 ? Math.max(1, com.elrilio.Environment.getScreenSize(getContext()).Width / w) : 1;
	}

	public Object getItem(int position)
	{

		// A row stands for its first item.
		return mList != null ? mList.get(position * getPart()) : null;
	}

	public long getItemId(int position)
	{

		return 0;
	}

	/**
	 * By default width 0 spreads items by weight and height wraps content.
	 */
	private Size mItemSize = new Size(0, ViewGroup.LayoutParams.WRAP_CONTENT);
	private Size mItemMinSize = new Size(0, 0);

	public final void setItemSize(Size s)
	{
		mItemSize = s;
		notifyDataSetChanged();
	}

	public final Size getItemSize()
	{
		if (mItemSize == null)
			mItemSize = Size.Empty;
		return mItemSize;
	}

	public final Size getItemMinSize()
	{
		if (mItemMinSize == null)
			mItemMinSize = Size.Empty;
		return mItemMinSize;
	}

	public final void setItemMinSize(Size minSize)
	{
		mItemMinSize = minSize;
		notifyDataSetChanged();
	}
}
