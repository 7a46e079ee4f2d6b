/*
 * Drives the GL render loop and holds back the one-time native start until resources, surface,
 * permission and an interactive screen are all ready. Activity code sets two of the readiness
 * flags through onResourcesReady and onPermissionReady, while the GL callbacks set the surface
 * flag and record the display size. Each onDrawFrame call retries the start check. Once native
 * init has run, each frame handles queued input, then native messages, then renders, all while the
 * input processor's force-input lock is held.
 */
package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;

import com.quanevo.bfg.placeholder.input.GameInputProcessor;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GameViewRender implements GLSurfaceView.Renderer {
    private GameInputProcessor m_GameInputProcessor;
    private GameNativeMsgProcessor m_GameNativeMsgProcessor;

    /**
     * Readiness flags read by checkForNativeInit. Each is only ever set to true, so once a
     * condition is met it stays met for the life of this renderer.
     */
    private boolean m_bResourcesReady = false;
    private boolean m_bSurfaceReady = false;
    private boolean m_bNativeInited = false;
    private boolean m_bPermissionReady = false;
    /**
     * Filled from the display's real size in onSurfaceCreated, not from the width and height
     * passed to onSurfaceChanged.
     */
    private int m_nSurfaceWidth = 0;
    private int m_nSurfaceHeight = 0;

    public GameViewRender() {}

    /**
     * Runs its body at most once. It returns early until every gate passes, and after initNative
     * sets m_bNativeInited it stops at the first check. Purchases are requested and connectivity
     * is queried before native init starts.
     */
    private void checkForNativeInit()
    {
        if (m_bNativeInited)
            return;

        if (!m_bResourcesReady)
            return;

        if (!m_bSurfaceReady)
            return;

        if (!m_bPermissionReady)
            return;

        if (!isInteractive())
            return;

        GameActivity.getGameActivity().m_BillingService.getPurchases();

        JProxy.hasConnection();

        initNative();
    }

    private void initNative()
    {
        // The result is the relative asset path handed to native init together with the stored
        // display size.
        String srAssetsPath = "com.quanevo.bfg.placeholder";
        // Turns the package-style name into a relative path, for example
        // "com.quanevo.bfg.placeholder" becomes "com/quanevo/bfg/placeholder".
        srAssetsPath = srAssetsPath.replace('.', '/');

        GameCoreLib.init(srAssetsPath, m_nSurfaceWidth, m_nSurfaceHeight);

        m_bNativeInited = true;
    }

    public void SetGameNativeMsgProcessor(GameNativeMsgProcessor gameNativeMsgProcessor)
    {
        m_GameNativeMsgProcessor = gameNativeMsgProcessor;
    }

    public void SetGameViewInputProcessor(GameInputProcessor gameInputProcessor)
    {
        m_GameInputProcessor = gameInputProcessor;
    }

    /**
     * Uses isInteractive on API 20 and later and the older isScreenOn below that. The two version
     * checks exclude each other, so exactly one of them runs.
     */
    public boolean isInteractive()
    {
        PowerManager pm = (PowerManager)GameActivity.getGameActivity().getApplicationContext().getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
            isScreenOn = pm.isInteractive();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH)
            isScreenOn = pm.isScreenOn();
        return isScreenOn;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        try {

            // The lock is taken before the init check and released in finally. An exception from
            // native code therefore still unlocks input before the outer catch logs it.
            m_GameInputProcessor.lockForceInput();
            try
            {

                checkForNativeInit();

                // Input and messages are left queued until native init has run, so nothing reaches
                // the native side before GameCoreLib.init.
                if (m_bNativeInited)
                {
                    m_GameInputProcessor.processInputEvents();

                    m_GameNativeMsgProcessor.processMessages();

                    GameCoreLib.render();
                }
            }
            finally
            {
                m_GameInputProcessor.unlockForceInput();
            }

        } catch (Exception e) {
            // Exceptions are only logged, so a failing frame does not end the GL thread, and the
            // next frame tries again.
            Log.e("App", "Exception: " + Log.getStackTraceString(e));
        }
    }

    public void onPermissionReady()
    {
        m_bPermissionReady = true;
    }

    public void onResourcesReady()
    {
        m_bResourcesReady = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d("GameViewRender", "onSurfaceChanged: " + width + " x " + height);

        m_bSurfaceReady = true;

        GameCoreLib.onSurfaceChanged(m_nSurfaceWidth, m_nSurfaceHeight);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d("GameViewRender", "onSurfaceCreated");

        GameCoreLib.onSurfaceCreated();

        Display display = GameActivity.getGameActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getRealSize does not subtract system decorations, so these values can be larger than the
        // view's own surface.
        display.getRealSize(size);
        m_nSurfaceWidth = size.x;
        m_nSurfaceHeight = size.y;
    }
}
