/*
 * Receives the response text that Login_Screen and MapsMainActivity parse as JSON.
 */
package com.school.mtps.schoolparentapp.interpace;

public interface OnResponseListener {
    void onResponse(String response);
}
