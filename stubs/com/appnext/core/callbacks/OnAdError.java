// Stand-in for AppNext's ad SDK, which is not rebuilt here: the load error callback.
package com.appnext.core.callbacks;

public interface OnAdError {
	void adError(String error);
}
