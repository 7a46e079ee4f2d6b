// Stand-in for the maker's analytics library, not the real one (that library is not served).
// It only logs what it is given.
package com.quanevo.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class AnalyticsWrapper {
	private static final String TAG = "AnalyticsWrapper";

	public static void init(Context context) {
		Log.d(TAG, "init " + context);
	}

	public static void onResume(Activity activity) {
		Log.d(TAG, "onResume " + activity);
	}

	public static void onPause(Activity activity) {
		Log.d(TAG, "onPause " + activity);
	}

	public static void shutdown(Activity activity) {
		Log.d(TAG, "shutdown " + activity);
	}

	public static void sendEvent(Activity activity, String eventName, HashMap<String, Object> params) {
		Log.d(TAG, "sendEvent " + eventName + " " + params);
	}
}
