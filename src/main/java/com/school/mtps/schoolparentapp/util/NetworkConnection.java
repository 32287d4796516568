/*
 * Checks for a connected network before a request. When one is connected, it runs the registered
 * OnConnectedListener at once and returns true. Otherwise it shows a title-less dialog with an OK
 * button and returns false without calling the listener.
 */
package com.school.mtps.schoolparentapp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.interpace.OnConnectedListener;

/**
 * Checks the network before a request: runs the listener when online, tells the user otherwise
 */
public class NetworkConnection {

    /**
     * Must be set before isOnline is called, because the connected branch calls it without a null
     * check.
     */
    private OnConnectedListener onConnectedListener;

    public void setOnConnectedListener(OnConnectedListener onConnectedListener) {
        this.onConnectedListener = onConnectedListener;
    }

    public boolean isOnline(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, which leads to the dialog branch.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            // The listener runs synchronously on the caller's thread, before true is returned.
            onConnectedListener.httpConnect();
            return true;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.errorwifidailog);
        Button ok = (Button) dialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK only closes the dialog; the caller must run the check again.
                dialog.dismiss();
            }
        });
        dialog.show();
        // The dialog is shown without blocking, so false returns while it is still open.
        return false;
    }
}
