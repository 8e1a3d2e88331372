/*
 * Extends a menu row with a default action label and an optional popup action menu. Setters store
 * either a resource id or plain text and call invalidate. onValidate then reads these back through
 * getDefaultAction and getActionMenu to show or hide the ivAction icon and the tvAction label.
 * Clicks on the item are passed up to the parent group, or to the owner view at the top, unless
 * the item's own listener consumes them.
 */
package com.elrilio.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrilio.R;
import com.elrilio.StringHelper;
import com.elrilio.app.ResourceHelper;

public class ActionItem extends Item implements BaseListItemView.IActionItem {
	/**
	 * String resource id for the default action text; 0 means the CharSequence field is used
	 * instead.
	 */
	int mDefaultActionId;	
	CharSequence mDefaultActionCharSequence;
	View view;
	/**
	 * True by default, so a new item takes its action menu from a parent that is an IActionItem.
	 */
	boolean mActionInherit = true;
	/**
	 * Menu to show from ivAction; getActionMenu overwrites it on every call while inheritance is
	 * on and the parent is an IActionItem.
	 */
	ActionMenu mActionMenu;

    public ActionItem(Context c, int layoutResId) {
		super(c, layoutResId);
	}
    
    public ActionItem(Context c) {
    	this(c, R.layout.action_item);
    }
    public ActionItem(Context c, View v) {
        super(c, v);
    }
	
	public BaseListItemView.IActionItem setDefaultAction(int resTextId){
		mDefaultActionId = resTextId;
		invalidate();
		return this;
	}
	public final int getDefaultActionId(){
		return mDefaultActionId;
	}
	/**
	 * Zeroing the id matters: getDefaultAction only falls back to this text when the id is 0.
	 */
	public ActionItem setDefaultAction(CharSequence text){
		mDefaultActionId=0;
		mDefaultActionCharSequence = text;
		invalidate();
		return this;
	}
	public final CharSequence getDefaultAction(){
		// Resources.getText(id, def) returns def for id 0, so setDefaultAction("Open") yields
		// "Open". Without an owner the result is an empty string, which hides tvAction in
		// onValidate.
		return getOwner()!=null?getResources().getText(mDefaultActionId, mDefaultActionCharSequence):"";
	}
	
	public ActionItem setText(int resId){
	    mTextId=resId;
		invalidate();
		return this;
	}
	public ActionItem setText(CharSequence text){
		mTextId=0;
	    mText=text;
		invalidate();
		return this;
	}
	@Override
	public ActionItem setSubText(CharSequence text) {
		super.setSubText(text);
		return this;
	}
	@Override
	public ActionItem setSubText(int resId) {
		super.setSubText(resId);
		return this;
	}
	@Override
	public ActionItem setOnItemClickListener(BaseListItemView.OnItemClickListener l) {
		super.setOnItemClickListener(l);
		return this;
	}
	
	public final boolean isActionInherit() {
		return mActionInherit;
	}
	/**
	 * Turning inheritance on drops any menu given by hand, so the next getActionMenu resolves it
	 * again.
	 */
	public final BaseListItemView.IActionItem setActionInherit(boolean inherit) {
		mActionInherit=inherit;
		if(mActionInherit){
			mActionMenu=null;
		}
		invalidate();
		return this;
	}
	
	/**
	 * Neither clears mActionInherit nor invalidates, so the view only reflects the new menu on the
	 * next invalidate. While inheriting under an IActionItem parent, getActionMenu replaces it.
	 */
	public ActionItem setActionMenu(ActionMenu m){
		mActionMenu=m;
		return this;
	}
	/**
	 * Inheriting with an IActionItem parent returns the parent's menu, recursively up the chain.
	 * Inheriting without one creates an ActionMenu once and reuses it. Not inheriting returns
	 * whatever setActionMenu stored, possibly null.
	 */
	public final ActionMenu getActionMenu(){
		if(isActionInherit()){
			if(getParent()!=null && getParent() instanceof BaseListItemView.IActionItem){
				mActionMenu=((BaseListItemView.IActionItem)getParent()).getActionMenu();
			}
			else if(mActionMenu==null){
				mActionMenu=new ActionMenu(this);
				mActionMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_full_holo_light));
			}
		}
		return mActionMenu;
	}
    /**
     * Does nothing until both a view and a theme exist.
     */
    @Override
    protected void onValidate() {
    	super.onValidate();
    	View v=getView();
    	ListItemThemes t= getTheme();
    	if(v!=null && t!=null){
	    	Resources res=getResources();
	    	ImageView ivAction=(ImageView)getView().findViewById(R.id.ivAction);
	    	TextView tvAction=(TextView)getView().findViewById(R.id.tvAction);
	    	PopupMenu m=getActionMenu();
	    	if(ivAction!=null){
	    		// The icon appears only for more than one menu entry: with 2 entries it is shown
	    		// and opens the drop-down, with 0 or 1 it is GONE.
	    		if(m!=null && m.getItems().size()>1){
		    		ivAction.setVisibility(View.VISIBLE);
		    		ivAction.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showPopupMenu(v);
						}
					});
	    		}
	    		else{
	    			ivAction.setVisibility(View.GONE);
	    		}
	    	}
	    	if(tvAction!=null){
	    		CharSequence actionTitle=getDefaultAction();
	    		if(!StringHelper.isNullOrEmpty(actionTitle)){
	    			tvAction.setVisibility(View.VISIBLE);
	    			tvAction.setText(actionTitle);
	    			if(t!=null)	    				
	    				tvAction.setTextColor(ResourceHelper.getColorStateList(res, t.actionItemTextColorId, res.getColor(R.color.green_dark)));
                    // Groups are skipped here. For rows with no icon (no menu, or at most 1 entry)
                    // both the label and its parent fill the height; otherwise both wrap their
                    // content.
                    if(!this.isGroup()){
                    	tvAction.getLayoutParams().height=m!=null && m.getItems().size()>1 ? android.view.ViewGroup.LayoutParams.WRAP_CONTENT : android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                    	((View)tvAction.getParent()).getLayoutParams().height= m==null || m.getItems().size()<=1 ? android.view.ViewGroup.LayoutParams.MATCH_PARENT : android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
	    		}
	    		else{
	    			tvAction.setVisibility(View.GONE);
	    		}
	    	}
    	}
    }

    
    /**
     * GroupActionItem overrides this with an empty body, so groups never open the popup.
     */
    void showPopupMenu(View v){
		PopupMenu m=getActionMenu();
    	if(m!=null){
    		m.showAsDropDown(v);
    	}
    }


    @Override
	public ActionItem setImage(Bitmap bitmap) {
		super.setImage(bitmap);
		return this;
	}
	@Override
	public ActionItem setImage(Drawable image) {
		super.setImage(image);
		return this;
	}
	@Override
	public ActionItem setImage(int id) {
		super.setImage(id);
		return this;
	}
	/**
	 * A layout id of 0 or less gives a bare TextView tagged tvTitle; it has no ivAction or
	 * tvAction, so the action parts of onValidate are skipped.
	 */
	@Override
	protected View onCreateView(Context c, int layoutResId) {
		View view;
		if (layoutResId > 0) {
			view = LayoutInflater.from(c).inflate(layoutResId, null);
		} else {
			TextView textView = new TextView(c);
			view = textView;
			textView.setId(R.id.tvTitle);
		}
		return view;
	}
    void onItemClick(ActionItem item){
    	// A listener returning true stops the click here; a null listener or a false return passes
    	// it to the parent, or to the owner when there is no parent.
    	if(mOnItemClickListener==null || mOnItemClickListener!=null && !mOnItemClickListener.onClick(getOwner(), item)){
	    	if(getParent()!=null)
	    		getParent().onItemClick(item);
	    	else
	    		getOwner().onItemClick(item);
    	}
    }
    
    
	@Override
	public ActionItem setClickable(boolean clickable) {
		super.setClickable(clickable);
		return this;
	}
	/**
	 * Both this and setVisible act only on the current view, so calling either before a view
	 * exists has no effect here.
	 */
	@Override
	public ActionItem setEnable(boolean enabled) {
		View v=getView();
		if(v!=null)
			v.setEnabled(enabled);
		return this;
	}
	@Override
	public ActionItem setVisible(boolean visible) {
		View v=getView();
		if(v!=null)
			v.setVisibility(visible?View.VISIBLE:View.GONE);
		return this;
	}
	
	/**
	 * Inner class, so each menu also holds its enclosing ActionItem; mItem starts as the item
	 * passed in but setItem can point it elsewhere.
	 */
	public class ActionMenu extends PopupMenu{
		Item mItem;
	    public ActionMenu(Item item){
	    	super(item.getContext());
	    	mItem = item;
	    }
		public Item getItem() {
			return mItem; 
		}
		public ActionMenu setItem(Item item) {
			this.mItem = item;
			return this;
		}
	}


}
