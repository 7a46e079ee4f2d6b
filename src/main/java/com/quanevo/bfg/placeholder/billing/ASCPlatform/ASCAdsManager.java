/*
 * Singleton bridge between the ASC ad SDK and the game. init registers this instance as the SDK's
 * init listener, and showVideoAds asks the SDK to play a video only when the SDK's video flag is
 * set. onVideoResult turns a successful result into a game message. Banner, interstitial and
 * splash results are received but ignored.
 */
package com.quanevo.bfg.placeholder.billing.ASCPlatform;

import android.app.Activity;
import android.util.Log;

import com.asc.adsdk.platform.ASCAdInitListener;
import com.asc.adsdk.platform.ASCAdPlatform;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.GameNativeMsgProcessor;

public class ASCAdsManager implements ASCAdInitListener {
	private static final String LOGTAG = "[ASCAdsManager]";
	private static ASCAdsManager instance;
	private static final String srVideoAdsResultOk = "1";

	private ASCAdsManager() {
	}

	/**
	 * Creates the instance lazily and without locking: the first call creates it and every later
	 * call returns the same object.
	 */
	public static ASCAdsManager getInstance() {
		if (instance == null) {
			instance = new ASCAdsManager();
		}
		return instance;
	}

	public void init(Activity activity) {
		ASCAdPlatform.getInstance().initAdSdk(activity, this);
	}

	@Override
	public void onBannerResult(String result) {

	}

	@Override
	public void onIntersResult(String result) {

	}

	@Override
	public void onSplashResult(String result) {

	}

	@Override
	public void onVideoResult(String result) {
		// Only the exact string "1" pushes EMsgBFG_OnVideoAdsShowed to the game. Every other
		// result is ignored.
		if(result.equals(srVideoAdsResultOk)){
			GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.EMsgBFG_OnVideoAdsShowed);			
		}
	}

	/**
	 * When the SDK reports the flag as false, the method returns without showing anything and
	 * without telling the game.
	 */
	public void showVideoAds() {
		boolean videoFlag = ASCAdPlatform.getInstance().getVideoFlag();
		Log.w(LOGTAG, "ASCPlatform video flag:" + videoFlag);
		if (!videoFlag) {
			return;
		}
		ASCAdPlatform.getInstance().showVideo();
	}
}
