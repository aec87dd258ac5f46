package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's listener (no ad service here): a() = loaded, b() = closed.
 */
public class AdListener {
    public void a() {
    }

    public void b() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
