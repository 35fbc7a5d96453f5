/*
 * Stand-in for the ads SDK's banner AdView (com.google.android.gms.ads), not the real SDK: an
 * empty view that serves no ad, so every load ends in onAdFailedToLoad and the ad bar stays hidden.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        // No ad is served; a listener set later hears nothing, as with a real failed load.
        if (adListener != null) {
            adListener.onAdFailedToLoad(new LoadAdError());
        }
    }
}
