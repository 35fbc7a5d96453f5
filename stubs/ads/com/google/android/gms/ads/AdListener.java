/*
 * Stand-in for the ads SDK's AdListener (com.google.android.gms.ads), not the real SDK.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
