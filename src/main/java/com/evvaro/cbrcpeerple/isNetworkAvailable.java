/*
 * Reports whether the system's active network exists and is connected, using ConnectivityManager.
 */
package com.evvaro.cbrcpeerple;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class isNetworkAvailable {

    Context context;

    public isNetworkAvailable(Context context) {
        this.context = context;
    }

    public Boolean networkStatus() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // When there is no active network, info is null and the result is false rather than an
        // exception.
        return info != null && info.isConnected();
    }
}
