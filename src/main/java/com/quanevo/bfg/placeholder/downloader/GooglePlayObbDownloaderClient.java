/*
 * Checks once, at creation, whether the main OBB file exists and, if it does, tells the activity
 * its resources are ready; the other hooks do nothing.
 */
package com.quanevo.bfg.placeholder.downloader;

import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.JProxy;

/**
 * For builds whose ObbProvider is GOOGLE. No downloader is linked in this build: the resources are
 * ready only when the main OBB file is already in place.
 */
public class GooglePlayObbDownloaderClient {

    public void onCreate() {
        if (JProxy.checkIfFileExist(JProxy.getExternalResourcesPathMainObb())) {
            // When the file is missing, nothing is called, so no readiness signal comes from this
            // class.
            GameActivity.getGameActivity().onObbResourceReady();
        }
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
