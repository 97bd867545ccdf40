// Stand-in for StartApp's ad SDK, which is not rebuilt here: init only logs.
package com.startapp.android.publish;

import android.app.Activity;
import android.util.Log;

public class StartAppSDK {
	public static void init(Activity activity, String appId, boolean returnAds) {
		Log.i("StartApp", "init " + appId);
	}
}
