package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's listener (no ad service here).
 */
public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
