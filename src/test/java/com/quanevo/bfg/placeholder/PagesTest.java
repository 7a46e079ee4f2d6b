/*
 * Robolectric tests of GameActivity's outward calls. They cover reading the advertising id from
 * secure settings, RequestToServer against a local HTTP server, the intents started by JProxy's
 * page, mail and more-games calls, the MoreGames screen, and the rate dialog with its web
 * fallback. Each test launches its own activity and takes started intents off the activity's
 * shadow with nextStarted, each check reading the intent of the call just made. Dialog steps are
 * followed by idle() so posted main-looper work has run before results are read.
 */
package com.quanevo.bfg.placeholder;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.quanevo.bfg.placeholder.UI.MoreGames;
import com.quanevo.bfg.placeholder.server.RequestToServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.quanevo.bfg.placeholder.StartGame.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The advertising id and its server request, the pages the game opens, and the rate dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /**
     * Takes a started intent off the activity's shadow, so it is not returned again; null when
     * none is left.
     */
    private static Intent nextStarted(GameActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void advertisingIdIsReadOnlyWhenTrackingIsNotLimited() {
        GameActivity activity = launch().get();
        ContentResolver resolver = activity.getContentResolver();
        // Values put into Settings.Secure through the activity's resolver are what the task is
        // expected to read.
        Settings.Secure.putString(resolver, "advertising_id", "ad-1");
        // GetGAIDTask is an inner class, so it is built on the activity instance.
        GameActivity.GetGAIDTask task = activity.new GetGAIDTask();

        // With limit_ad_tracking not set, no id comes back even though advertising_id is present;
        // set to 1 it stays null; only 0 gives ad-1.
        assertNull(task.getForAmazon());
        Settings.Secure.putInt(resolver, "limit_ad_tracking", 1);
        assertNull(task.getForAmazon());
        Settings.Secure.putInt(resolver, "limit_ad_tracking", 0);
        assertEquals("ad-1", task.getForAmazon());
    }

    @Test
    public void requestToServerSendsAGetOffTheMainThreadAndSurvivesAFailure() throws Exception {
        launch();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final String[] request = new String[2];
        final CountDownLatch received = new CountDownLatch(1);
        // Runs on the server's thread: it records the method and the path with query, answers 204
        // with no body (length -1), and counts the latch down last so the record is in place
        // first.
        server.createContext("/", exchange -> {
            request[0] = exchange.getRequestMethod() + " " + exchange.getRequestURI();
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            received.countDown();
        });
        server.start();
        String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        try {
            // get waits up to 10 s for the status code the request produced.
            assertEquals(Integer.valueOf(204), new RequestToServer().execute(url + "/dev/index.php?idfa_counter=ad-1").get(10, TimeUnit.SECONDS));
            // The latch ensures the handler has finished and its write to request[0] is visible
            // before it is read.
            assertTrue(received.await(10, TimeUnit.SECONDS));
            assertEquals("GET /dev/index.php?idfa_counter=ad-1", request[0]);
        } finally {
            // stop(0) closes at once, and it runs even when an assertion fails, so the port is
            // released.
            server.stop(0);
        }

        // With the server stopped, a request to the same address fails, and the result is expected
        // as -1 rather than an exception.
        assertEquals(Integer.valueOf(-1), new RequestToServer().execute(url + "/gone").get(10, TimeUnit.SECONDS));
    }

    @Test
    public void pagesOpenTheRightIntents() {
        GameActivity activity = launch().get();

        // ShowMoreGames, with a capital S, opens a fixed address. showMoreGames, with any
        // argument, opens the address in string resources.
        JProxy.ShowMoreGames();
        assertEquals("http://games.example/category/games/", nextStarted(activity).getDataString());
        JProxy.showMoreGames("any");
        assertEquals(activity.getString(com.quanevo.cc5.R.string.more_games_url_amazon), nextStarted(activity).getDataString());
        // showDominiAppPage likewise opens an address from string resources, whatever the
        // argument.
        JProxy.showDominiAppPage("any");
        assertEquals(activity.getString(com.quanevo.cc5.R.string.more_games_app_url_amazon), nextStarted(activity).getDataString());
        JProxy.showPage("https://page.example/news");
        Intent page = nextStarted(activity);
        assertEquals("https://page.example/news", page.getDataString());
        // showPage sets FLAG_ACTIVITY_NO_HISTORY, so the opened page is not kept in the back
        // stack.
        assertNotEquals(0, page.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);

        JProxy.sendMail("support@mail.example");
        // The started intent is a wrapper: the mail intent, with ACTION_SEND and the address as a
        // one-element EXTRA_EMAIL array, sits in its EXTRA_INTENT.
        Intent mail = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void moreGamesScreenShowsTheMoreGamesPage() {
        GameActivity activity = launch().get();

        // The activity's own showMoreGames starts the MoreGames screen, which is then expected to
        // load the more-games address in a WebView.
        activity.showMoreGames();
        Intent intent = nextStarted(activity);
        assertEquals(MoreGames.class.getName(), intent.getComponent().getClassName());

        // The screen is built from the started intent and taken through setup; its WebView is
        // expected as the first child of the content view.
        MoreGames screen = Robolectric.buildActivity(MoreGames.class, intent).setup().get();
        WebView page = (WebView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(com.quanevo.cc5.R.string.more_games_url_amazon), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void rateDialogRatesOrNeverAsksAgain() {
        GameActivity activity = launch().get();
        // A fresh launch starts unrated.
        assertFalse(activity.isAppRated());

        JProxy.rateDialog();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing the negative button records the app as rated.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isAppRated());

        // rateDialog still shows a dialog afterwards; its positive button opens the in-app rating
        // address.
        JProxy.rateDialog();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(activity.getString(com.quanevo.cc5.R.string.rate_game_inapp_url), nextStarted(activity).getDataString());

        JProxy.rateDialog();
        idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button closes the dialog.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateFallsBackToTheWebPageWhenNoAppTakesTheStoreLink() {
        GameActivity activity = launch().get();
        String webUrl = activity.getString(com.quanevo.cc5.R.string.rate_game_url);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "Browser";
        // The browser is registered only for the ACTION_VIEW intent of the web rating address.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)), browser);
        // With checkActivities on, Robolectric throws when an intent that nothing resolves is
        // started. Any other intent rateApp tries fails that way, and it is expected to end by
        // opening the web address.
        shadowOf(activity.getApplication()).checkActivities(true);

        activity.rateApp();

        assertEquals(webUrl, nextStarted(activity).getDataString());
    }
}
