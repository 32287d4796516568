package com.mukesh.tinydb;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

// Stand-in for TinyDB: string lists in the default shared preferences, joined with "‚‗‚".
public class TinyDB {
    private final SharedPreferences preferences;

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * No null-key check here; the library's put methods throw NullPointerException on a null key.
     */
    public void putListString(String key, ArrayList<String> stringList) {
        preferences.edit().putString(key, TextUtils.join("‚‗‚", stringList)).apply();
    }

    public ArrayList<String> getListString(String key) {
        return new ArrayList<>(Arrays.asList(TextUtils.split(preferences.getString(key, ""), "‚‗‚")));
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
