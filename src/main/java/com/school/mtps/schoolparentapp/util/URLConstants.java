/*
 * Reports whether the device has a connected active network, read through the static context. That
 * context must be set first, or getSystemService is called on null and throws
 * NullPointerException.
 */
package com.school.mtps.schoolparentapp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class URLConstants {

    /* Set by Splasher_Screen before isNetworkAvailable is called */
    public static Context context;

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo gives null, which counts as offline here.
        return info != null && info.isConnected();
    }
}
