/*
 * Bridge to the native game core: static native entry points for init, input, queued messages,
 * surface events and rendering each frame, plus two static helpers that show or hide text input on
 * the main thread. The static block loads the media libraries and then gamecore when the class is
 * first used. A load failure is only logged, so a later native call would throw
 * UnsatisfiedLinkError.
 */
package com.quanevo.bfg.placeholder;

import android.util.Log;

public class GameCoreLib {

    /**
     * Takes the full OBB file path and the surface size in pixels.
     */
    public static native void init(String fullObbFilePath, int nWidth, int nHeight);

    public static native void onInputEvent(int eInputEvent, int nX, int nY, int eInputType, int nKeyCode, int nScanCode,
            int nModifiers);

    public static native void onInputEventForce(int eInputEvent, int eInputType);

    public static native void onInputMultitouchEvent(int eInputEvent, int nX, int nY, int eInputType, int nKeyCode, int nScanCode,
                                             int nModifiers, int nPIndex);

    public static native void onMessage(int nMessageID);

    /**
     * GameNativeMsgProcessor calls this or onMessage2 depending on how many string arguments a
     * message has.
     */
    public static native void onMessage1(int nMessageID, String szVar1);

    public static native void onMessage2(int nMessageID, String szVar1, String szVar2);

    public static native void onSurfaceChanged(int nWidth, int nHeight);

    public static native void onSurfaceCreated();

    public static native void render();

    public static void hideTextInput()
    {
        // Posts to the activity's main-looper handler. getGameActivity must be non-null, so this
        // must not be called before GameActivity.onCreate.
        GameActivity.getGameActivity().commandHandler.post(new InputUtils.HideTextInputTask());
    }

    public static void showTextInput(final String _Text)
    {
        // Moves to the UI thread first, then posts again to the handler. initInfo stores the text
        // in the anonymous Runnable before it is queued.
        GameActivity.getGameActivity().runOnUiThread(new Runnable()
        {
            private String mText;
            public Runnable initInfo(String text)
            {
                mText = text;
                return this;
            }

            public void run()
            {
                GameActivity.getGameActivity().commandHandler.post(new InputUtils.ShowTextInputTask(mText));
            }
        }.initInfo (_Text));
    }

    static
    {
        try
        {
            // Loaded in this order, before gamecore. If one library fails, the libraries after it
            // in this list are not attempted.
            System.loadLibrary("bass");
            System.loadLibrary("avformat");
            System.loadLibrary("avcodec");
            System.loadLibrary("avutil");
            System.loadLibrary("swscale");
            System.loadLibrary("gamecore");
        }
        catch ( UnsatisfiedLinkError e )
        {
            Log.e("JNI", "ERROR: loadLibrary: " + e.getMessage());
        }

        Log.d("TEST_LOG", "gamecore load");
    }
}
