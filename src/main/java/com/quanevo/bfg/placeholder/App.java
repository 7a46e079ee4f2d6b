/*
 * Application subclass that, when the process starts, initialises the analytics wrapper and then
 * builds the Flurry agent with verbose logging, capture of uncaught exceptions and a 10000 ms
 * window for continuing a session.
 */
package com.quanevo.bfg.placeholder;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.quanevo.analytics.AnalyticsWrapper;
import com.flurry.android.FlurryAgent;

public class App extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.w("App", "onCreate");
        AnalyticsWrapper.init(this);

        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .withContinueSessionMillis(10000L)
                .withLogLevel(Log.VERBOSE).build(this, "YOUR_FLURRY_API_KEY");
    }
}
