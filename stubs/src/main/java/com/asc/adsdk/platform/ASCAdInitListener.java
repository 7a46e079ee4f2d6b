// Stand-in for the ASC channel SDK, not the real one.
package com.asc.adsdk.platform;

public interface ASCAdInitListener {
	void onBannerResult(String result);

	void onIntersResult(String result);

	void onSplashResult(String result);

	void onVideoResult(String result);
}
