/*
 * Robolectric tests that start the game activity and check which engine calls arrive, in what
 * order and when. They read ShadowGameCoreLib.received, the static list the engine shadow appends
 * to, and also check the paths and file answers JProxy gives. Touch and key input is expected to
 * wait until frame(activity) runs, while focus changes reach the engine at once through
 * onInputEventForce. Because received is static and shared by every test, the input tests clear it
 * right after start-up so only their own calls are compared.
 */
package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;

import static com.quanevo.bfg.placeholder.StartGame.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Touch, focus and text input reaching the engine, and the file and path calls.
 */
@RunWith(RobolectricTestRunner.class)
public class InputAndFilesTest {

    /**
     * Builds a two-pointer event with the given action. Pointer index 0 is at (x1, 20), and
     * pointer index 1, with id 1, stays at (30, 40), so only the first finger moves between calls.
     * The later obtain arguments are all zero except the x and y precision of 1.
     */
    private static MotionEvent twoFingers(int action, float x1) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Gives the second finger id 1, distinct from the first.
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x1;
        coords[0].y = 20;
        coords[1].x = 30;
        coords[1].y = 40;
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * The five events are first finger down, second finger down, a move, second finger up and
     * first finger up. The primary finger goes to onInputEvent with its own x and y. Each
     * pointer-index action, and pointer 1's share of the move, goes to onInputMultitouchEvent with
     * that pointer's (30, 40) and its index 1 last. In first place, 0, 1 and 2 follow down, move
     * and up.
     */
    @Test
    public void twoFingerTouchReachesTheEngineOnTheNextFrameWithPointerIndexes() {
        GameActivity activity = startGame();
        // Drops whatever start-up already sent, so the list below holds only this test's calls.
        ShadowGameCoreLib.received.clear();
        long now = SystemClock.uptimeMillis();

        activity.mView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
        // The pointer index sits in the action's upper bits: POINTER_DOWN (5) | 1 <<
        // ACTION_POINTER_INDEX_SHIFT (8) gives 261, and the index 1 expected in the multitouch
        // calls is that index.
        activity.mView.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10));
        activity.mView.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 15));
        activity.mView.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 15));
        activity.mView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 15, 20, 0));
        // Dispatching alone reaches no engine call; the events wait for a frame.
        assertTrue(ShadowGameCoreLib.received.isEmpty());

        frame(activity);

        // The move, with x1 = 15, yields two calls: the primary at (15, 20) and pointer 1 still at
        // (30, 40). The order matches dispatch order.
        assertEquals(Arrays.asList(
                "onInputEvent 0 10 20 0 0 0 0",
                "onInputMultitouchEvent 0 30 40 0 0 0 0 1",
                "onInputEvent 1 15 20 0 0 0 0",
                "onInputMultitouchEvent 1 30 40 0 0 0 0 1",
                "onInputMultitouchEvent 2 30 40 0 0 0 0 1",
                "onInputEvent 2 15 20 0 0 0 0"), ShadowGameCoreLib.received);
    }

    @Test
    public void focusChangesReachTheEngineAtOnceAndGainingHidesTheBars() {
        GameActivity activity = startGame();

        // The list was not cleared after start-up, so only its last entry is checked; the forced
        // event must be there without any frame.
        activity.onWindowFocusChanged(false);
        assertEquals("onInputEventForce 4 2", ShadowGameCoreLib.received.get(ShadowGameCoreLib.received.size() - 1));

        activity.onWindowFocusChanged(true);
        assertEquals("onInputEventForce 3 2", ShadowGameCoreLib.received.get(ShadowGameCoreLib.received.size() - 1));
        // Gaining focus also turns on immersive sticky mode on the game view.
        assertNotEquals(0, activity.mView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * The test thread takes the force-input lock as a frame would. onFocusChanged, called from
     * another thread, is expected to block on it and send its forced call only after the lock is
     * released.
     */
    @Test
    public void focusChangeWaitsForTheFrameThatHoldsTheForceInputLock() throws Exception {
        final GameActivity activity = startGame();
        ShadowGameCoreLib.received.clear();

        activity.mView.m_GameInputProcessor.lockForceInput();
        Thread focus = new Thread(() -> activity.mView.m_GameInputProcessor.onFocusChanged(false));
        focus.start();
        // Waits at most 200 ms; the other thread should still be blocked then, so nothing may have
        // arrived.
        focus.join(200);
        assertTrue(ShadowGameCoreLib.received.isEmpty());

        activity.mView.m_GameInputProcessor.unlockForceInput();
        // Without a timeout, join waits until the forced call is made, and it also makes that
        // thread's write to received visible here before the list is read.
        focus.join();
        // Exactly one call, because the list was cleared before the lock was taken.
        assertEquals(Arrays.asList("onInputEventForce 4 2"), ShadowGameCoreLib.received);
    }

    @Test
    public void textInputShowsAFieldWhoseKeysReachTheEngine() {
        GameActivity activity = startGame();
        ShadowGameCoreLib.received.clear();

        GameCoreLib.showTextInput("abc");
        // Lets pending main-looper work run so the field is in the layout before it is read.
        idle();
        EditText field = (EditText) activity.getLayout().getChildAt(1);
        assertEquals("abc", field.getText().toString());
        assertTrue(field.hasFocus());
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // Robolectric's activity reports no focused view by itself: tell it, as a device would.
        shadowOf(activity).setCurrentFocus(field);
        // With the focused view known, hiding and showing the keyboard can be checked through the
        // shadow's visibility flag.
        JProxy.showVirtualKeyboard(false);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        JProxy.showVirtualKeyboard(true);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        // Arguments are down time 0, event time 0, key down, KEYCODE_D (32), repeat 0,
        // META_SHIFT_ON (1), device 0 and scan code 32. The expected call carries event 0, x and y
        // 0, input type 1, key code 32, scan code 32 and modifiers 1.
        field.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_D, 0, KeyEvent.META_SHIFT_ON, 0, 32));
        // Like touch, the key waits for a frame.
        assertTrue(ShadowGameCoreLib.received.isEmpty());
        frame(activity);
        assertEquals(Arrays.asList("onInputEvent 0 0 0 1 32 32 1"), ShadowGameCoreLib.received);

        GameCoreLib.hideTextInput();
        idle();
        // Hiding removes the field, leaving only the first child.
        assertEquals(1, activity.getLayout().getChildCount());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void externalResourcesAreFoundOnAnyStorageRoot() throws Exception {
        launch();
        // With the stored path cleared and no .pak file on any root yet, the lookup finds nothing.
        JProxy.m_srExternalResourcesPath = "";
        assertEquals("", JProxy.getExternalResourcesPath());

        // A mounted card that the app's context reports, beside the primary storage.
        File card = ShadowEnvironment.addExternalDir("card");
        // The card is a second external root. Its public directory is set to the app's files
        // folder on it and its state to mounted, and an obb folder holding a .pak file is created
        // on it.
        ShadowEnvironment.setExternalStoragePublicDirectory(new File(card, "Android/data/com.quanevo.cc5/files").toPath());
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
        File obbDir = new File(card, "android/obb/com.quanevo.cc5");
        obbDir.mkdirs();
        new File(obbDir, "1024.pak").createNewFile();

        // The path found is the obb folder on the card, not one on primary storage.
        assertEquals(obbDir.getPath(), JProxy.getExternalResourcesPath());
        // Primary storage stays first in the storage list, so the match came from looking past the
        // first root.
        assertEquals(Environment.getExternalStorageDirectory().getPath(), StorageUtils.getStorageList().get(0).path);
    }

    @Test
    public void fileAndPathCalls() throws Exception {
        GameActivity activity = launch().get();
        JProxy.m_srDocumentsPath = "";

        // With the stored field cleared, the documents path is expected to be the app's files
        // directory.
        assertEquals(activity.getFilesDir().getAbsolutePath(), JProxy.getDocumentsPath());
        File file = new File(activity.getFilesDir(), "save.dat");
        // checkIfFileExist is false before the file is made and true after; at 153 it is false for
        // a directory even though that exists.
        assertFalse(JProxy.checkIfFileExist(file.getPath()));
        file.createNewFile();
        assertTrue(JProxy.checkIfFileExist(file.getPath()));
        assertFalse(JProxy.checkIfFileExist(activity.getFilesDir().getPath()));

        String images = JProxy.getExternalImagesPath();
        // The images path ends with a separator, and the directory exists once the call returns.
        assertTrue(images.endsWith("/") && new File(images).isDirectory());
        assertEquals("main_1_com_quanevo_cc5.jet", JProxy.getMainObbFileName());
        // Both calls give the same bare file name for the main obb, with no directory in front.
        assertEquals("main_1_com_quanevo_cc5.jet", JProxy.getExternalResourcesPathMainObb());
        // The very AssetManager instance the activity holds is expected.
        assertSame(activity.getAssets(), JProxy.getAssetManager());
    }
}
