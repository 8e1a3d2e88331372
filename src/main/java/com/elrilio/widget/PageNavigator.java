/*
 * Shows a horizontal page bar: first and previous buttons, the current page number, a page count
 * label, then next and last buttons. Pages are numbered from 1; currentPage starts at -1 and
 * countPage at 0, so setCountPage must be called before any move can succeed. Every move goes
 * through setCurrentPage, which range-checks the page, lets the listener veto it in
 * onPageIndexChanging, stores it, reports onPageIndexChanged and calls invalidate. invalidate
 * redraws the number and label, resets button backgrounds and images and enables buttons from the
 * current page and count.
 */
package com.elrilio.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnozo.apps.R;
import com.elrilio.app.SystemResources;

public class PageNavigator extends LinearLayout
{

	ImageButton moveFirst;
	ImageButton moveNext;
	ImageButton moveLast;
	ImageButton movePrevious;
	TextView editCurrentPage;
	TextView labelCountPage;
	View view;
	/**
	 * -1 means no page has been accepted yet.
	 */
	int currentPage = -1;
	int countPage = 0;
	private PageIndexListener pageIndexListener;
	/**
	 * Any value of 0 or less leaves the count label empty.
	 */
	int formatCountPageResId = -1;
	
	public PageNavigator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public PageNavigator(Context context)
	{
		super(context);
		init();
	}

	private void init()
	{
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		
		moveFirst = new ImageButton(getContext());
		movePrevious = new ImageButton(getContext());
		moveNext = new ImageButton(getContext());
		moveLast = new ImageButton(getContext());
		
	
		
		editCurrentPage = new TextView(getContext());
		labelCountPage = new TextView(getContext());
		
		editCurrentPage.setTextColor(Color.BLACK);
		labelCountPage.setTextColor(Color.BLACK);
		
 
		// Button width and height in raw pixels, not dp.
		int size = 48;
 
		moveFirst.setScaleType(ImageView.ScaleType.CENTER);
		movePrevious.setScaleType(ImageView.ScaleType.CENTER);
		moveNext.setScaleType(ImageView.ScaleType.CENTER);
		moveLast.setScaleType(ImageView.ScaleType.CENTER);


 
		addView(moveFirst, new LinearLayout.LayoutParams(size, size));
		addView(movePrevious, new LinearLayout.LayoutParams(size, size));
		
		
		addView(editCurrentPage, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(labelCountPage, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		
		addView(moveNext, new LinearLayout.LayoutParams(size, size));
		addView(moveLast, new LinearLayout.LayoutParams(size, size));
		
		
		// Runs before the click listeners are set; with page -1 and count 0 all four buttons start
		// disabled.
		invalidate();
		moveFirst.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				moveFirst();
			}
		});

		movePrevious.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				movePrevious();
			}
		});

		moveNext.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				moveNext();
			}
		});
		moveLast.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			 
				moveLast();
			}
		});
	}

	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params)
	{
		// Height is always forced to wrap content; the caller's params object is changed in place.
		params.height=LayoutParams.WRAP_CONTENT;
		super.setLayoutParams(params);
	}
	public void moveFirst()
	{
		// Succeeds only when the count is at least 1, since setCurrentPage rejects pages above
		// countPage.
		this.setCurrentPage(1);
	}

	public void movePrevious()
	{
		// From the initial page -1 this asks for -2 and is rejected, so paging starts with
		// moveFirst or setCurrentPage.
		this.setCurrentPage(currentPage - 1);
	}

	public void moveNext()
	{
		this.setCurrentPage(currentPage + 1);
	}
	public void moveLast()
	{
		this.setCurrentPage(countPage);
	}

	public int getCurrentPage()
	{
		return currentPage;
	}
	public void  setCountPage(int countPage)
	{
		// Stores the count without redrawing; the label and buttons update at the next invalidate.
		this.countPage=countPage;
	}
	public void  setPageIndexListener(PageIndexListener pageIndexListener)
	{
		this.pageIndexListener=pageIndexListener;
	}
	
	public int  getCountPageFormatResId( )
	{
		return this.formatCountPageResId;
	}
	public void  setCountPageFormatResId(int formatResId)
	{
		this.formatCountPageResId=formatResId;
	}
	public  void setCurrentPage(int currentPage)
	{
		// Checks in order: the same page, a page below 1 or above the count are ignored. With a
		// count of 5, page 6 is dropped; with a count of 0 every page is.
		if (currentPage == this.currentPage) return;
		if (currentPage < 1) return;
 		if (currentPage > countPage) return;
		if (pageIndexListener!=null)
		{
			// A false answer from the listener vetoes the change: the page stays and
			// onPageIndexChanged is not called.
			if (pageIndexListener.onPageIndexChanging(currentPage)) this.currentPage = currentPage;
			else 
			return;
		}
		else this.currentPage = currentPage;
		if (pageIndexListener!=null) pageIndexListener.onPageIndexChanged(this.currentPage);
 		invalidate();
	}

	@SuppressLint("NewApi")
	public void invalidate()
	{
		
		this.editCurrentPage.setText(String.valueOf(this.currentPage));
		String s="";
		// The format string's "{0}" is replaced by the count, so "/ {0}" with 12 pages shows "/
		// 12".
		if (this.formatCountPageResId>0) s=this.getContext().getString(this.formatCountPageResId);
		this.labelCountPage.setText(s.replace("{0}", String.valueOf(this.countPage)));
 		
		// setBackground exists from API 16; older versions use setBackgroundDrawable. Each button
		// gets a fresh drawable so their pressed states stay separate.
		if (Build.VERSION.SDK_INT>= 16) {
			moveFirst.setBackground(SystemResources.Default.ButtonBackground.getConstantState().newDrawable());
			moveNext.setBackground(SystemResources.Default.ButtonBackground.getConstantState().newDrawable());
			moveLast.setBackground(SystemResources.Default.ButtonBackground.getConstantState().newDrawable());
			movePrevious.setBackground(SystemResources.Default.ButtonBackground.getConstantState().newDrawable());
			}
		else {
			moveFirst.setBackgroundDrawable(SystemResources.Default.ButtonBackground.getConstantState().newDrawable());
			moveNext.setBackgroundDrawable(SystemResources.Default.ButtonBackground.getConstantState().newDrawable());
			moveLast.setBackgroundDrawable(SystemResources.Default.ButtonBackground.getConstantState().newDrawable());
			movePrevious.setBackgroundDrawable(SystemResources.Default.ButtonBackground.getConstantState().newDrawable());
			}
		
		// Example: page 1 of 5 disables first and previous and enables next and last; on page 5 of
		// 5 it is the other way round.
		this.moveFirst.setEnabled(currentPage>1);
		this.moveNext.setEnabled(currentPage<countPage);
		this.moveLast.setEnabled(currentPage<countPage);
		this.movePrevious.setEnabled(currentPage>1);
		

		moveFirst.setImageResource(R.drawable.page_move_first);
		moveLast.setImageResource(R.drawable.page_move_last);
		moveNext.setImageResource(R.drawable.page_move_next);
		movePrevious.setImageResource(R.drawable.page_move_previous);
		super.invalidate();
	}

	protected LayoutInflater getLayoutInflater()
	{
		return (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public ImageButton getMoveFirst()
	{
		return moveFirst;
	}

	public void setMoveFirst(ImageButton moveFirst)
	{
		// Only swaps the field; the new button is not added to the layout and gets no click
		// listener, though invalidate will update it.
		this.moveFirst = moveFirst;
	}

	public ImageButton getMovePrevious()
	{
		return movePrevious;
	}

	public void setMovePrevious(ImageButton movePrevious)
	{
		this.movePrevious = movePrevious;
	}

	public ImageButton getMoveNext()
	{
		return moveNext;
	}

	public void setMoveNext(ImageButton moveNext)
	{
		this.moveNext = moveNext;
	}

	public ImageButton getMoveLast()
	{
		return moveLast;
	}

	public void setMoveLast(ImageButton moveLast)
	{
		this.moveLast = moveLast;
	}

	public TextView getEditCurrentPage()
	{
		return editCurrentPage;
	}

	/**
	 * Takes an EditText but stores it in a TextView field, and does not add it to the layout.
	 */
	public void setEditCurrentPage(EditText editCurrentPage)
	{
		this.editCurrentPage = editCurrentPage;
	}

	public TextView getLabelCountPage()
	{
		return labelCountPage;
	}

	public void setLabelCountPage(TextView labelCountPage)
	{
		this.labelCountPage = labelCountPage;
	}
	
	public interface PageIndexListener
	{
		

		/**
		 * Called before the page changes; returning true accepts the new page, false cancels it.
		 */
		boolean onPageIndexChanging(int currentPageIndex);
		void onPageIndexChanged(int currentPageIndex);
	}

}
