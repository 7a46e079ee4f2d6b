/*
 * Base class for a store's billing: an abstract name, plus lifecycle hooks and purchase, reward
 * and rating calls that all default to doing nothing. ActivityObservable hands a subclass the
 * activity's events, and the subclass overrides only what its store provides.
 */
package com.quanevo.bfg.placeholder.billing;

import android.content.Intent;

/**
 * A store's billing service, registered with ActivityObservable to follow the activity. Where a
 * store has nothing to do the base does nothing, so each store overrides what it supports.
 */
public abstract class Billing {

    public abstract String getName();

    public void consume(String item) {
    }

    public boolean doExternalExitChannel() {
        // False means this billing ran no exit flow of its own.
        return false;
    }

    public String getCurrency() {
        // A store without a currency reports an empty string, not null.
        return "";
    }

    public void getPurchases() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressed() {
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onPause() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void purchase(String item, String extra) {
    }

    public void rateGame() {
    }

    public void redeemCode(String code) {
    }

    public void requestDetails(String[] items) {
    }

    public boolean shouldRateGame() {
        // No rating is asked for unless a subclass returns true.
        return false;
    }

    public void showVideoAds() {
    }

    public void startPurchaseItem(String item, String productName, String productDesc, String price) {
    }
}
