/*
 * Drives GameActivity under Robolectric from launch through the permission answer, surface setup
 * and frames, then feeds one tap and a Back press and prints the calls and frame count that
 * ShadowGameCoreLib recorded.
 */
package com.quanevo.bfg.placeholder;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;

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

    /**
     * Creates App and GameActivity and runs them to resumed, with what the main thread posted.
     * Each launch is a new process for the engine's stand-in.
     */
    public static ActivityController<GameActivity> launch() {
        ShadowGameCoreLib.reset();
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The player answers the activity's last permission request, and Android hands the answer back
     * the way it does on a device, which also ends the pending request.
     */
    public static void answerPermissionRequest(GameActivity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, answer));
        idle();
    }

    /** The GL thread's part once the surface exists: created, then changed to the display size. */
    public static void createSurface(GameActivity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        // Calls the renderer directly on the calling thread with null GL10 and EGLConfig, unlike
        // GLSurfaceView, which calls it on its own GL thread with real ones.
        activity.mView.m_GameViewRender.onSurfaceCreated(null, null);
        activity.mView.m_GameViewRender.onSurfaceChanged(null, size.x, size.y);
    }

    public static void frame(GameActivity activity) {
        activity.mView.m_GameViewRender.onDrawFrame(null);
    }

    /** Launch, permission, surface and the first frame, which starts the engine. */
    public static GameActivity startGame() {
        GameActivity activity = launch().get();
        answerPermissionRequest(activity, true);
        createSurface(activity);
        frame(activity);
        return activity;
    }

    @Test
    public void start() {
        GameActivity activity = startGame();

        long now = SystemClock.uptimeMillis();
        activity.mView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        activity.mView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 200, 0));
        frame(activity);

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frame(activity);

        System.out.println("The engine received:");
        for (String call : ShadowGameCoreLib.received) {
            System.out.println("  " + call);
        }
        System.out.println("  frames rendered: " + ShadowGameCoreLib.framesRendered);
    }
}
