/*
 * Keeps the logged-in parent's session in a private SharedPreferences file: createLoginSession
 * writes the login values and a logged-in flag, the getters read them back, and logOut wipes the
 * file. The preferences and editor are static and are set by whichever instance was built last, so
 * storeInSession and getFromSession work only after a SessionManager has been constructed.
 */
package com.school.mtps.schoolparentapp.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

    // Shared Preferences
    static SharedPreferences pref;
    // Editor for Shared preferences
    private static SharedPreferences.Editor editor;

    // Shared pref mode
    private final int PRIVATE_MODE = 0;

    // All Shared Preferences Keys
    private final String USER_ID = "user_id";

    private final String IS_LOGGED_IN = "is_loggedin";
    private final String API_KEY = "api_key";
    private final String INST_CODE = "inst_code";
    private final String BRANCH_CODE = "branch_code";
    private final String ADMSN_NO = "admsn_no";

    // Constructor
    public SessionManager(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        pref = context.getSharedPreferences(SHARED_PREFERENCE_NAME, PRIVATE_MODE);

        editor = pref.edit();
    }

    /**
     * Field initializers run before the constructor body, so this name is set when the constructor
     * opens the file.
     */
    private String SHARED_PREFERENCE_NAME = "school_pref";


    /**
     * The admission number goes under both the user id and admission keys, so getUser_ID and
     * getAdmNo return the same value; the literal-keyed display fields are read through
     * getFromSession.
     */
    public void createLoginSession(String admno, String apiKey, String institute_code, String branch_code, String logoUrl, String schoolName, String student_name, String studentPhotoImage, String student_class, String student_section) {
        try {
            editor.putString(API_KEY, apiKey);
            editor.putString(ADMSN_NO, admno);
            editor.putString(USER_ID, admno);
            editor.putString(INST_CODE, institute_code);
            editor.putString(BRANCH_CODE, branch_code);
            editor.putString("logoUrl", logoUrl);
            editor.putString("schoolName", schoolName);
            editor.putString("studentName", student_name);
            editor.putString("imageUrl", studentPhotoImage);
            editor.putString("classS", student_class);
            editor.putString("section", student_section);
            editor.putBoolean(IS_LOGGED_IN, true);

            // commit changes
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGGED_IN, false);
    }

    /**
     * Clear session details
     */
    public void logOut() {
        // Clearing all user data from Shared Preferences
        try {
            editor.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The commit removes every key, including the logged-in flag, so isLoggedIn then returns
        // false.
        editor.commit();

    }

    /**
     * Each getter returns an empty string for a key never stored or cleared by logOut.
     */
    public String getUser_ID() {
        return pref.getString(USER_ID, "");
    }

    public String getAdmNo() {
        return pref.getString(ADMSN_NO, "");
    }

    public String getInstCode() {
        return pref.getString(INST_CODE, "");
    }

    public String getBranchCode() {
        return pref.getString(BRANCH_CODE, "");
    }


    public static void storeInSession(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Unlike the getters above, this returns null for a missing key.
     */
    public static String getFromSession(String key) {
        return pref.getString(key, null);
    }

}
