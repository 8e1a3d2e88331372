/*
 * Builds a menu group: an ActionItem that owns child ActionItems and places their views in an
 * itemContent container. add creates a child in the ItemCollection bound to this group. Validation
 * then styles the title from the theme and turns tvAction into either a default-action button or a
 * child-count badge. It also attaches each child view that has no parent yet, and revalidates
 * children when asked. The item layout comes from the parent group when one exists. Groups never
 * open a popup menu; a tap on tvAction goes to an OnDefaultActionClickListener instead.
 */
package com.elrilio.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrilio.Converter;
import com.elrilio.R;
import com.elrilio.StringHelper;
import com.elrilio.app.ResourceHelper;
import com.elrilio.widget.ViewHelper;

public class GroupActionItem extends ActionItem implements
		BaseListItemView.IGroupItem {
	/**
	 * Created with this group as its owner.
	 */
	ItemCollection mItems = new ItemCollection(this);
	/**
	 * Cached itemContent container, filled by the first getChildrenContentView call made once a
	 * view exists.
	 */
	LinearLayout lItemContent;
	int mItemLayoutId;
	OnDefaultActionClickListener mOnDefaultActionClickListener;

	public GroupActionItem(Context c, int layoutResId) {
		super(c, layoutResId);
	}
    public GroupActionItem(Context c) {
    	this(c, R.layout.action_group_item);
    }
    public GroupActionItem(Context c, View v) {
        super(c, v);
    }
	
	/**
	 * Only matters on the root group, since nested groups answer getItemLayout from their parent.
	 */
	public GroupActionItem setItemLayout(int resId){
		mItemLayoutId=resId;
		view= null;
		invalidate();
		return this;
	}
	/**
	 * Walks up to the top group: a group nested two levels deep returns the root group's
	 * mItemLayoutId.
	 */
	@Override
	public final int getItemLayout() {
		return getParent()!=null?getParent().getItemLayout():mItemLayoutId;
	}

	@Override
	public final ItemCollection getItems() {
		return mItems;
	}

	@Override
	protected View onCreateView(Context c, int layoutResId) {
		View view;
		if (layoutResId > 0) {
			view = LayoutInflater.from(c).inflate(layoutResId, null);
		} else {
			// The fallback layout supplies tvTitle and itemContent, the ids that onValidate and
			// getChildrenContentView look up.
			LinearLayout ll = new LinearLayout(c);
			view = ll;
			ll.setOrientation(LinearLayout.VERTICAL);
			TextView tvTitle = new TextView(c);
			tvTitle.setId(R.id.tvTitle);
			ll.addView(tvTitle, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			LinearLayout itemContent = new LinearLayout(c);
			itemContent.setOrientation(LinearLayout.VERTICAL);
			itemContent.setId(R.id.itemContent);
			ll.addView(itemContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		return view;
	}

	public class ItemCollection extends ListItemCollection<ActionItem> {
		private static final long serialVersionUID = 1L;

		ItemCollection(BaseListItemView.IOwner owner) {
			super(owner);
		}

	}
	

	/**
	 * The child gets the default action_item layout; it appears on screen once this group
	 * validates and attaches its view.
	 */
	public ActionItem add(CharSequence text){
		ActionItem item=new ActionItem(getContext()).setText(text);
		getItems().add(item);		
		return item;
	}

	public ActionItem add(int layoutResId){
		ActionItem item=new ActionItem(getContext(), layoutResId);
		getItems().add(item);
		return item;
	}


	@Override
	public GroupActionItem setText(CharSequence text) {
		super.setText(text);
		return this;
	}
	@Override
	public GroupActionItem setText(int resId) {
		super.setText(resId);
		return this;
	}
	@Override
	public GroupActionItem setOnItemClickListener(
			BaseListItemView.OnItemClickListener l) {
		super.setOnItemClickListener(l);
		return this;
	}
	@Override
	public GroupActionItem setDefaultAction(CharSequence text) {
		super.setDefaultAction(text);
		return this;
	}
	public GroupActionItem setOnDefaultActionClickListener(OnDefaultActionClickListener l) {
		mOnDefaultActionClickListener=l;
		return this;
	}
	/**
	 * Empty on purpose for groups, so even a visible ivAction opens nothing.
	 */
	@Override
	void showPopupMenu(View v){
	}
	
	/**
	 * A group with neither owner nor parent is not attached yet, so validation is skipped.
	 */
	@Override
	public final void invalidate(boolean children) {
		if (getOwner() != null ||getParent()!=null) {
			onValidate(children);
		}
	}
	/**
	 * ActionItem's validation runs first, then the group pass with children set to true, so every
	 * plain validation of a group also revalidates all its children.
	 */
	@Override
	protected final void onValidate() {
		super.onValidate();
		onValidate(true);
	}
	/**
	 * Without the itemContent container none of the group styling or child attaching happens.
	 */
	protected void onValidate(boolean children) {
		View v=getView();
		if (v!=null && getChildrenContentView() != null) {
			ListItemThemes t = getTheme();
			if(v!=null && t!=null){
				Resources res=getResources();
			   
				TextView tv=(TextView)v.findViewById(R.id.tvTitle);
				if(tv!=null){
					// Upper-casing uses the locale from the resources configuration rather than
					// the default locale.
					tv.setText(t.groupTitleUpCase? getText().toString().toUpperCase(res.getConfiguration().locale): getText());
					tv.setSingleLine(t.groupTitleSingleLine);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Converter.SpToPx(res, t.groupTitleTextSize));
					tv.setTypeface(t.groupTitleTypeface);
				    tv.setTextColor(ResourceHelper.getColorStateList(res, t.groupTitleTextColorId, Converter.toColorStateList(res.getColor(R.color.black))));
				}
				// Title background and padding go on titleBar when the layout has one. Otherwise
				// they go on tvTitle, but only when it sits directly in the root view, as in the
				// fallback layout from onCreateView.
				View titleBar = getView().findViewById(R.id.titleBar);
				if(titleBar!=null){
					ViewHelper.setBackground(titleBar, t.groupTitleBarBackgroundId, null);
					ViewHelper.setPadding(titleBar, t.groupTitlePadding);
				}
				else{
					if(tv!=null && tv.getParent().equals(v)){
						ViewHelper.setBackground(tv, t.groupTitleBarBackgroundId, null);
						ViewHelper.setPadding(tv, t.groupTitlePadding);
					}
				}
				TextView tvAction=(TextView)v.findViewById(R.id.tvAction);
				if(tvAction!=null){
					// tvAction has three states: default-action text gives a themed button with
					// minimum sizes in dp that calls onDefaultActionClick; no action but children
					// gives a plain count, so 3 children show "3"; neither hides it.
					tvAction.setGravity(Gravity.CENTER);
					ViewHelper.setPadding(tvAction, t.actionGroupPadding);
					tvAction.setTextSize(TypedValue.COMPLEX_UNIT_PX, Converter.SpToPx(res, t.groupTitleTextSize));
					CharSequence actionTitle=getDefaultAction();
					if(!StringHelper.isNullOrEmpty(actionTitle)){
		    			tvAction.setMinimumHeight(Converter.DpToPx(getResources(), t.actionGroupMinHeight));
		    			tvAction.setMinimumWidth(Converter.DpToPx(getResources(), t.actionGroupMinWidth)); 
		    			tvAction.setVisibility(View.VISIBLE);
		    			tvAction.setText(actionTitle);
		    			tvAction.setBackgroundResource(t.actionBackgroundId);
		    			tvAction.setTextColor(ResourceHelper.getColorStateList(res, t.actionGroupTextColorId, Color.WHITE));
		    			tvAction.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
		    					onDefaultActionClick();
							}
						});
		    		}
		    		else if(getItems().size()>0){
		    			// without a default action the badge shows the child count
		    			tvAction.setMinimumHeight(0);
		    			tvAction.setMinimumWidth(0); 
		    			tvAction.setVisibility(View.VISIBLE);
		    			tvAction.setText(String.valueOf(getItems().size()));
		    			tvAction.setBackgroundColor(Color.TRANSPARENT);
		    			tvAction.setTextColor(Color.BLACK);
		    			// Drops any default-action handler set by an earlier validation.
		    			tvAction.setOnClickListener(null);
		    		}
		    		else{
		    			tvAction.setVisibility(View.GONE);
		    		}
				}
				for (int i = 0; i < getItems().size(); i++) {
					BaseListItemView.IItem item = getItems().get(i);
					View itemView = item.getView();
					// Only views with no parent are added, so repeated validation never adds a
					// child twice; a view already inside another container stays there.
					if (itemView != null && itemView.getParent()==null) {
						getChildrenContentView().addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					}
					if(children){
						item.invalidate();
					}
				}

			}
		}
	}

	@Override
	public boolean isGroup() {
		return true;
	}

	/**
	 * Returns null until a view containing itemContent exists; after the first successful lookup
	 * the result is cached.
	 */
	@Override
	public ViewGroup getChildrenContentView() {
		if (lItemContent == null && getView() != null) {
			lItemContent = (LinearLayout) getView()
					.findViewById(R.id.itemContent);
		}
		return lItemContent;
	}

	@Override
	public final void removeItem(Object item) {
		getItems().remove(item);
	}
	

	/**
	 * With no listener set the tap is ignored; the owner passed along can be null.
	 */
	protected void onDefaultActionClick() {
		if(mOnDefaultActionClickListener!=null){
			mOnDefaultActionClickListener.onClick(getOwner(),this);
		}
	}
	
	public static interface OnDefaultActionClickListener{
		void onClick(BaseListItemView.IOwnerView owner, GroupActionItem item);
	}
	@Override
	public GroupActionItem setDefaultAction(int resTextId) {
		super.setDefaultAction(resTextId);
		return this;
	}
	
	@Override
	public GroupActionItem setClickable(boolean clickable) {
		super.setClickable(clickable);
		return this;
	}
	/**
	 * Like setVisible below, this only changes the current view and does nothing before the view
	 * exists.
	 */
	@Override
	public GroupActionItem setEnable(boolean enabled) {
		View v=getView();
		if(v!=null)
			v.setEnabled(enabled);
		return this;
	}
	@Override
	public GroupActionItem setVisible(boolean visible) {
		View v=getView();
		if(v!=null)
			v.setVisibility(visible?View.VISIBLE:View.GONE);
		return this;
	}


}
