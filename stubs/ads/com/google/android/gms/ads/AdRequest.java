/*
 * Stand-in for the ads SDK's AdRequest (com.google.android.gms.ads), not the real SDK: the ad
 * service is not rebuilt here, so a request only carries nothing and no ad is ever served.
 */
package com.google.android.gms.ads;

public class AdRequest {

    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
