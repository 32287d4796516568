/*
 * Sends each two-argument httpPost through the inherited three-argument overload with false, which
 * the class comment ties to leaving out the progress dialog.
 */
package com.school.mtps.schoolparentapp.util;

import android.app.Activity;

import okhttp3.Request;

/**
 * OkHttpRequest without the progress dialog
 */
public class OkHttpRequestNoPd extends OkHttpRequest {

    @Override
    public synchronized void httpPost(Activity activity, Request request) {
        httpPost(activity, request, false);
    }
}
