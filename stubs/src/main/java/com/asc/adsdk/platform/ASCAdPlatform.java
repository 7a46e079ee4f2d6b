// Stand-in for the ASC channel SDK, not the real one.
package com.asc.adsdk.platform;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ASCAdPlatform {
	private static ASCAdPlatform instance;

	private ASCAdInitListener listener;
	private boolean videoFlag = false;

	private ASCAdPlatform() {
	}

	public static ASCAdPlatform getInstance() {
		if (instance == null) {
			instance = new ASCAdPlatform();
		}
		return instance;
	}

	public void initAdSdk(Activity activity, ASCAdInitListener listener) {
		this.listener = listener;
		videoFlag = true;
	}

	public boolean getVideoFlag() {
		return videoFlag;
	}

	public void setVideoFlag(boolean videoFlag) {
		this.videoFlag = videoFlag;
	}

	/** Posts "1" (the video was watched) to the listener on the main thread. */
	public void showVideo() {
		final ASCAdInitListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onVideoResult("1");
			}
		});
	}
}
