// Stand-in for the ASC channel SDK, not the real one.
package com.asc.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

public class ASCSDK {
	private static final String TAG = "ASCSDK";
	private static ASCSDK instance;

	private Activity context;

	private ASCSDK() {
	}

	public static ASCSDK getInstance() {
		if (instance == null) {
			instance = new ASCSDK();
		}
		return instance;
	}

	/** Called by ASCPlatform.init with the activity it was given. */
	public void setContext(Activity activity) {
		context = activity;
	}

	public Activity getContext() {
		return context;
	}

	public Application getApplication() {
		return context.getApplication();
	}

	public void onPause() {
		Log.d(TAG, "onPause");
	}

	public void onResume() {
		Log.d(TAG, "onResume");
	}

	public void onStart() {
		Log.d(TAG, "onStart");
	}

	public void onStop() {
		Log.d(TAG, "onStop");
	}

	public void onRestart() {
		Log.d(TAG, "onRestart");
	}

	public void onDestroy() {
		Log.d(TAG, "onDestroy");
	}

	public void onNewIntent(Intent intent) {
		Log.d(TAG, "onNewIntent " + intent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}
}
