/*
 * Signs a parent in from the admission number and password typed on this screen. A tap on the
 * login button checks that both fields are filled, then login sends them with the stored device
 * token to the login address. When the reply's status is "1", the reply's fields go into the
 * session and the main screen opens. Any other reply shows the server's status message.
 */
package com.school.mtps.schoolparentapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.school.mtps.schoolparentapp.interpace.OnResponseListener;
import com.school.mtps.schoolparentapp.util.OkHttpRequest;
import com.school.mtps.schoolparentapp.util.SessionManager;
import com.school.mtps.schoolparentapp.util.URLs;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry screen; it leaves the back stack once a login succeeds.
 */
public class Login_Screen extends AppCompatActivity {
    EditText admNoEd, passwordEd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_screen);
        admNoEd = (EditText) findViewById(R.id.admNo);
        passwordEd = (EditText) findViewById(R.id.password);
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed, so input made only of spaces counts as empty and is
                // rejected below without a request.
                String admNo = admNoEd.getText().toString().trim();
                String password = passwordEd.getText().toString().trim();
                if (admNo.length() == 0 || password.length() == 0) {
                    Toast.makeText(Login_Screen.this, "Please enter admission number and password", Toast.LENGTH_SHORT).show();
                } else {
                    login(admNo, password);
                }
            }
        });
    }

    /**
     * The result arrives asynchronously through the listener set below, which must be registered
     * before httpPost sends the request.
     */
    public void login(String admNo, String password) {
        OkHttpRequest okHttpRequest = new OkHttpRequest();
        okHttpRequest.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject o = new JSONObject(response);
                    // optString gives "" for a missing key, so a reply without statusCode falls to
                    // the else branch, as any code other than "1" does.
                    if (o.optString("statusCode").equalsIgnoreCase("1")) {
                        new SessionManager(Login_Screen.this).createLoginSession(o.optString("admNo"), o.optString("apiKey"),
                                o.optString("instCode"), o.optString("branchCode"), o.optString("logoUrl"), o.optString("schoolName"),
                                o.optString("studentName"), o.optString("imageUrl"), o.optString("class"), o.optString("section"));
                        // finish removes the login screen, so Back from MainActivity does not
                        // return here.
                        startActivity(new Intent(Login_Screen.this, MainActivity.class));
                        finish();
                    } else {
                        Toast.makeText(Login_Screen.this, o.optString("statusMessage"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The push registration id stored under "regId" goes with the login as deviceID; "" is
        // sent when none is stored.
        String token = getSharedPreferences("schooltoken_pref", MODE_PRIVATE).getString("regId", "");
        // Only the password goes through Uri.encode; the admission number and token are appended
        // as they are.
        String url = URLs.LOGIN_URL + "?admNo=" + admNo + "&password=" + Uri.encode(password) + "&deviceID=" + token;
        Request request = new Request.Builder().url(url).build();
        okHttpRequest.httpPost(this, request);
    }
}
