/*
 * Only the name differs from Billing; every purchase and lifecycle call falls through to the base
 * no-ops.
 */
package com.quanevo.bfg.placeholder.billing;

/**
 * Amazon Appstore's billing, for builds whose StorePlatform is AMAZON_APPSTORE. No store SDK is
 * linked in this build, so it keeps Billing's defaults.
 */
public class BillingAmazon extends Billing {

    @Override
    public String getName() {
        return "BillingAmazon";
    }
}
