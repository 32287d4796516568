/*
 * Lets a parent send a feedback request to a chosen staff role. onCreate reads the stored
 * admission number and institution codes, then loadList fetches the possible recipients, keeping
 * the raw JSON in toResults and the titles and role ids in two parallel lists. Tapping the To
 * field opens a picker built from toResults that writes the chosen title into the field. On
 * submit, getSelectedToKey maps that text back to a role id and createFeedback sends it with the
 * subject and message. The recipient list must have loaded before a submit can pass the To check.
 */
package com.school.mtps.schoolparentapp.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.interpace.OnResponseListener;
import com.school.mtps.schoolparentapp.util.OkHttpRequest;

import java.util.ArrayList;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackNew2 extends AppCompatActivity {

    EditText to;
    EditText subject;
    EditText content;
    Button request;

    /**
     * Raw assigneeList from the last successful load; it stays null until then, which keeps
     * showToList from opening a dialog.
     */
    private JSONArray toResults;
    /**
     * Taken from the launching intent's "key" extra; it is shown as the toolbar title and sent as
     * the reqType parameter.
     */
    String key;
    String admissionNumber = "";
    String apiKey = "";
    String instCode = "";
    String branchCode = "";

    /**
     * Index-aligned with toKeyArray: entry j of each list describes the same recipient, so both
     * must always be filled together.
     */
    ArrayList<String> toNameArray;
    ArrayList<String> toKeyArray;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_new2);

        // Keeps the soft keyboard hidden when the screen first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().
                setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent i = getIntent();
        key = i.getStringExtra("key");

        getSupportActionBar().setTitle(key);

        // These values must be read before loadList runs, because its URL is built from them.
        SharedPreferences prefs = getSharedPreferences("school_pref",
                MODE_PRIVATE);
        admissionNumber = prefs.getString("admsn_no", "");
        apiKey = prefs.getString("api_key", "");
        instCode = prefs.getString("inst_code", "");
        branchCode = prefs.getString("branch_code", "");

        to = (EditText) findViewById(R.id.toEd);
        subject = (EditText) findViewById(R.id.subjectEd);
        content = (EditText) findViewById(R.id.contentEd);
        request = (Button) findViewById(R.id.request);


        // Load the "To" list (names and role ids)
        loadList();

        to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showToList();
            }
        });

        request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Resolved from the field text at submit time rather than stored when picked, so
                // it is empty when the lists have not loaded yet or when the text matches no
                // title.
                String toValue = getSelectedToKey();

                final String sub = subject.getText().toString().trim();
                final String cont = content.getText().toString().trim();
                // Checks run in the order To, Subject, Content, and only the first failing one
                // shows a toast; nothing is sent until all three are non-empty after trimming.
                if (toValue.length() == 0) {
                    Toast.makeText(FeedbackNew2.this, "Please fill To user", Toast.LENGTH_SHORT).show();
                } else if (sub.length() == 0) {
                    Toast.makeText(FeedbackNew2.this, "Please fill Subject", Toast.LENGTH_SHORT).show();
                } else if (cont.length() == 0) {
                    Toast.makeText(FeedbackNew2.this, "Please fill Content", Toast.LENGTH_SHORT).show();
                } else {
                    createFeedback(toValue, sub, cont);
                }
            }
        });

    }

    public void showToList() {
        try {
            // Without a loaded, non-empty list, tapping the field does nothing.
            if (toResults != null && toResults.length() > 0) {
                final String[] recipientNames = new String[toResults.length()];
                for (int i = 0; i < toResults.length(); i++) {
                    JSONObject jsonObject = toResults.getJSONObject(i);
                    // A missing title throws JSONException, which skips the dialog entirely.
                    recipientNames[i] = jsonObject.getString("title");
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackNew2.this);
                builder.setTitle("Select To");
                builder.setItems(recipientNames, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the title is stored here; the matching role id is looked up again
                        // by getSelectedToKey at submit time.
                        to.setText(recipientNames[which]);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                ListView listView = dialog.getListView();
                listView.setDivider(new ColorDrawable(Color.GRAY)); // set color
                listView.setDividerHeight(1); // set height
                dialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loadList() {
        OkHttpRequest okHttpRequest = new OkHttpRequest();
        okHttpRequest.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    // Both lists are replaced before the status check. A failed load therefore
                    // leaves them empty rather than null, and a submit then reports a missing To
                    // user.
                    toNameArray = new ArrayList<>();
                    toKeyArray = new ArrayList<>();
                    // optString returns "" for a missing key, so an absent status counts as
                    // failure.
                    if (jo.optString("statusMessage").equalsIgnoreCase("Success")) {
                        toResults = jo.getJSONArray("assigneeList");
                        for (int i = 0; i < toResults.length(); i++) {
                            JSONObject jsonObject = toResults.getJSONObject(i);
                            String toName = jsonObject.getString("title");
                            // roleID is read as a string whatever its JSON type. A missing title
                            // or roleID aborts the loop and leaves the lists filled only up to
                            // that entry.
                            String toRoleId = jsonObject.getString("roleID");
                            toNameArray.add(toName);
                            toKeyArray.add(toRoleId);

                        }
                    } else {
                        Toast.makeText(FeedbackNew2.this, "No data found...", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // instCode appears both in the path and as a query value; every query value is
        // URL-encoded.
        String url = "https://school-portal.example/" + instCode + "/parent/getFeedbackAssignedToListAPI.php?admNo=" + Uri.encode(admissionNumber) + "&instCode=" + Uri.encode(instCode) + "&branchCode=" + Uri.encode(branchCode) + "";
        Log.e("URL", url);
        Request request = new Request.Builder().url(url).build();
        okHttpRequest.httpPost(FeedbackNew2.this, request);
    }


    // Returns the role id of the name typed in the "To" field, or "" when none matches
    public String getSelectedToKey() {
        String selectedKey = "";
        if (toNameArray == null) {
            return selectedKey;
        }
        // Matching trims both sides, ignores case, and stops at the first hit. For example, with
        // titles [Class Teacher, Principal] and ids [3, 1], a field holding " principal " returns
        // "1".
        for (int j = 0; j < toNameArray.size(); j++) {
            System.out.println(toNameArray.get(j).trim() + " == " + to.getText().toString().trim() + " status : " + toNameArray.get(j).trim().equalsIgnoreCase(to.getText().toString().trim()));
            if (toNameArray.get(j).trim().equalsIgnoreCase(to.getText().toString().trim())) {
                System.out.println("MATCHED : " + toNameArray.get(j) + " == " + to.getText().toString().trim());
                selectedKey = toKeyArray.get(j);
                break;
            }
        }
        return selectedKey;
    }

    public void createFeedback(String toKey, String subject, String message) {
        OkHttpRequest okHttpRequest = new OkHttpRequest();
        okHttpRequest.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    if (response != null) {
                        // Only a Success status shows the thanks toast and closes the screen; any
                        // other status leaves the screen open with no message.
                        if (jo.optString("statusMessage").equalsIgnoreCase("Success")) {
                            Toast.makeText(FeedbackNew2.this, "Thanks for the writing in. ", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Failed.", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }
        });
        // The assignedTo value comes from a fresh getSelectedToKey call on the current field text.
        String toValue = getSelectedToKey();
        // The string starts with '&' because it is spliced in right after admNo. parentID is
        // always NEW, reqType carries key, and updatedBy repeats the admission number.
        String params = "&parentID=NEW&reqType=" + Uri.encode(key) + "&assignedTo=" + Uri.encode(toValue) + "&subject=" + Uri.encode(subject) + "&message=" + Uri.encode(message) + "&updatedBy=" + Uri.encode(admissionNumber);

        String url = "https://school-portal.example/" + instCode + "/parent/postStudFeedbackAPI.php?admNo=" + Uri.encode(admissionNumber) + params + "&instCode=" + Uri.encode(instCode) + "&branchCode=" + Uri.encode(branchCode) + "";
        Log.e("URL", url);
        Request request = new Request.Builder().url(url).build();
        okHttpRequest.httpPost(FeedbackNew2.this, request);
    }

}
