/*
 * Sends one HTTP GET to the first URL passed to execute and returns its status code. The code is
 * logged, and the connection is closed in every case.
 */
package com.quanevo.bfg.placeholder.server;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends an HTTP GET to the URL given to execute, off the main thread. The response code is logged;
 * a failure is logged, not thrown.
 */
public class RequestToServer extends AsyncTask<String, Void, Integer> {

    private static final String TAG = "RequestToServer";

    @Override
    protected Integer doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setRequestMethod("GET");
            // Reading the response code sends the request and waits for the answer.
            int nCode = connection.getResponseCode();
            Log.d(TAG, "GET " + urls[0] + " -> " + nCode);
            return nCode;
        } catch (IOException e) {
            Log.e(TAG, "GET " + urls[0] + " failed: " + e);
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
