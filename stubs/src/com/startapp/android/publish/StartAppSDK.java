// Stand-in for the StartApp ad SDK's StartAppSDK: nothing to set up.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
	public static void init(Context c, String devId, String appId) {
	}
}
