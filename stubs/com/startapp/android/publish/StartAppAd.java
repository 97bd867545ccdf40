// Stand-in for StartApp's ad SDK, which is not rebuilt here: the splash and back press only log.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.startapp.android.publish.splash.SplashConfig;

public class StartAppAd {
	public StartAppAd(Context context) {
	}

	public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
		Log.i("StartApp", "splash shown");
	}

	public void onBackPressed() {
		Log.i("StartApp", "back pressed");
	}
}
