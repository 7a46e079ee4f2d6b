/*
 * Robolectric tests that drive GameActivity through StartGame's helpers and check how the ASC
 * channel integration responds. The evidence is the log lines of the SDK and the analytics
 * wrapper, the calls recorded by ShadowGameCoreLib, toasts and dialogs. Messages for the engine
 * are checked after idle and a frame, because queued messages reach the native side only when a
 * frame runs.
 */
package com.quanevo.bfg.placeholder;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.Context;

import com.asc.adsdk.platform.ASCAdPlatform;
import com.asc.sdk.UserExtraData;
import com.asc.sdk.platform.ASCPlatform;
import com.asc.sdk.verify.UToken;
import com.quanevo.bfg.placeholder.billing.ASCPlatform.ASCPlatformIntegration;
import com.quanevo.bfg.placeholder.billing.Billing;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static com.quanevo.bfg.placeholder.StartGame.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The activity's events reaching billing, and the ASC channel's features through the running app:
 * exit, rating, redeem codes, purchases, video ads, analytics events and account events.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

    /**
     * Returns the message text of every log line written under the tag, oldest first.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static long logins() {
        // Counts the login calls the ASC SDK has logged so far; tests compare a before and after
        // value, not an absolute one.
        return logs("ASCSDK").stream().filter(m -> m.startsWith("login")).count();
    }

    @Test
    public void lifecycleReachesTheChannelAndAnalytics() {
        ActivityController<GameActivity> controller = launch();
        GameActivity activity = controller.get();

        // Runs a full background and foreground cycle and then a new intent, before the activity
        // result and the final teardown.
        controller.pause().stop().restart().resume().newIntent(new Intent("again"));
        Intent request = new Intent("pick");
        activity.startActivityForResult(request, 5);
        // RESULT_OK is -1, so the channel logs "onActivityResult 5 -1", with the request code
        // first.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        controller.pause().stop().destroy();

        // Only the first word of each log line is kept, and only words starting with "on" are
        // counted, so the list holds just the lifecycle callbacks the channel saw.
        List<String> channel = logs("ASCSDK").stream().map(m -> m.split(" ")[0])
                .filter(m -> m.startsWith("on")).collect(Collectors.toList());
        assertEquals(Arrays.asList("onStart", "onResume", "onPause", "onStop", "onRestart", "onStart", "onResume",
                "onNewIntent", "onActivityResult", "onPause", "onStop", "onDestroy"), channel);
        assertTrue(logs("ASCSDK").contains("onActivityResult 5 -1"));
        List<String> analytics = logs("AnalyticsWrapper").stream().map(m -> m.split(" ")[0]).collect(Collectors.toList());
        // Analytics sees only its own init and shutdown and the two resume and pause pairs; stop,
        // restart, the new intent and the result do not reach it.
        assertEquals(Arrays.asList("init", "onResume", "onPause", "onResume", "onPause", "shutdown"), analytics);
    }

    @Test
    public void observersGetEachCallInTheOrderTheyWereAdded() {
        ActivityController<GameActivity> controller = launch();
        final List<String> heard = new ArrayList<>();
        for (final String name : new String[]{"first", "second"}) {
            // Each anonymous observer overrides only back and pause; every other callback falls
            // through to Billing's no-ops.
            controller.get().m_Observable.addObserver(new Billing() {
                public String getName() { return name; }
                public void onBackPressed() { heard.add(name + " back"); }
                public void onPause() { heard.add(name + " pause"); }
            });
        }

        controller.get().onBackPressed();
        controller.pause();

        // Back reaches both observers before pause does, and within each call "first" comes before
        // "second", matching the order of addObserver.
        assertEquals(Arrays.asList("first back", "second back", "first pause", "second pause"), heard);
    }

    @Test
    public void exitClearsTheFirstRunFlagAndTheChannelExitAsksOnceInited() {
        GameActivity activity = launch().get();

        // A true result comes with the channel's exit dialog showing and extra data of type 5
        // submitted.
        assertTrue(JProxy.doExternalExitChannel());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(5, ASCPlatform.getInstance().getLastExtraData().getDataType());

        // ExitGame stores firstrun as false in the "activity_pref" preferences; the check uses a
        // default of true, so a missing key would fail.
        JProxy.ExitGame();
        SharedPreferences prefs = activity.getSharedPreferences("activity_pref", Context.MODE_PRIVATE);
        assertFalse(prefs.getBoolean("firstrun", true));

        // Before the channel answers init there is no exit to run.
        ASCPlatformIntegration notInited = new ASCPlatformIntegration();
        // onCreate alone does not deliver the channel's init answer, so this integration has no
        // exit to run.
        notInited.onCreate();
        assertFalse(notInited.doExternalExitChannel());
    }

    @Test
    public void rateGameOpensTheStoreAndShouldRateFollowsTheFlag() {
        GameActivity activity = launch().get();

        JProxy.rateGame();
        // The started intent's data is the store page for the app's own package.
        assertEquals("market://details?id=com.quanevo.cc5", shadowOf(activity).getNextStartedActivity().getDataString());

        // shouldRateGame returns whatever rate flag the ASC platform holds at the time of the
        // call.
        ASCPlatform.getInstance().setRateFlag(false);
        assertFalse(JProxy.shouldRateGame());
        ASCPlatform.getInstance().setRateFlag(true);
        assertTrue(JProxy.shouldRateGame());
    }

    @Test
    public void aRegisteredCodeGivesItsGiftAndAnUnknownOneNothing() {
        GameActivity activity = startGame();
        // The gift is registered under its code, with a reward name, an amount and a toast text.
        ASCPlatform.getInstance().registerGift("GIFT-1", "gold", 3, "3 gold for you");

        JProxy.redeemCode("UNKNOWN");
        JProxy.redeemCode("GIFT-1");
        idle();
        frame(activity);

        // Exactly one message with code 7000 reaches the engine, so the unknown code produced
        // none.
        assertEquals(1, ShadowGameCoreLib.received.stream().filter(c -> c.contains(" 7000 ")).count());
        // The registered gift arrives as message 7000, with its reward name and amount as two
        // strings.
        assertTrue(ShadowGameCoreLib.received.contains("onMessage2 7000 gold 3"));
        assertEquals("3 gold for you", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnpaidBuyFailsAndAPaidOneIsDelivered() {
        GameActivity activity = startGame();
        List<String> delivered = ASCPlatform.getInstance().getDeliveredOrders();
        int deliveredBefore = delivered.size();

        // Without setNextPayPaid, the payment ends unpaid.
        JProxy.startPurchaseItem("item1", "Item", "An item", "12");
        idle();
        frame(activity);
        // The unpaid buy sends message 6000 with 11 and the item, shows the failure toast and
        // delivers no order.
        assertTrue(ShadowGameCoreLib.received.contains("onMessage2 6000 11 item1"));
        assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
        assertEquals(deliveredBefore, delivered.size());

        // Marks only the next payment as paid.
        ASCPlatform.getInstance().setNextPayPaid();
        JProxy.startPurchaseItem("item2", "Item", "An item", "12");
        idle();
        frame(activity);
        // The paid buy sends 10 instead of 11, shows the success toast and adds exactly one order
        // to the same delivered list.
        assertTrue(ShadowGameCoreLib.received.contains("onMessage2 6000 10 item2"));
        assertEquals("购买成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(deliveredBefore + 1, delivered.size());
    }

    @Test
    public void aWatchedVideoIsReportedOnlyWhenTheFlagIsOn() {
        GameActivity activity = startGame();

        // With the video flag off, showing ads produces no 8000 message.
        ASCAdPlatform.getInstance().setVideoFlag(false);
        JProxy.showVideoAds();
        idle();
        frame(activity);
        assertFalse(ShadowGameCoreLib.received.contains("onMessage 8000"));

        ASCAdPlatform.getInstance().setVideoFlag(true);
        JProxy.showVideoAds();
        idle();
        frame(activity);
        assertTrue(ShadowGameCoreLib.received.contains("onMessage 8000"));
    }

    @Test
    public void bothEventFormsReachAnalytics() {
        launch();

        // The one-argument form uses the event name as both item id and item name; the
        // three-argument form takes the id and the name from its second and third arguments.
        // get(0) and get(1) rely on the events being logged in call order.
        JProxy.sendFlurry("level_up");
        JProxy.sendFlurry("buy", "sku", "gold");

        List<String> events = logs("AnalyticsWrapper").stream().filter(m -> m.startsWith("sendEvent select_content"))
                .collect(Collectors.toList());
        assertTrue(events.get(0).contains("item_id=level_up") && events.get(0).contains("item_name=level_up"));
        assertTrue(events.get(1).contains("item_id=sku") && events.get(1).contains("item_name=gold"));
    }

    @Test
    public void accountEventsLogInAgainOrToast() {
        launch();
        long loginsBefore = logins();

        // A logout and a switch to a valid token each start a new login, which gives two more
        // logins.
        ASCPlatform.getInstance().getInitListener().onLogout();
        ASCPlatform.getInstance().getInitListener().onSwitchAccount(new UToken("other"));
        assertEquals(loginsBefore + 2, logins());

        // A login result with code 5 and no token shows the login-failure toast once the main
        // looper runs.
        ASCPlatform.getInstance().getInitListener().onLoginResult(5, null);
        idle();
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        // A switch to a null token does not log in; it shows a retry toast instead.
        ASCPlatform.getInstance().getInitListener().onSwitchAccount(null);
        idle();
        assertEquals("Failed to switch accounts, please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void extraDataIsParsedAndSubmitted() throws Exception {
        GameActivity activity = launch().get();
        ASCPlatformIntegration integration = (ASCPlatformIntegration) activity.getBillingService();

        // The JSON uses unquoted keys and single quotes, which org.json accepts. roleCreateTime "
        // 42 " is trimmed to 42, and the blank roleLevelUpTime becomes 0.
        integration.submitExtraData(new JSONObject("{dataType:4, roleID:'r1', roleName:'hero', roleLevel:'7',"
                + " serverID:2, serverName:'s2', moneyNum:90, roleCreateTime:' 42 ', roleLevelUpTime:' '}"));
        UserExtraData data = ASCPlatform.getInstance().getLastExtraData();
        assertEquals(4, data.getDataType());
        assertEquals(90, data.getMoneyNum());
        assertEquals(42, data.getRoleCreateTime());
        assertEquals(0, data.getRoleLevelUpTime());

        // A missing key keeps the fields before it; the data is still submitted.
        integration.submitExtraData(new JSONObject("{dataType:4, roleID:'r2', serverID:3}"));
        data = ASCPlatform.getInstance().getLastExtraData();
        assertEquals("r2", data.getRoleID());
        assertNull(data.getRoleName());
        // serverID is present but is read after the missing roleName, so it stays 0, because
        // reading stops at the first missing key.
        assertEquals(0, data.getServerID());
    }
}
