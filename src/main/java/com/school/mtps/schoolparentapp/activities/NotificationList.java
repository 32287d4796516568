/*
 * Lists the parent's push notifications, each as an inflated row showing the message text, sent
 * date and elapsed time. onCreate binds the toolbar back arrow to finish(), loads the admission
 * number, institution code and branch code from "school_pref", binds the empty-result label, and
 * only then calls fetchNotificationList, whose response listener reads those fields and that
 * label. The rows only display data and have no click handling.
 */
package com.school.mtps.schoolparentapp.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.interpace.OnResponseListener;
import com.school.mtps.schoolparentapp.util.OkHttpRequest;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationList extends AppCompatActivity {
    /**
     * Read once in onCreate; missing keys give "", which is then placed unencoded into the request
     * URL.
     */
    String admissionNumber = "", apiKey = "", instCode = "", branchCode = "";
    TextView no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);

        //toolbar action start
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //toolbar action end

        SharedPreferences sharedPreferences = getSharedPreferences("school_pref", MODE_PRIVATE);
        admissionNumber = sharedPreferences.getString("admsn_no", "");
        apiKey = sharedPreferences.getString("api_key", "");
        instCode = sharedPreferences.getString("inst_code", "");
        branchCode = sharedPreferences.getString("branch_code", "");
        // Bound before the fetch because the listener rewrites this label when nothing is found.
        no = (TextView) findViewById(R.id.nope);

        fetchNotificationList();
    }

    //method to fetch notifications lists and display
    public void fetchNotificationList() {
        OkHttpRequest request = new OkHttpRequest();
        request.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // statusCode "0" turns the label into a red "No Notification Found" message
                    // and "1" builds rows; any other code changes nothing on screen.
                    if (jsonObject.optString("statusCode").equalsIgnoreCase("0")) {
                        no.setText("No Notification Found");
                        no.setTextColor(getResources().getColor(R.color.colorRed));
                    }
                    if (jsonObject.optString("statusCode").equalsIgnoreCase("1")) {
                        // A missing or non-array msgDetails throws JSONException, caught below,
                        // leaving the list empty.
                        JSONArray messageDetails = jsonObject.getJSONArray("msgDetails");
                        Log.e("JSON", messageDetails + "");
                        if (messageDetails.length() > 0) {
                            LinearLayout contentView = (LinearLayout) findViewById(R.id.notificationList);
                            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            // Each pass appends to notificationList without removing earlier rows,
                            // so a repeated call duplicates the list; an entry that is not an
                            // object stops the loop but keeps the rows already added.
                            for (int index = 0; index < messageDetails.length(); index++) {
                                // The null parent discards the item root's layout params, so
                                // full-width params with 10 and 5 pixel margins are applied by
                                // hand.
                                View itemView = inflater.inflate(R.layout.notificationlist_item, null);
                                LinearLayout.LayoutParams layoutParams
                                        = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams.setMargins(10, 5, 10, 5);
                                itemView.setLayoutParams(layoutParams);

                                JSONObject childJsonObject = messageDetails.getJSONObject(index);
                                TextView subject = (TextView) itemView.findViewById(R.id.subject);
                                TextView senttime = (TextView) itemView.findViewById(R.id.sentdate);
                                TextView elspsedtime = (TextView) itemView.findViewById(R.id.elapsedtime);

                                String messageText = childJsonObject.optString("message");
                                String senttimeVal = childJsonObject.optString("sentdate");
                                String elspsedtimeVal = childJsonObject.optString("elapsedtime");

                                // The row's subject view shows the message body; optString turns
                                // any missing key into an empty line.
                                subject.setText(messageText);
                                senttime.setText(senttimeVal);
                                elspsedtime.setText(elspsedtimeVal);
                                contentView.addView(itemView);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {

                }
            }
        });


        // instCode appears both as a path segment and as a query parameter, with admNo and
        // branchCode beside it.
        String url = "https://www.portal.example/" + instCode + "/parent/getPushNotificationsAPI.php?admNo=" + admissionNumber + "&instCode=" + instCode + "&branchCode=" + branchCode;
        Log.e("URL", url);
        Request request1 = new Request.Builder().url(url).build();
        request.httpPost(this, request1);
    }
}
