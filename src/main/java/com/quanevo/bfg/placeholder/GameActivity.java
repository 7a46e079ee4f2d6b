/*
 * Hosts the game and wires its Android side together. onCreate builds a shared native message
 * queue, a GL view that starts invisible and a root layout, and starts a background advertising-ID
 * lookup. It then calls createMainGame, which checks storage-read permission and, once granted,
 * either starts a Google Play OBB downloader or marks resources ready at once, which makes the
 * view visible. createMainGame also picks a billing service by store platform, registers it with
 * an ActivityObservable that every lifecycle callback here forwards to, and restores a saved
 * unlock counter. Back presses and unlocks reach native code only as queued message IDs.
 */
package com.quanevo.bfg.placeholder;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;

import com.quanevo.analytics.AnalyticsWrapper;
import com.quanevo.bfg.placeholder.UI.MoreGames;
import com.quanevo.bfg.placeholder.UI.RateAppDialog;
import com.quanevo.bfg.placeholder.billing.ASCPlatform.ASCPlatformIntegration;
import com.quanevo.bfg.placeholder.billing.ActivityObservable;
import com.quanevo.bfg.placeholder.billing.Billing;
import com.quanevo.bfg.placeholder.billing.BillingAmazon;
import com.quanevo.bfg.placeholder.billing.BillingGoogle;
import com.quanevo.bfg.placeholder.downloader.GooglePlayObbDownloaderClient;
import com.quanevo.bfg.placeholder.server.RequestToServer;
import com.quanevo.cc5.R;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class GameActivity extends FragmentActivity {

    /**
     * Set in onCreate and returned by getGameActivity, so static code such as GameCoreLib can
     * reach the live activity; it is null until the first onCreate.
     */
    protected static GameActivity gameActivity;
    /**
     * Request code for the runtime permission dialog, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_READ_WRITE = 200;
    /**
     * Request code for returning from the app settings screen, matched in onActivityResult, where
     * permission is checked again.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Key in the "activity_pref" preferences. It reads as true until ExiGame writes false, and
     * requestPermission uses it to decide whether to show the dialog again.
     */
    private static final String m_FirstRunID = "firstrun";

    /**
     * Passed to the view's renderer in onCreate, so the activity and the renderer push to and
     * drain one queue.
     */
    public GameNativeMsgProcessor m_GameNativeMsgProcessor;
    public Bundle m_SaveBundle;
    /**
     * Set true by saveUnlockState, by the first call to UnlockMessage with a non-empty array, or
     * by a positive saved counter in createMainGame.
     */
    public boolean m_bIsUnlocked = false;
    /**
     * Static, and assigned only in createMainGame from getPreferences(MODE_PRIVATE). isAppRated,
     * UnlockMessage and saveUnlockState all read it, so createMainGame must run before any of them
     * is called.
     */
    public static SharedPreferences m_SharedPreferences;

    /**
     * Non-null only once permission is granted and the OBB provider is GOOGLE, so the lifecycle
     * methods check it before forwarding.
     */
    protected GooglePlayObbDownloaderClient mObbDownloader;
    protected ViewGroup mLayout; // Root view to add GL view
    public GameView mView; // Game GL view

    /**
     * Chosen in createMainGame from the store platform. The XIAOMI_MIAPPSTORE branch assigns
     * nothing.
     */
    protected Billing m_BillingService;
    /**
     * Receives each lifecycle callback of this activity. The billing service is added to it as an
     * observer.
     */
    protected ActivityObservable m_Observable;

    /**
     * Its handleMessage is empty. Runnables posted to an instance still run, because Handler
     * dispatch runs a message's callback without calling handleMessage.
     */
    protected static class CommandHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

        }
    }

    /**
     * Opened as "activity_pref". This is a different store from m_SharedPreferences, which is this
     * activity's own getPreferences file.
     */
    protected SharedPreferences prefs = null;

    public final String TAG = getClass().getSimpleName();

    /**
     * Built while the activity is constructed on the main thread, so it is bound to the main
     * looper. GameCoreLib posts text-input tasks to it.
     */
    Handler commandHandler = new CommandHandler();

    /**
     * Below API 23 this returns PERMISSION_GRANTED, so callers treat old devices as already
     * granted.
     */
    private int checkPermission() {
        int val = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the read permission is checked, although requestPermission asks for read and
            // write together.
            val = PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return val;
    }

    public static GameActivity getGameActivity() {
        return gameActivity;
    }

    private void openApplicationSettings() {
        // Opens this app's details page in system settings. When the user returns,
        // onActivityResult receives PERMISSION_REQUEST_CODE and checks the permission again.
        Intent appSettingsIntent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(appSettingsIntent, PERMISSION_REQUEST_CODE);
    }

    private Intent openIntentForUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s", url)));
        // These flags open the target in a new document task each time and keep it out of the back
        // stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        return intent;
    }

    private void openQuitDialog() {
        // The back press is not handled on the Java side. It is queued as EMsgBackPressed, and
        // native code decides what to do with it.
        m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.EMsgBackPressed);
    }

    /**
     * Logs the Base64 SHA digest of each signing certificate of the named package. A failed
     * package lookup or digest creation is only printed.
     */
    private void printKeyHash(){
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.quanevo.mt6", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d(TAG, "KeyHash: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    private void requestPermission(boolean _isOpenSettings) {
        // The firstrun flag counts only when _isOpenSettings is true. For example, on a first run
        // createMainGame passes true and the flag reads true, so the dialog is shown. After a
        // denial, onRequestPermissionsResult passes false, so the dialog is shown again only if
        // the system wants a rationale shown; otherwise the settings page opens.
        boolean _isRequested = prefs.getBoolean(m_FirstRunID, true);

        if (!_isOpenSettings) {
            _isRequested = false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) || _isRequested) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_READ_WRITE);
            } else {
                openApplicationSettings();
            }

            // The toast is skipped on API 25 (N_MR1) only.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
                Toast.makeText(getApplicationContext(), "You must enable this permission to play the game.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Clears the firstrun flag and then ends the process outright. killProcess does not run
     * onPause, onStop or onDestroy, so no observer sees them.
     */
    public void ExiGame() {

        if (prefs.getBoolean(m_FirstRunID, true)) {
            // commit writes synchronously, so the flag is stored before the process is killed on
            // the next line. The asynchronous apply() could lose the write.
            prefs.edit().putBoolean(m_FirstRunID, false).commit();
        }
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null array returns without touching the counter. The product strings are not read: only
     * the first iteration can unlock, and only when m_bIsUnlocked is false. For example, with the
     * counter at 0 and two products, one EMsgGameUnlocked is pushed and the counter becomes 1. An
     * empty array, or an already unlocked game, rewrites the count unchanged.
     */
    public void UnlockMessage(String[] _vProducts)
    {
        if(_vProducts == null)
            return;

        // The same package-name-plus-".unlock" key is used by createMainGame, saveUnlockState, and
        // unlockGame, which uses it as the product ID.
        String szId = this.getPackageName() + ".unlock";
        int nCounter = m_SharedPreferences.getInt(szId, 0);
        for(int i = 0; i < _vProducts.length; ++i)
        {
            String szProductId = _vProducts[i];

            if(!m_bIsUnlocked)
            {
                m_bIsUnlocked = true;
                m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.EMsgGameUnlocked);
                nCounter += 1;
            }
        }

        SharedPreferences.Editor szPref = m_SharedPreferences.edit();
        szPref.putInt(szId, nCounter);
        szPref.commit();
    }

    void createMainGame() {
        boolean isGranted = false;
        // Below API 23 permissions are granted at install time, so the view is told straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission() != PackageManager.PERMISSION_GRANTED) {

                // Setting up the OBB is deferred. permissionIsGranted does it later, when it is
                // reached from onRequestPermissionsResult or onActivityResult.
                requestPermission(true);
            } else {
                Log.v("TEST_LOG", "READ_EXTERNAL_STORAGE Permission is granted");
                mView.onViewPermissionReady();
                isGranted = true;
            }
        } else {
            mView.onViewPermissionReady();
            isGranted = true;
        }

        // Same OBB choice as permissionIsGranted, which covers the case where permission is
        // granted later.
        if (isGranted){
            Log.v("GameActivity", "ObbProvider type: " + ObbProvider.getObbProviderTypeString());

            if (ObbProvider.getObbProviderType() == ObbProvider.ObbProviderType.GOOGLE) {
                mObbDownloader = new GooglePlayObbDownloaderClient();
                mObbDownloader.onCreate();
            } else {
                onObbResourceReady();
            }
        }

        // Billing is set up whether or not permission was granted. An unknown platform throws,
        // which aborts onCreate.
        StorePlatform.StorePlatformType platformType = StorePlatform.getStorePlatformType();
        switch (platformType) {
            case GOOGLE_PLAY:
                m_BillingService = new BillingGoogle();
                m_Observable.addObserver(m_BillingService);
                break;
            case AMAZON_APPSTORE:
                m_BillingService = new BillingAmazon();
                m_Observable.addObserver(m_BillingService);
                break;
            case XIAOMI_MIAPPSTORE:
                break;
            case ASCPlatform:
                m_BillingService = new ASCPlatformIntegration();
                m_Observable.addObserver(m_BillingService);
                break;
            default:
                throw new RuntimeException("STORE_PLATFORM key is not defined");
        }

        // Runs after any billing service has been added as an observer.
        m_Observable.onCreate();

        // Must come before the counter read below. It is also the only assignment that makes the
        // static field usable by the other preference methods.
        m_SharedPreferences = this.getPreferences(MODE_PRIVATE);

        String szId = this.getPackageName() + ".unlock";
        int nCounter = m_SharedPreferences.getInt(szId, 0);
        // Any positive count restores the unlocked state for this run and re-sends
        // EMsgGameUnlocked to native code.
        if(nCounter > 0)
        {
            m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.EMsgGameUnlocked);
            m_bIsUnlocked = true;
        }

        // The layout is attached last. mView remains invisible until onObbResourceReady.
        setContentView(mLayout);
    }

    public Billing getBillingService() {
        return m_BillingService;
    }

    public ViewGroup getLayout() {
        return mLayout;
    }

    /**
     * True when the int under "never_rate_dialog" is above zero. A missing key reads as 0, so it
     * returns false.
     */
    public boolean isAppRated() {
        return (m_SharedPreferences.getInt("never_rate_dialog", 0) > 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This is the return from the settings page opened by openApplicationSettings.
            if (requestCode == PERMISSION_REQUEST_CODE) {
                if (checkPermission() != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(false);
                } else {
                    permissionIsGranted();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super, so observers such as the billing service see every activity
        // result.
        m_Observable.onActivityResult(requestCode, resultCode, data);

        HashMap<String, String> params = new HashMap<>();

        // A NullPointerException from payment logging is caught and printed, so the rest of the
        // callback still completes.
        try {
            FlurryAgent.logPayment(resultCode, data, params);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the activity is not finished by default.
        openQuitDialog();
        m_Observable.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        m_SaveBundle = savedInstanceState; // keep this for later

        // Opened before super.onCreate so the preferences can be read early.
        prefs = getSharedPreferences(
                "activity_pref", MODE_PRIVATE);

        super.onCreate(savedInstanceState);

        // Set before createMainGame or any native callback can need getGameActivity.
        gameActivity = this;

        m_Observable = new ActivityObservable(this);

        m_GameNativeMsgProcessor = new GameNativeMsgProcessor();

        // Built with the application context and kept invisible until onObbResourceReady makes it
        // visible.
        mView = new GameView(getApplication());
        mView.setVisibility(GLSurfaceView.INVISIBLE);
        // Set before the layout is attached in createMainGame, so the renderer already has the
        // queue when its surface is created.
        mView.SetGameNativeMsgProcessor(m_GameNativeMsgProcessor);

        mLayout = new RelativeLayout(this);
        mLayout.addView(mView);

        GetGAIDTask task = new GetGAIDTask();
        // Looks up the advertising ID off the main thread. The result is handled in onPostExecute
        // on the main thread.
        task.execute();

        createMainGame();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        m_Observable.onDestroy();
        AnalyticsWrapper.shutdown(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The menu key is consumed and does nothing. Other keys get the default handling.
            case KeyEvent.KEYCODE_MENU:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        m_Observable.onNewIntent(intent);
    }

    public void onObbResourceReady() {
        // Made visible before the renderer is told, so the first frames with resources loaded are
        // on screen.
        mView.setVisibility(GLSurfaceView.VISIBLE);
        mView.onObbResourceReady();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // GameView.onPause only signals loss of focus, so this does not pause the GL render
        // thread.
        mView.onPause();

        m_Observable.onPause();

        AnalyticsWrapper.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (requestCode) {
                case REQUEST_READ_WRITE:
                    // An empty result, as on a cancelled request, counts as a denial. Only the
                    // first entry, the read permission, is checked.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        permissionIsGranted();
                    } else {
                        requestPermission(false);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        m_Observable.onRestart();
    }

    @Override
    protected void onResume() {

        // The downloader is resumed before super. It is null unless the Google OBB path ran.
        if (null != mObbDownloader) {
            mObbDownloader.onResume();
        }
        super.onResume();
        mView.onResume();
        m_Observable.onResume();

        AnalyticsWrapper.onResume(this);
    }

    @Override
    protected void onStart() {
        if (null != mObbDownloader) {
            mObbDownloader.onStart();
        }
        super.onStart();
        m_Observable.onStart();
    }

    @Override
    protected void onStop() {
        if (null != mObbDownloader) {
            mObbDownloader.onStop();
        }
        super.onStop();

        m_Observable.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mView.onFocusChanged(hasFocus);
    }

    public void permissionIsGranted() {
        // Repeats the granted branch of createMainGame for a permission granted after start-up.
        mView.onViewPermissionReady();
        Log.v("GameActivity", "ObbProvider type: " + ObbProvider.getObbProviderTypeString());

        if (ObbProvider.getObbProviderType() == ObbProvider.ObbProviderType.GOOGLE) {
            mObbDownloader = new GooglePlayObbDownloaderClient();
            mObbDownloader.onCreate();
        } else {
            onObbResourceReady();
        }
    }

    public void rateApp() {
        try {
            // Tries the in-app store URL first. If no activity can handle it, the web URL is used
            // instead; that second launch is not guarded.
            Intent inAppIntent = openIntentForUrl(getResources().getString(R.string.rate_game_inapp_url));
            startActivity(inAppIntent);
        } catch (ActivityNotFoundException ex) {
            Intent marketIntent = openIntentForUrl(getResources().getString(R.string.rate_game_url));
            startActivity(marketIntent);
        }
    }

    public void rateDialog() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread, because fragment transactions must happen there. The tag
                // names the fragment in the manager.
                RateAppDialog newFragment = new RateAppDialog();
                newFragment.show(getSupportFragmentManager(), "missiles");
            }
        });
    }

    public void saveUnlockState() {
        String szId = this.getPackageName() + ".unlock";
        int nCounter = m_SharedPreferences.getInt(szId, 0) + 1;
        SharedPreferences.Editor szPref = m_SharedPreferences.edit();
        szPref.putInt(szId, nCounter);
        szPref.commit();
        m_bIsUnlocked = true;
    }

    public void sendMail(String email) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    public void showDominiAppPage(String link) {
        // The store URL follows the OBB provider type, not StorePlatform: GOOGLE selects the
        // Google URL, and any other type selects the Amazon URL. The link argument is not read.
        boolean bGooglePlay = (ObbProvider.getObbProviderType() == ObbProvider.ObbProviderType.GOOGLE);

        Resources res = getResources();

        int uriID;
        if (bGooglePlay)
            uriID = R.string.more_games_app_url_google;
        else
            uriID = R.string.more_games_app_url_amazon;

        String uri = res.getString(uriID);

        try {
            Intent inAppIntent = openIntentForUrl(uri);
            startActivity(inAppIntent);
        } catch (ActivityNotFoundException ex) {

        }
    }

    void showMoreGames() {
        // Opens the MoreGames activity, posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(GameActivity.this, MoreGames.class);
                GameActivity.this.startActivity(i);
            }
        });
    }

    public void showMoreGames(String link) {
        // Chooses the URL the same way as showDominiAppPage, using the more_games_url strings. The
        // link argument is not read.
        boolean bGooglePlay = (ObbProvider.getObbProviderType() == ObbProvider.ObbProviderType.GOOGLE);

        Resources res = getResources();

        int uriID;
        if (bGooglePlay)
            uriID = R.string.more_games_url_google;
        else
            uriID = R.string.more_games_url_amazon;

        String uri = res.getString(uriID);

        try {
            Intent inAppIntent = openIntentForUrl(uri);
            startActivity(inAppIntent);
        } catch (ActivityNotFoundException ex) {
        }
    }
    
    public void showPage(String link) {
        // Unlike the store helpers, this lets an ActivityNotFoundException propagate to the
        // caller.
        startActivity(openIntentForUrl(link));
    }
    
    public void unlockGame() {
        String szId = this.getPackageName() + ".unlock";
        // Buys the same package-name-plus-".unlock" product that createMainGame and
        // saveUnlockState count. It needs m_BillingService to have been set.
        m_BillingService.purchase(szId, "");
    }

    /**
     * Background lookup of the advertising ID. doInBackground calls only getForAmazon.
     */
    public class GetGAIDTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            return getForAmazon();
        }

        protected String getForAmazon() {
            ContentResolver cr = getContentResolver();
            // A missing setting reads as 2, so only an explicit 0 yields an ID. A value of 1 or a
            // missing setting returns null.
            int isLimited = Settings.Secure.getInt(cr, "limit_ad_tracking", 2);
            String advId = null;
            if (isLimited == 0) {
                advId = Settings.Secure.getString(cr, "advertising_id");
            }

            return advId;
        }

        /**
         * Returns "ERROR" when ad tracking is limited, and the ID when one is available. It
         * returns "false" when the lookup threw or gave no info. It has to run off the main
         * thread.
         */
        protected String getForGoogle() {
            AdvertisingIdClient.Info adInfo = null;

            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getBaseContext());

                if (adInfo != null) {
                    if (adInfo.isLimitAdTrackingEnabled()) {
                        return "ERROR";
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }

            return adInfo != null ? adInfo.getId() : "false";
        }


        @Override
        protected void onPostExecute(String s) {
            // No report is sent when no ID was obtained.
            if (s == null) {
                return;
            }
            else if (s == "ERROR") {
                return;
            }

            // The ID is sent as a query parameter, tagged with the amazon platform. The request
            // runs through RequestToServer.
            String url = "http://analytics.example/dev/index.php?idfa_counter=" + s + "&idfa_platform=amazon";
            RequestToServer requestToServer = new RequestToServer();
            requestToServer.execute(url);
        }
    }



}
