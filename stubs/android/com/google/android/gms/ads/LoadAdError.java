// Stand-in for the Google Mobile Ads SDK (not served here); no ad service is reached and no ad is shown.
package com.google.android.gms.ads;

public class LoadAdError {

    @Override
    public String toString() {
        return "No ad: no ad service is available.";
    }
}
