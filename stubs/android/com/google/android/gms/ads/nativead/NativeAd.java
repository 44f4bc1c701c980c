// Stand-in for the Google Mobile Ads SDK (not served here); no ad service is reached and no ad is shown.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract void destroy();
}
