/*
 * Saves and reads a single string, the screen name from push data, under one key in a private
 * SharedPreferences file. This lets the value written by setFCMData be read later through
 * getFCMData.
 */
package com.school.mtps.schoolparentapp.util;

import android.content.Context;
import android.content.SharedPreferences;

public class FCMDataHandler {
    // Shared Preferences
    private static final String MY_PREFS_NAME = "com.school.mtps.schoolparentapp.util.fcmdata";
    // DATA Key
    private static final String MY_PREF_KEY = "ACTIVITY_NAME";
    Context context;
    public FCMDataHandler(Context context){
        this.context = context;
    }
    public void setFCMData(String ACTIVITY_NAME) {
        SharedPreferences.Editor editor = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(MY_PREF_KEY, ACTIVITY_NAME);
        // apply writes to disk in the background, but later reads in the same process see the new
        // value at once.
        editor.apply();
    }
    public String getFCMData(){
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        // Returns an empty string when nothing has been saved yet.
        return prefs.getString(MY_PREF_KEY, "");
    }
}
