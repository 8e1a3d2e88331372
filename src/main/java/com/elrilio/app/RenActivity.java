/*
 * Activity subclass that hands content setup, pause, resume, finish, back and configuration events
 * to a SupportActivity built around itself, and exposes that object through getSupport.
 */
package com.elrilio.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

/**
 *  扩展的 Activity，在一般 Activity的基础上增加了个支持层面
 */
public class RenActivity extends BaseActivity implements ISupportActivity {
    /**
     * Created during field initialization, before onCreate, so it exists for every dispatch below.
     */
    private SupportActivity mSupport = new SupportActivity(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSupport.dispatchOnCreate(savedInstanceState);
    }
    
    @Override
    public void setContentView(int layoutResID){
        // The setContentView overloads never call super; the support object receives the layout or
        // view instead.
        mSupport.dispatchSetContentView(layoutResID);
    }
    
    @Override
    public void setContentView(View view){
        mSupport.dispatchSetContentView(view);
    }
    
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params){
        mSupport.dispatchSetContentView(view, params);
    }
    
    @Override
    protected void onPause(){
        // In both onPause and onResume the support object is notified before the superclass.
        mSupport.dispatchOnPause();
        super.onPause();
    }
    
    @Override
    protected void onResume(){
        mSupport.dispatchOnResume();
        super.onResume();
    }
    
    @Override
    public final SupportActivity getSupport(){
        return mSupport;
    }
    
    @Override
    public void finish(){
        // super.finish() is not called here; closing is left entirely to dispatchFinish().
        getSupport().dispatchFinish();
    }
    
    @Override
    public void setTheme(AppThemes theme){
        getSupport().setTheme(theme);
    }
    
    @Override
    public boolean back(){
    	getSupport().dispatchOnBackPressed();
    	// Always reports the back event as handled, whatever the support object did with it.
    	return true;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig){
    	super.onConfigurationChanged(newConfig);
        getSupport().dispatchOnConfigurationChanged(newConfig);
    }
    
}
