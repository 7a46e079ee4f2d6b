package com.quanevo.bfg.placeholder;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android would, under Robolectric: App and GameActivity from the manifest,
 * the storage permission granted through the activity's own request, then the GL thread's part
 * (surface and frames), one touch and the Back key between frames. Prints what the engine's
 * stand-in received. It is the program's start, not a test: run it with
 * mvn -q test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

        // The player grants what the activity asked for.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        Application application = activity.getApplication();
        shadowOf(application).grantPermissions(request.requestedPermissions);
        int[] grants = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(grants, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The GL thread's part.
        GameViewRender render = activity.mView.m_GameViewRender;
        render.onSurfaceCreated(null, null);
        render.onSurfaceChanged(null, 0, 0);
        render.onDrawFrame(null);

        long now = SystemClock.uptimeMillis();
        activity.mView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        activity.mView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 200, 0));
        render.onDrawFrame(null);

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        render.onDrawFrame(null);

        System.out.println("The engine received:");
        for (String call : ShadowGameCoreLib.received) {
            System.out.println("  " + call);
        }
        System.out.println("  frames rendered: " + ShadowGameCoreLib.framesRendered);
    }
}
