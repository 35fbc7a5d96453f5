/*
 * Stand-in for the ads SDK's LoadAdError (com.google.android.gms.ads), not the real SDK: the
 * error every request gets, since the stand-in serves no ad.
 */
package com.google.android.gms.ads;

public class LoadAdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    public int getCode() {
        return ERROR_CODE_NO_FILL;
    }

    public String getMessage() {
        return "No ad to show (ads stand-in).";
    }
}
