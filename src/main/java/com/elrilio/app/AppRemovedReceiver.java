/*
 * Receives package broadcasts, logs the UID, data-removed and replacing extras, and passes them
 * already parsed to an overridable hook that does nothing here.
 */
package com.elrilio.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AppRemovedReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Missing extras default to UID 0 and to false for both flags.
		int uid =  intent.getIntExtra(Intent.EXTRA_UID, 0);
		boolean dataRemoved = intent.getBooleanExtra(Intent.EXTRA_DATA_REMOVED,
                false);
		boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
		Log.i("system.app", context.getPackageName() + "\nAppRemovedReceiver {" 
			+ "Action: " + intent.getAction() + ", "
			+ "Removed: " + dataRemoved + ", "
			+ "Replaced: "+ replacing + "}");
		
		onReceive(context, intent, uid, dataRemoved, replacing);
	}
	
	/**
	 * Subclasses override this to react to the broadcast without reading the Intent extras again.
	 */
	protected void onReceive(Context context, Intent intent, int uid, boolean dataRemoved, boolean replacing)
	{
		
	}
}
