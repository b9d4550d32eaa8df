/* Stand-in for Google's Play Billing library (see BillingClient): the result of a call. */
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * This stub derives the message from the code, whereas the real library passes on the message
     * that the billing service sends.
     */
    public String getDebugMessage() {
        return "response code " + responseCode;
    }
}
