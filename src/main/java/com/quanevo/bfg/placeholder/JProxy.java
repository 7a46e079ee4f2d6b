/*
 * Provides static entry points that reach Android services through the single GameActivity
 * instance. Calls that touch views or billing are posted with runOnUiThread, so they can be made
 * from other threads such as the GL thread; the rest run on the caller's thread. Two paths are
 * cached in static fields after the first non-empty lookup. The OBB helpers build file names from
 * the provider type that ObbProvider reports.
 */
package com.quanevo.bfg.placeholder;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.inputmethod.InputMethodManager;

import com.quanevo.analytics.AnalyticsWrapper;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class JProxy {

    /**
     * An empty string means the path has not been found yet, so the lookup runs again on the next
     * call. Once a path is stored it is returned as is.
     */
    public static String m_srDocumentsPath = "";
    public static String m_srExternalResourcesPath = "";

    /**
     * Keep-screen-on is a View property, so it is changed on the UI thread.
     */
    public static void DisableSleepTimer() {
        GameActivity.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameActivity.getGameActivity().mView.setKeepScreenOn(true);
            }
        });
    }

    public static void EnableSleepTimer() {
        GameActivity.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameActivity.getGameActivity().mView.setKeepScreenOn(false);
            }
        });
    }

    public static void ExitGame()
    {
        GameActivity.getGameActivity().ExiGame();
    }

    public static void ShowMoreGames() {
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://games.example/category/games/"));
            // NEW_TASK is required because the intent is started from the application context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            GameActivity.getGameActivity().getApplicationContext().startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static boolean checkIfFileExist(String srFilename)
    {
        File f = new File(srFilename);
        // Returns false for a directory, so only an existing non-directory path counts.
        return f.exists() && !f.isDirectory();
    }

    public static boolean doExternalExitChannel()
    {
        return GameActivity.getGameActivity().getBillingService().doExternalExitChannel();
    }

    public static AssetManager getAssetManager()
    {
        return GameActivity.getGameActivity().getAssets();
    }

    public static String getDocumentsPath()
    {
        if(!m_srDocumentsPath.isEmpty()) {
            return m_srDocumentsPath;
        }

        // The internal files directory is resolved once and then reused from the cache.
        m_srDocumentsPath = GameActivity.getGameActivity().getApplicationContext().getFilesDir().getAbsolutePath();

        return m_srDocumentsPath;
    }

    public static String getExternalImagesPath()
    {
        // Creates Pictures and then a game subfolder under the external storage root, parent
        // first, because mkdir creates only one level. The returned path always ends with a slash.
        String root = Environment.getExternalStorageDirectory().toString();

        File dir = new File(root + "/Pictures");
        if(!dir.exists())
        {
            dir.mkdir();
        }

        File dirInter = new File(root + "/Pictures/Hidden - Mystery Tales: The Other Side Collector's Edition");
        if(!dirInter.exists())
        {
            dirInter.mkdir();
        }
        root = root + "/Pictures/Hidden - Mystery Tales: The Other Side Collector's Edition";

        return root + "/";
    }

    public static String getExternalResourcesPath()
    {
        if(!m_srExternalResourcesPath.isEmpty()) {
            return m_srExternalResourcesPath;
        }

        String srPackageName = GameActivity.getGameActivity().getApplicationContext().getPackageName();

        List<StorageUtils.StorageInfo> list = StorageUtils.getStorageList();

        // Scans storage volumes in list order and keeps the first one whose obb folder for this
        // package holds 1024.pak. If none does, the result is empty and the next call scans again.
        for(int i = 0; i < list.size(); ++i)
        {
            String srPath = list.get(i).path;
            srPath = srPath + "/android/obb/" + srPackageName;
            boolean bExist = checkIfFileExist(srPath + "/1024.pak");

            if(bExist)
            {
                m_srExternalResourcesPath = srPath;
                break;
            }
        }

        return m_srExternalResourcesPath;
    }

    /**
     * With INTERNAL_APK this returns just the file name. EXTERNAL and GOOGLE put the external obb
     * folder for the package in front of it, and UNKNOWN gives an empty string.
     */
    public static String getExternalResourcesPathMainObb()
    {
        String srObbPath = "";

        ObbProvider.ObbProviderType obbProviderType = ObbProvider.getObbProviderType();

        if(obbProviderType == ObbProvider.ObbProviderType.INTERNAL_APK)
        {
            srObbPath = getMainObbFileName();
        }
        else if(obbProviderType == ObbProvider.ObbProviderType.EXTERNAL || obbProviderType == ObbProvider.ObbProviderType.GOOGLE)
        {
            String srObbName = getMainObbFileName();

            srObbPath = Environment.getExternalStorageDirectory().toString() + "/android/obb/" + GameActivity.getGameActivity().getApplicationContext().getPackageName() + "/" + srObbName;
        }

        return srObbPath;
    }

    /**
     * Builds "main.1.<package>" with a fixed version "1". For INTERNAL_APK with package "a.b",
     * "main.1.a.b" becomes "main_1_a_b" and then "main_1_a_b.jet". Other types give
     * "main.1.a.b.obb". If the package lookup throws, the method returns the empty string.
     */
    public static String getMainObbFileName()
    {
        String srObbName = "";

        try {
            PackageManager pkgMan = GameActivity.getGameActivity().getApplicationContext().getPackageManager();

            String srPackageName = GameActivity.getGameActivity().getApplicationContext().getPackageName();
            pkgMan.getPackageInfo(srPackageName, 0);
            String srUsedVersionCode = "1";

            String srSuffix = ".obb";
            ObbProvider.ObbProviderType obbProviderType = ObbProvider.getObbProviderType();
            if(obbProviderType == ObbProvider.ObbProviderType.INTERNAL_APK)
                srSuffix = ".jet";

            srObbName = "main." + srUsedVersionCode + "." + srPackageName;

            if(obbProviderType == ObbProvider.ObbProviderType.INTERNAL_APK)
            {
                // Dots are replaced before the suffix is appended, so the suffix keeps its own
                // dot.
                srObbName = srObbName.replace('.', '_');
            }

            srObbName += srSuffix;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return srObbName;
    }

    public static String getSystemInfo()
    {
        // Builds a multi-line report, one "label: value" per line after the header, from JVM
        // system properties and Build fields.
        String srSystemInfo = "System info:";

        srSystemInfo += "\nOS vendor: " + System.getProperty("java.vendor");
        srSystemInfo += "\nOS vendor url: " + System.getProperty("java.vendor.url");
        srSystemInfo += "\nOS name: " + System.getProperty("os.name");
        srSystemInfo += "\nOS architecture: " + System.getProperty("os.arch");
        srSystemInfo += "\nOS kernel version: " + System.getProperty("os.version") + " (" + Build.VERSION.INCREMENTAL + ")";
        srSystemInfo += "\nOS codename : " + Build.VERSION.CODENAME + " " + Build.VERSION.RELEASE;
        srSystemInfo += "\nOS API Level: " + Build.VERSION.SDK_INT;
        srSystemInfo += "\nManufacturer: " + Build.MANUFACTURER;

        // Model and name
        srSystemInfo += "\nDevice: " + Build.DEVICE;
        srSystemInfo += "\nModel (Product): " + Build.MODEL + " (" + Build.PRODUCT + ")";

        return srSystemInfo;
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Checks Wi-Fi, then mobile, then the active network. Any connected one returns true, and a
     * null NetworkInfo counts as not connected.
     */
    public static boolean hasConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) GameActivity.getGameActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(wifiNetwork != null && wifiNetwork.isConnected()) {
            return true;
        }

        NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if(mobileNetwork != null && mobileNetwork.isConnected()) {
            return true;
        }

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if(activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }

        return false;
    }

    public static boolean isUnlocked()
    {
        return GameActivity.getGameActivity().m_bIsUnlocked;
    }

    public static void rateDialog()
    {
        GameActivity.getGameActivity().rateDialog();
    }

    public static void rateGame()
    {
        GameActivity.getGameActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                GameActivity.getGameActivity().getBillingService().rateGame();
            }
        });
    }

    public static void redeemCode(final String redeemCode)
    {
        GameActivity.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameActivity.getGameActivity().getBillingService().redeemCode(redeemCode);
            }
        });
    }

    public static void saveUnlockState()
    {
        GameActivity.getGameActivity().saveUnlockState();
    }

    public static void sendFlurry(String srEventId)
    {
        // Logs the event to Flurry and mirrors it as a select_content event, with the event id
        // used for both item fields.
        FlurryAgent.logEvent(srEventId);

        HashMap<String, Object> analyticsParams = new HashMap<String, Object>();
        analyticsParams.put("item_id", srEventId);
        analyticsParams.put("item_name", srEventId);
        analyticsParams.put("content_type", "game");
        AnalyticsWrapper.sendEvent(GameActivity.getGameActivity(), "select_content", analyticsParams);
    }

    public static void sendFlurry(String srEventId, String key, String val)
    {
        // Here the key and value go into item_id and item_name instead, so the event id itself
        // reaches only Flurry.
        Map<String, String> pars = new HashMap<String, String>();
        pars.put(key, val);

        FlurryAgent.logEvent(srEventId, pars);

        HashMap<String, Object> analyticsParams = new HashMap<String, Object>();
        analyticsParams.put("item_id", key);
        analyticsParams.put("item_name", val);
        analyticsParams.put("content_type", "game");
        AnalyticsWrapper.sendEvent(GameActivity.getGameActivity(), "select_content", analyticsParams);
    }

    public static void sendMail(String mailto)
    {
        GameActivity.getGameActivity().sendMail(mailto);
    }

    public static void setImageToGallery(String imagePath)
    {
        // Registers an existing file path with the media store as a JPEG taken at the current
        // time. The file itself is not written here.
        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, imagePath);

        GameActivity.getGameActivity().getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static boolean shouldRateGame()
    {
        return GameActivity.getGameActivity().getBillingService().shouldRateGame();
    }

    public static void showDominiAppPage(String srPage)
    {
        GameActivity.getGameActivity().showDominiAppPage(srPage);
    }

    public static void showMoreGames(String srGame)
    {
        GameActivity.getGameActivity().showMoreGames(srGame);
    }

    public static void showPage(final String srURL)
    {
        GameActivity.getGameActivity().showPage(srURL);
    }

    public static void showVideoAds()
    {
        GameActivity.getGameActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                GameActivity.getGameActivity().getBillingService().showVideoAds();
            }
        });
    }

    public static void showVirtualKeyboard(Boolean bShow)
    {
        InputMethodManager inputMethodManager = (InputMethodManager)GameActivity.getGameActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Showing toggles forced soft input. Hiding uses the window token of the currently focused
        // view, so a view must have focus.
        if(bShow)
        {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        else
        {
            inputMethodManager.hideSoftInputFromWindow(GameActivity.getGameActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static void startPurchaseItem(final String sku, final String srProductName, final String srProductDesc, final String srPrice)
    {
        // The parameters are final so the posted Runnable can capture them. The purchase starts
        // later on the UI thread, not before this method returns.
        GameActivity.getGameActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                GameActivity.getGameActivity().getBillingService().startPurchaseItem(sku, srProductName, srProductDesc, srPrice);
            }
        });
    }

    public static void unlockGame()
    {
        GameActivity.getGameActivity().unlockGame();
    }
}
