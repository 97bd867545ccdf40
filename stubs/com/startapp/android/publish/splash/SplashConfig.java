// Stand-in for StartApp's ad SDK, which is not rebuilt here: the splash's settings, not kept.
package com.startapp.android.publish.splash;

public class SplashConfig {
	public enum Theme { GLOOMY }

	public SplashConfig setTheme(Theme theme) {
		return this;
	}
}
