/*
 * Reports its fixed name and inherits every other call from Billing as a no-op.
 */
package com.quanevo.bfg.placeholder.billing;

/**
 * Google Play's billing, for builds whose StorePlatform is GOOGLE_PLAY. No store SDK is linked in
 * this build, so it keeps Billing's defaults.
 */
public class BillingGoogle extends Billing {

    @Override
    public String getName() {
        return "BillingGoogle";
    }
}
