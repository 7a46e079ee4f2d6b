// Stand-in for the native engine (libgamecore and the libraries GameCoreLib loads).
package com.quanevo.bfg.placeholder;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the native engine (libgamecore and the libraries it loads), which can't run here.
 * Robolectric routes GameCoreLib's native calls to this shadow, which keeps what it received in
 * order and logs each call but render; render only counts the frame.
 */
@Implements(GameCoreLib.class)
public class ShadowGameCoreLib {

    private static final String TAG = "GameCoreLib";

    public static final List<String> received = new ArrayList<>();
    public static int framesRendered = 0;

    private static synchronized void receive(String call) {
        received.add(call);
        Log.d(TAG, call);
    }

    public static synchronized void reset() {
        received.clear();
        framesRendered = 0;
    }

    @Implementation
    protected static void init(String fullObbFilePath, int nWidth, int nHeight) {
        receive("init " + fullObbFilePath + " " + nWidth + "x" + nHeight);
    }

    @Implementation
    protected static void onInputEvent(int eInputEvent, int nX, int nY, int eInputType, int nKeyCode, int nScanCode,
            int nModifiers) {
        receive("onInputEvent " + eInputEvent + " " + nX + " " + nY + " " + eInputType + " " + nKeyCode + " "
                + nScanCode + " " + nModifiers);
    }

    @Implementation
    protected static void onInputEventForce(int eInputEvent, int eInputType) {
        receive("onInputEventForce " + eInputEvent + " " + eInputType);
    }

    @Implementation
    protected static void onInputMultitouchEvent(int eInputEvent, int nX, int nY, int eInputType, int nKeyCode,
            int nScanCode, int nModifiers, int nPIndex) {
        receive("onInputMultitouchEvent " + eInputEvent + " " + nX + " " + nY + " " + eInputType + " " + nKeyCode
                + " " + nScanCode + " " + nModifiers + " " + nPIndex);
    }

    @Implementation
    protected static void onMessage(int nMessageID) {
        receive("onMessage " + nMessageID);
    }

    @Implementation
    protected static void onMessage1(int nMessageID, String szVar1) {
        receive("onMessage1 " + nMessageID + " " + szVar1);
    }

    @Implementation
    protected static void onMessage2(int nMessageID, String szVar1, String szVar2) {
        receive("onMessage2 " + nMessageID + " " + szVar1 + " " + szVar2);
    }

    @Implementation
    protected static void onSurfaceChanged(int nWidth, int nHeight) {
        receive("onSurfaceChanged " + nWidth + "x" + nHeight);
    }

    @Implementation
    protected static void onSurfaceCreated() {
        receive("onSurfaceCreated");
    }

    @Implementation
    protected static synchronized void render() {
        framesRendered++;
    }
}
