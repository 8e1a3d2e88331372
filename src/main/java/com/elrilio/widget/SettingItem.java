/*
 * Models one row of a settings list and builds its Android view on demand. Each item is a header,
 * a checkbox row or a clickable row, as set by the constructor or by setType. Strings given as
 * resource ids stay unresolved until a context is available through the owning SettingPanel. The
 * panel sets owner and index when the item is added, and getView needs both: it returns null
 * without an owner, and it asks the owner for the next item to decide whether to draw a divider.
 * The built view is cached, and the setters push later changes of text, check state, enabled state
 * and visibility into it.
 */
package com.elrilio.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrilio.Color;
import com.elrilio.Converter;
import com.elrilio.R;

public class SettingItem {
	public static final int TYPE_HEADER = 0;
	public static final int TYPE_CHECK = 1;
	public static final int TYPE_CLICK = 2;

	SettingPanel owner;
	View view;
	TextView titleView;
	TextView descView;
	CheckBox checkBox;

	/**
	 * Zero means unset for id, titleId and descId. The int constructors make the title resource id
	 * the item id, so items built from strings keep id 0 until setId is called.
	 */
	int id;
	int titleId, descId;
	/**
	 * Position in the owner's list, assigned by SettingPanel.add; getView reads the item at index
	 * + 1.
	 */
	int index;
	int type;
	String title;
	String description;
	/**
	 * Kept even while no view exists, so the checkbox starts in this state when getView builds it.
	 */
	boolean checked = false;
	public boolean enabled = true;
	/**
	 * The enabled and visibility values are applied to the view when it is built, and their
	 * setters push them to it afterwards.
	 */
	int visibility = View.VISIBLE;
	SettingPanel.IItemClickListener clickListener;
	SettingPanel.IItemCheckedChangeListener checkedChangeListener;

	public SettingItem(String title) {
		this.type = TYPE_HEADER;
		this.title = title;
	}

	public SettingItem(int title) {
		this.type = TYPE_HEADER;
		id = titleId = title;
	}

	public SettingItem(String title, String desc) {
		this(title, desc, null);
	}

	public SettingItem(String title, String desc, SettingPanel.IItemClickListener l) {
		this.type = TYPE_CLICK;
		this.title = title;
		this.description = desc;
		clickListener = l;
	}

	public SettingItem(int title, int desc) {
		this(title, desc, null);
	}

	public SettingItem(int title, int desc, SettingPanel.IItemClickListener l) {
		this.type = TYPE_CLICK;
		id = titleId = title;
		descId = desc;
		clickListener = l;
	}

	public SettingItem(String title, String desc, boolean checked) {
		this(title, desc, checked, null);
	}

	public SettingItem(String title, String desc, boolean checked, SettingPanel.IItemCheckedChangeListener l) {
		this.type = TYPE_CHECK;
		this.title = title;
		this.description = desc;
		this.checkedChangeListener = l;
		this.checked = checked;
	}

	public SettingItem(int title, int desc, boolean checked) {
		this(title, desc, checked, null);
	}

	public SettingItem(int title, int desc, boolean checked, SettingPanel.IItemCheckedChangeListener l) {
		this.type = TYPE_CHECK;
		id = titleId = title;
		descId = desc;
		this.checkedChangeListener = l;
		this.checked = checked;
	}

	public final View getView() {
		// Without an owner there is no context to build views with, so nothing is built.
		if (owner == null)
			return null;

		// The view is built once and reused; setType and the panel's add and remove clear it to
		// force a rebuild.
		if (view != null)
			return view;

		Context context = owner.getContext();
		// Text set directly wins, and a resource id is resolved only when no string is present;
		// this covers items created or set by id before they had an owner.
		if (title == null && titleId != 0)
			title = context.getString(titleId);
		if (description == null && descId != 0)
			description = context.getString(descId);
		// Null when this is the last item; it decides below whether a divider line follows this
		// row.
		SettingItem itemNext = owner.getItem(index + 1);
		int padding = Converter.DpToPx(context.getResources(), 4);

		LinearLayout lTitle = null;
		{
			lTitle = new LinearLayout(context);
			titleView = new TextView(context);
			descView = new TextView(context);

			lTitle.setOrientation(LinearLayout.VERTICAL);
			lTitle.addView(titleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lTitle.addView(descView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			titleView.setText(title);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			titleView.setPadding(0, padding * 2, 0, 0);

			descView.setText(description);
			descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			descView.setTextColor(Color.GRAY);
			descView.setPadding(0, 0, 0, padding * 2);
		}

		switch (type) {
		case TYPE_HEADER:
			titleView.setTypeface(Typeface.DEFAULT_BOLD);
			// The description view serves as a thin separator line under the header
			((LinearLayout.LayoutParams) descView.getLayoutParams()).height = padding / 4;
			descView.setBackgroundColor(Color.GRAY_LIGHT);

			view = lTitle;
			break;

		case TYPE_CHECK:
			checkBox = new CheckBox(context);
			checkBox.setChecked(checked);
			// Tapping the box itself goes through setChecked, so the item state and the listeners
			// follow it.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					setChecked(isChecked);
				}
			});

			LinearLayout lRoot = new LinearLayout(context);
			lRoot.setOrientation(LinearLayout.HORIZONTAL);
			lRoot.setBackgroundResource(R.drawable.bg_trans_selector);
			// Tapping anywhere else on the row also toggles the state, through onClick.
			lRoot.setOnClickListener(onClick);
			// Weight 1 with zero width gives the title all the space the checkbox leaves, which
			// keeps the box at the right edge.
			lRoot.addView(lTitle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			lRoot.addView(checkBox, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			((LinearLayout.LayoutParams) checkBox.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

			view = lRoot;

			// A 1 px divider goes under the row only when another non-header item follows, so the
			// last row and rows just before a header get none. Wrapping the row in a vertical
			// layout puts the line under both the text and the checkbox.
			if (itemNext != null && itemNext.getType() != TYPE_HEADER) {
				lRoot = new LinearLayout(context);
				lRoot.setOrientation(LinearLayout.VERTICAL);
				TextView divider = new TextView(context);
				divider.setBackgroundColor(Color.GRAY_LIGHT);
				lRoot.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lRoot.addView(divider, ViewGroup.LayoutParams.MATCH_PARENT, 1);
				view = lRoot;
			}
			break;

		case TYPE_CLICK:
			// Lets the pressed state of the text views show on the row's selector background.
			lTitle.setAddStatesFromChildren(true);
			lTitle.setBackgroundResource(R.drawable.bg_trans_selector);
			lTitle.setOnClickListener(onClick);

			if (itemNext != null && itemNext.getType() != TYPE_HEADER) {
				TextView divider = new TextView(context);
				divider.setBackgroundColor(Color.GRAY_LIGHT);
				lTitle.addView(divider, ViewGroup.LayoutParams.MATCH_PARENT, 1);
			}

			view = lTitle;
			break;
		}
		// Applies any state that was set before the view existed.
		view.setEnabled(enabled);
		view.setVisibility(visibility);

		return view;
	}

	/**
	 * A click-type row calls the item's own listener first and falls back to the panel-wide one.
	 * The other row that uses this listener here, a checkbox row, toggles its state instead.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (type == TYPE_CLICK) {
				if (clickListener != null)
					clickListener.onClick(owner, SettingItem.this);
				else if (owner.clickListener != null)
					owner.clickListener.onClick(owner, SettingItem.this);
			} else
				setChecked(!checked);
		}
	};

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIndex() {
		return index;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
		// Dropping the cached view makes the next getView build the layout for the new type.
		this.view = null;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;

		if (titleView != null)
			titleView.setText(title);
	}

	/**
	 * The title resolves through the owner's context, or at getView while the item has no owner
	 * yet. When no id has been set, the resource id becomes the item id, so findItemById can find
	 * the item by its title resource.
	 */
	public void setTitle(int resId) {
		titleId = resId;
		this.title = owner != null ? owner.getContext().getString(resId) : null;
		if (id == 0)
			id = resId;

		if (titleView != null)
			titleView.setText(title);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;

		if (descView != null)
			descView.setText(description);
	}

	public void setDescription(int resId) {
		descId = resId;
		// Without an owner the text stays null, and getView later resolves it from descId.
		this.description = owner != null ? owner.getContext().getString(resId) : null;

		if (descView != null)
			descView.setText(description);
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		// Repeated values are ignored, which also ends the loop between this method and the
		// checkbox. A row click sets the box, the box listener calls back here with the same value
		// and returns at once, so the listeners fire once per change.
		if (this.checked != checked) {
			this.checked = checked;

			// The box is left alone when it already shows true, as after a tap on the box itself;
			// an unchecked state is always pushed to it.
			if (checkBox != null && (!checkBox.isChecked() || !this.checked))
				checkBox.setChecked(checked);

			// The item's own listener takes precedence over the panel's, and the owner check
			// covers an item that was never added.
			if (checkedChangeListener != null)
				checkedChangeListener.onChecked(owner, this, checked);
			else if (owner != null && owner.checkedChangeListener != null)
				owner.checkedChangeListener.onChecked(owner, this, checked);
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (view != null)
			view.setEnabled(enabled);
	}

	public int getVisibility() {
		return visibility;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
		if (view != null)
			view.setVisibility(visibility);
	}

	public void setOnClickListener(SettingPanel.IItemClickListener l) {
		clickListener = l;
	}

	public void setOnCheckedChangeListener(SettingPanel.IItemCheckedChangeListener l) {
		checkedChangeListener = l;
	}
}
