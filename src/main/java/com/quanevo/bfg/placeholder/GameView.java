/*
 * GL surface that runs the game. The constructor hides the system bars, creates an input processor
 * and a renderer, links them, and sets up rendering with an OpenGL ES 1 context that is kept
 * across pauses. The activity forwards focus changes, pause and resume, permission readiness and
 * resource readiness, and the view passes each one to the input processor or the renderer. Every
 * touch goes to the input processor and is consumed.
 */
package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

import com.quanevo.bfg.placeholder.input.GameInputProcessor;

public class GameView extends GLSurfaceView {

    public GameViewRender m_GameViewRender;
    public GameInputProcessor m_GameInputProcessor;
    
    @SuppressWarnings("deprecation")
    public GameView(Context context) {
        super(context);

        setSystemUiVisibility( View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                );

        m_GameInputProcessor = new GameInputProcessor();

        // Must be called before setRenderer, which GLSurfaceView requires.
        setEGLContextClientVersion(1);
        m_GameViewRender = new GameViewRender();
        m_GameViewRender.SetGameViewInputProcessor(m_GameInputProcessor);
        setRenderer(m_GameViewRender);
        // Continuous mode draws frames back to back, so the renderer runs every frame without
        // requests.
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        // Keeps the GL context across pauses where the device allows it, so resources are not
        // reloaded after resume.
        setPreserveEGLContextOnPause(true);
    }

    public void SetGameNativeMsgProcessor(GameNativeMsgProcessor _msgProcessor)
    {
        m_GameViewRender.SetGameNativeMsgProcessor(_msgProcessor);
    }

    public void hideSystemUI() {
        // Set the sticky immersive flags.
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    protected void onFocusChanged(boolean hasFocus) {
        m_GameInputProcessor.onFocusChanged(hasFocus);
        // Gaining focus reapplies the sticky immersive flags, which hides bars that appeared while
        // focus was away.
        if(hasFocus)
            hideSystemUI();
    }

    public void onObbResourceReady() {
        m_GameViewRender.onResourcesReady();
    }

    @Override
    public void onPause() {
        // Overrides GLSurfaceView.onPause without calling it, so pausing here only signals loss of
        // focus. onResume likewise only signals regained focus.
        onFocusChanged(false);
    }
    
    @Override
    public void onResume() {

        onFocusChanged(true);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        m_GameInputProcessor.onTouchEvent(event);
        // Returning true keeps this view receiving the rest of each gesture, such as the move and
        // up events.
        return true;
    }

    public void onViewPermissionReady() {
        m_GameViewRender.onPermissionReady();
    }

}
