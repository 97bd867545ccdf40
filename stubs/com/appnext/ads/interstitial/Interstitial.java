// Stand-in for AppNext's ad SDK, which is not rebuilt here: loading is at once, showing logs, and
// the error callback is only kept, for a test to report a load error through it.
package com.appnext.ads.interstitial;

import android.content.Context;
import android.util.Log;

import com.appnext.core.callbacks.OnAdError;

public class Interstitial {
	private boolean loaded;
	private OnAdError onAdError;

	public Interstitial(Context context, String placementId) {
	}

	public void loadAd() {
		loaded = true;
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public void showAd() {
		Log.i("AppNext", "interstitial shown");
		loaded = false;
	}

	public void setOnAdErrorCallback(OnAdError onAdError) {
		this.onAdError = onAdError;
	}
}
