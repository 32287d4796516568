/*
 * Lets the signed-in parent switch the app to another student linked to the same family. On every
 * resume, selectFamilyMember fetches the linked students using the admission number held by
 * SessionManager and builds one card per student. A card's select button calls checkPassword with
 * the current and chosen admission numbers. If the server says both accounts share a password, the
 * chosen student's details go into the session at once. If it says they differ, showPasswordDialog
 * asks for that student's password and sends it to the login endpoint. After a successful switch
 * the app restarts from Splasher_Screen with the new session values.
 */
package com.school.mtps.schoolparentapp.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.Splasher_Screen;
import com.school.mtps.schoolparentapp.interpace.OnResponseListener;
import com.school.mtps.schoolparentapp.util.OkHttpRequest;
import com.school.mtps.schoolparentapp.util.SessionManager;
import com.school.mtps.schoolparentapp.util.URLs;
import com.squareup.picasso.Picasso;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchUser extends AppCompatActivity {
    /**
     * Holds one inflated card per linked student.
     */
    LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_user);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        linearLayout = (LinearLayout) findViewById(R.id.select_patient_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume keeps the list in step with whichever student is current in
        // the session.
        selectFamilyMember();
    }

    public void selectFamilyMember() {
        OkHttpRequest okHttpRequest = new OkHttpRequest();
        okHttpRequest.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    // Bad JSON or any other exception in this handler is caught by the two catch
                    // blocks below and only printed.
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("SSSSS++++", result);
                    if (result != null) {
                        if (jsonObject.optString("statusCode").equalsIgnoreCase("1")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("userInfo");
                            // Cards are cleared only inside this branch, so an empty array keeps
                            // any earlier cards and just reveals the "nope" view.
                            if (jsonArray.length() > 0) {
                                linearLayout.removeAllViews();
                                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    View v = inflater.inflate(R.layout.select_student_item, null);
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    params.setMargins(10, 10, 10, 10);
                                    v.setLayoutParams(params);

                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    TextView name = (TextView) v.findViewById(R.id.name);
                                    TextView classS = (TextView) v.findViewById(R.id.classS);
                                    TextView section = (TextView) v.findViewById(R.id.section);
                                    TextView admNo = (TextView) v.findViewById(R.id.admNo);
                                    TextView select = (TextView) v.findViewById(R.id.select);

                                    // These values are final so each card's click listener keeps
                                    // its own student's data after the loop has moved on.
                                    final String nameS = jsonObject1.optString("studentName");
                                    final String classSS = jsonObject1.optString("class");
                                    final String sectionS = jsonObject1.optString("section");
                                    final String admissionNoS = jsonObject1.optString("admNo");
                                    // The API key and institution code come per student from this
                                    // response and become the session values if that student is
                                    // chosen.
                                    final String apiKey = jsonObject1.optString("apiKey");
                                    final String instCode = jsonObject1.optString("instCode");

                                    // Html.fromHtml renders any markup in the name; the labels
                                    // below are wrapped in <b> to show bold.
                                    name.setText(Html.fromHtml(nameS));
                                    classS.setText(Html.fromHtml("<b>" + "Class : " + "</b>" + classSS));
                                    section.setText(Html.fromHtml("<b>" + "Section : " + "</b>" + sectionS));
                                    admNo.setText(Html.fromHtml("<b>" + "Admission No. : " + "</b>" + admissionNoS));
                                    final String imageUrl = jsonObject1.optString("imageUrl");
                                    // optString gives "" when imageUrl is absent, and Picasso
                                    // rejects an empty path with an exception. Catching it here
                                    // lets the loop go on to the next card.
                                    try {
                                        Picasso.with(SwitchUser.this).load(imageUrl).into((ImageView) v.findViewById(R.id.profImg));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    select.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The chosen student's admission number is passed
                                            // twice: once as the target of the password check and
                                            // once as the value to store if the switch goes ahead.
                                            checkPassword(SessionManager.getFromSession("admsn_no"), admissionNoS, nameS, imageUrl, classSS, sectionS, apiKey, admissionNoS, instCode);
                                        }
                                    });
                                    linearLayout.addView(v);
                                }
                            } else if (jsonArray.length() == 0) { //No Family Member Found
                                findViewById(R.id.nope).setVisibility(View.VISIBLE);
                            }
                        } else if (jsonObject.optString("statusCode").equalsIgnoreCase("0")) {
                            findViewById(R.id.nope).setVisibility(View.VISIBLE);
                            TextView nope = (TextView) findViewById(R.id.nope);
                            nope.setText(jsonObject.optString("statusMessage"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Only the current admission number is sent, read from SessionManager rather than from
        // "school_pref".
        String URL = "https://portal.example/mtcs" + "/parent/switchStudentAPI.php?admNo=" + SessionManager.getFromSession("admsn_no");
        Request request = new Request.Builder()
                .url(URL)
                .build();
        okHttpRequest.httpPost(this, request);
    }

    /**
     * Asks the server whether the current and chosen accounts share a password, then branches on
     * the exact statusMessage text.
     */
    public void checkPassword(String admissionNo, final String toStudent, final String nameS, final String imageUrl, final String classSS, final String sectionS, final String apiKey, final String admissionNoS, final String instCode) {
        OkHttpRequest okHttpRequest = new OkHttpRequest();
        okHttpRequest.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    if (result != null) {
                        // Matching is on the whole message, ignoring case. Any other message,
                        // including an error, does nothing.
                        if (jsonObject.optString("statusMessage").equalsIgnoreCase("PASSWORDS MATCH")) {
                            // Writes the same seven keys as the success path in
                            // showPasswordDialog. The two blocks must stay in step so both ways of
                            // switching leave the same session.
                            SessionManager.storeInSession("studentName", nameS);
                            SessionManager.storeInSession("imageUrl", imageUrl);
                            SessionManager.storeInSession("classS", classSS);
                            SessionManager.storeInSession("section", sectionS);
                            SessionManager.storeInSession("api_key", apiKey);
                            SessionManager.storeInSession("admsn_no", admissionNoS);
                            SessionManager.storeInSession("inst_code", instCode);
                            Intent intent = new Intent(SwitchUser.this, Splasher_Screen.class);
                            // CLEAR_TOP with NEW_TASK, followed by finish(), removes this screen
                            // and restarts the app's flow from the splash screen under the new
                            // student.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        } else if (jsonObject.optString("statusMessage").equalsIgnoreCase("PASSWORDS ARE DIFFERENT")) {
                            // The chosen student's admission number goes last, as toStudent, and
                            // is used only for the dialog heading.
                            showPasswordDialog(jsonObject.optString("password"), nameS, imageUrl, classSS, sectionS, apiKey, admissionNoS, instCode, toStudent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Both admission numbers go into the query without encoding.
        String URL = "https://portal.example/mtcs" + "/parent/checkSwitchUserPasswordAPI.php?fromStudent=" + admissionNo + "&toStudent=" + toStudent;
        Log.e("URL", URL);
        Request request = new Request.Builder()
                .url(URL)
                .build();
        okHttpRequest.httpPost(this, request);
    }


    /**
     * Builds a password prompt on the AppDialog theme. Only a statusCode of "1" from the login
     * endpoint commits the switch.
     */
    public void showPasswordDialog(final String password, final String nameS, final String imageUrl, final String classSS, final String sectionS, final String apiKey, final String admissionNoS, final String instCode, String toStudent) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.AppDialog);
        final Dialog dialog = new Dialog(ctw);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.password_promt);
        // Back presses and taps outside don't close the dialog; only the discard button does.
        dialog.setCancelable(false);
        // A transparent window background lets the layout's own background and shape show instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView done = (TextView) dialog.findViewById(R.id.done);
        TextView discard = (TextView) dialog.findViewById(R.id.discard);
        TextView head = (TextView) dialog.findViewById(R.id.head);
        head.setText("Enter Password for " + toStudent);
        final EditText passwordET = (EditText) dialog.findViewById(R.id.headtext);
        discard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The portal checks the typed password, as it does at login; the app compares none
                OkHttpRequest okHttpRequest = new OkHttpRequest();
                okHttpRequest.setOnResponseListener(new OnResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Any status other than "1" shows the toast and keeps the dialog open,
                            // so the user can retry.
                            if (new JSONObject(response).optString("statusCode").equalsIgnoreCase("1")) {
                                SessionManager.storeInSession("studentName", nameS);
                                SessionManager.storeInSession("imageUrl", imageUrl);
                                SessionManager.storeInSession("classS", classSS);
                                SessionManager.storeInSession("section", sectionS);
                                SessionManager.storeInSession("api_key", apiKey);
                                SessionManager.storeInSession("admsn_no", admissionNoS);
                                SessionManager.storeInSession("inst_code", instCode);
                                Intent intent = new Intent(SwitchUser.this, Splasher_Screen.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(SwitchUser.this, "Incorrect Password. Please retry..", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Uri.encode percent-encodes the trimmed password, e.g. "a b&c" becomes
                // "a%20b%26c", so it stays one parameter. The admission number is sent as is.
                String url = URLs.LOGIN_URL + "?admNo=" + admissionNoS + "&password=" + Uri.encode(passwordET.getText().toString().trim());
                okHttpRequest.httpPost(SwitchUser.this, new Request.Builder().url(url).build());
            }
        });
        dialog.show();
    }
}
