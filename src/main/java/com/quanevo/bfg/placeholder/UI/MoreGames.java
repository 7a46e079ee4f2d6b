/*
 * Opens a full-screen WebView on the store's more-games page as soon as the activity is created.
 */
package com.quanevo.bfg.placeholder.UI;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.quanevo.bfg.placeholder.ObbProvider;
import com.quanevo.cc5.R;

/**
 * Shows the more-games page, the same one that GameActivity.showMoreGames(link) opens.
 */
public class MoreGames extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the GOOGLE provider picks the Google page; every other provider type loads the
        // Amazon one.
        boolean bGooglePlay = (ObbProvider.getObbProviderType() == ObbProvider.ObbProviderType.GOOGLE);

        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getString(bGooglePlay ? R.string.more_games_url_google : R.string.more_games_url_amazon));
    }
}
