/*
 * Robolectric tests of GameActivity's start-up, storage permission flow, engine start, key
 * handling, unlock state and JProxy's device calls. Native calls are observed through
 * ShadowGameCoreLib's received list and frame count. StartGame's helpers launch the activity,
 * answer the permission request, create the surface and run frames.
 */
package com.quanevo.bfg.placeholder;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.Context;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.asc.adsdk.platform.ASCAdPlatform;
import com.asc.sdk.platform.ASCPlatform;
import com.quanevo.bfg.placeholder.billing.ASCPlatform.ASCPlatformIntegration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.quanevo.bfg.placeholder.StartGame.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launch, permission, engine start, keys, unlock and the device calls of the running GameActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    private static long countLogs(String tag, String msg) {
        // Counts the log lines under the tag whose message starts with the given prefix.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(msg)).count();
    }

    @Test
    public void launchStartsAnalyticsAndChannelAndShowsTheLayout() {
        GameActivity activity = launch().get();

        // Launch alone initialises analytics exactly once.
        assertEquals(1, countLogs("AnalyticsWrapper", "init"));
        assertTrue(activity.getBillingService() instanceof ASCPlatformIntegration);
        // The channel's init answer led to login, ads init and the extra data.
        assertEquals(1, countLogs("ASCSDK", "login"));
        // The video flag being on shows that ads were initialised after the channel's init answer.
        assertTrue(ASCAdPlatform.getInstance().getVideoFlag());
        // Extra data of type 3 is the last one submitted during launch.
        assertEquals(3, ASCPlatform.getInstance().getLastExtraData().getDataType());
        // The game view sits inside the activity's layout, and that layout is the first child of
        // the content frame.
        assertSame(activity.getLayout(), activity.mView.getParent());
        assertSame(activity.getLayout(), ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    @Test
    public void grantedStorageMakesTheViewReady() {
        GameActivity activity = launch().get();
        // READ_EXTERNAL_STORAGE is the first permission requested, and the game view stays
        // invisible until it is granted.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(View.INVISIBLE, activity.mView.getVisibility());

        answerPermissionRequest(activity, true);

        assertEquals(View.VISIBLE, activity.mView.getVisibility());
    }

    @Test
    public void deniedStorageAsksAgainOrOpensSettingsUntilGranted() {
        GameActivity activity = launch().get();

        // No rationale: the app's settings open.
        answerPermissionRequest(activity, false);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data is a package: URI naming the app's own package.
        assertEquals("package:com.quanevo.cc5", settings.getDataString());

        // Back from settings still denied: asked again, here with a rationale, so by the dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.READ_EXTERNAL_STORAGE, true);
        // Coming back from settings with the permission still missing asks again; Robolectric
        // records the request as a started activity with ACTION_REQUEST_PERMISSIONS.
        shadowOf(activity).receiveResult(settings, 0, null);
        assertEquals(android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertEquals(View.INVISIBLE, activity.mView.getVisibility());

        // Back from settings with the permission granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The same settings result comes back, but this time the permission check passes and the
        // view becomes visible.
        shadowOf(activity).receiveResult(settings, 0, null);
        assertEquals(View.VISIBLE, activity.mView.getVisibility());
    }

    @Test
    public void firstFrameStartsTheEngineWithTheDisplaySize() {
        startGame();

        // The engine is initialised with the package path in slash form and the display size
        // written as width x height, and exactly one frame is rendered.
        assertTrue(ShadowGameCoreLib.received.contains("init com/quanevo/bfg/placeholder 320x470"));
        assertEquals(1, ShadowGameCoreLib.framesRendered);
    }

    @Test
    public void engineInitWaitsForEveryConditionAndRunsOnce() {
        GameActivity activity = launch().get();
        createSurface(activity);
        // A surface and a frame are not enough while the storage permission is missing.
        frame(activity);
        assertFalse(ShadowGameCoreLib.received.contains("init com/quanevo/bfg/placeholder 320x470"));

        PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIsInteractive(false);
        answerPermissionRequest(activity, true);
        // With the permission granted but the screen not interactive, the frame renders nothing.
        frame(activity);
        assertEquals(0, ShadowGameCoreLib.framesRendered);

        shadowOf(power).setIsInteractive(true);
        frame(activity);
        frame(activity);
        // Once the screen is interactive, two frames give one init and two rendered frames, so
        // init runs on the first frame only.
        assertEquals(1, ShadowGameCoreLib.received.stream().filter(c -> c.startsWith("init")).count());
        assertEquals(2, ShadowGameCoreLib.framesRendered);
    }

    @Test
    public void backPushesItsMessageAndMenuIsSwallowed() {
        GameActivity activity = startGame();

        // Back is pushed as message 1001, but it reaches the engine only on the next frame.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(ShadowGameCoreLib.received.contains("onMessage 1001"));
        frame(activity);
        assertTrue(ShadowGameCoreLib.received.contains("onMessage 1001"));

        // Menu returns true, meaning the key is consumed, and the activity does not finish.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void messagesFromAnyThreadArriveInOrderWithTheirArguments() throws Exception {
        GameActivity activity = startGame();
        // Cleared so that only the three messages pushed here are compared.
        ShadowGameCoreLib.received.clear();
        final GameNativeMsgProcessor messages = activity.m_GameNativeMsgProcessor;

        Thread other = new Thread(() -> messages.pushMessage(5, "a"));
        messages.pushMessage(4);
        other.start();
        // join makes message 5 land before message 6; message 4 was pushed before the thread
        // started.
        other.join();
        messages.pushMessage(6, "b", "c");
        frame(activity);
        frame(activity);

        // The overload is chosen by argument count: none gives onMessage, one gives onMessage1 and
        // two give onMessage2.
        assertEquals(Arrays.asList("onMessage 4", "onMessage1 5 a", "onMessage2 6 b c"), ShadowGameCoreLib.received);
    }

    @Test
    public void sleepTimerKeepsTheScreenOnOrNot() {
        GameActivity activity = launch().get();

        JProxy.DisableSleepTimer();
        // DisableSleepTimer turns keep-screen-on on for the game view, and EnableSleepTimer turns
        // it off.
        assertTrue(activity.mView.getKeepScreenOn());
        JProxy.EnableSleepTimer();
        assertFalse(activity.mView.getKeepScreenOn());
    }

    @Test
    public void deviceInfoAndConnection() {
        launch();

        // The system info string reports the API level the test runs under, 35 here.
        assertTrue(JProxy.getSystemInfo().contains("OS API Level: 35"));
        assertEquals("en", JProxy.getSystemLanguage());
        assertTrue(JProxy.hasConnection());

        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager)
                GameActivity.getGameActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing both network types and the active network makes hasConnection false.
        shadowOf(connectivity).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, null);
        shadowOf(connectivity).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(JProxy.hasConnection());
    }

    @Test
    public void unlockPersistsAndIsRestoredOnTheNextLaunch() {
        ActivityController<GameActivity> first = launch();
        assertFalse(JProxy.isUnlocked());
        // saveUnlockState sets isUnlocked at once and stores the state for later launches.
        JProxy.saveUnlockState();
        assertTrue(JProxy.isUnlocked());
        first.pause().stop().destroy();

        // The second launch reads the stored state back and tells the engine with message 1000.
        startGame();

        assertTrue(JProxy.isUnlocked());
        assertTrue(ShadowGameCoreLib.received.contains("onMessage 1000"));
    }

    @Test
    public void unlockMessageUnlocksOnceAndIgnoresNull() {
        GameActivity activity = launch().get();
        String key = "com.quanevo.cc5.unlock";

        // A null argument writes nothing, so the stored count stays at its default of 0.
        activity.UnlockMessage(null);
        assertEquals(0, GameActivity.m_SharedPreferences.getInt(key, 0));

        activity.UnlockMessage(new String[]{"a", "b"});
        // A second message after unlocking writes nothing more, so the count stays 1 whatever the
        // arguments are.
        activity.UnlockMessage(new String[]{"c"});
        assertTrue(activity.m_bIsUnlocked);
        assertEquals(1, GameActivity.m_SharedPreferences.getInt(key, 0));
    }

    @Test
    public void imageIsAddedToTheGallery() {
        GameActivity activity = launch().get();

        JProxy.setImageToGallery("/sdcard/shot.jpg");

        // The image goes into MediaStore with its file path in DATA and a JPEG MIME type.
        ContentValues values = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("/sdcard/shot.jpg", values.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("image/jpeg", values.getAsString(MediaStore.Images.ImageColumns.MIME_TYPE));
    }

    @Test
    public void toastAndMessageDialogReachThePlayer() {
        launch();

        Utils.debugToast("hello");
        // debugToast posts its toast, so the looper must run before the toast can be seen.
        idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        Utils.showMessage("Title", "Text");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Button ok = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("OK", ok.getText().toString());
        // Clicking the neutral OK button dismisses the dialog once the looper has run.
        ok.performClick();
        idle();
        assertFalse(dialog.isShowing());
    }
}
