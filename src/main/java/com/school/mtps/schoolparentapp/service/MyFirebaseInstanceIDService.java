package com.school.mtps.schoolparentapp.service;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Keeps the latest registration token in the private "schooltoken_pref" file under "regId",
 * overwriting any earlier one.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    //This overrided method will be called
    // whenever a new token on a new device is generated
    public void onTokenRefresh() {
        super.onTokenRefresh();

        //Getting the new generated Registration ID
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.e("TOKEN====>","Refreshed token received");

        //Using Shared Preferences to reference the file “schooltoken_pref”
        // through “pref” object and saving the new token’s value
        SharedPreferences pref = getApplicationContext().getSharedPreferences
                ("schooltoken_pref", MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        // Storing the token under the "regId" key
        editor.putString("regId", refreshedToken);

        // Write the changes to storage
        editor.commit();

        // commit() above writes synchronously, so the token is saved before this call.
        sendTokenToServer(refreshedToken);
    }

    // Currently only logs that a token is available
    public void sendTokenToServer(String token) {
        // Only availability is logged; the token value itself never reaches the log.
        Log.e("SERVER TOKEN===>","Token available");
    }

}
