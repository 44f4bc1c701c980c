// Stand-in for the Google Mobile Ads SDK (not served here); no ad service is reached and no ad is shown.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
