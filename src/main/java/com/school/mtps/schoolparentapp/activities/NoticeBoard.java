/*
 * Shows the parent's notices as a list of inflated rows and opens a detail screen for the one
 * tapped. onCreate wires the toolbar's back arrow to finish(), reads the admission number and
 * institution code from the "school_pref" preferences, binds the empty-list label, then calls
 * fetchNotices. fetchNotices builds the request URL from those fields and registers a listener
 * that turns the JSON reply into rows, so the preference fields must be loaded before it runs.
 * Each row's click handler captures that notice's values in final locals and passes them to
 * NoticeDetails as intent extras.
 */
package com.school.mtps.schoolparentapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.interpace.OnResponseListener;
import com.school.mtps.schoolparentapp.util.OkHttpRequest;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeBoard extends AppCompatActivity {
    /**
     * Filled from preferences in onCreate; each stays "" when its key is missing, and that empty
     * value then goes straight into the request URL.
     */
    String admissionNumber = "", apiKey = "", instCode = "", branchCode = "";
    TextView no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_board);

        //toolbar action start
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's up arrow only closes this screen; it does not start any parent
                // activity.
                finish();
            }
        });
        //toolbar action end
        SharedPreferences sharedPreferences = getSharedPreferences("school_pref", MODE_PRIVATE);
        admissionNumber = sharedPreferences.getString("admsn_no", "");
        apiKey = sharedPreferences.getString("api_key", "");
        instCode = sharedPreferences.getString("inst_code", "");
        branchCode = sharedPreferences.getString("branch_code", "");

        // The response handler reveals this label when the server reports statusCode "0", so it
        // must be bound before fetchNotices runs.
        no = (TextView) findViewById(R.id.no);
        fetchNotices();
    }

    //method to fetch notices
    public void fetchNotices() {
        // The listener is attached before httpPost is called, and the URL is built only at the end
        // from instCode and admissionNumber.
        OkHttpRequest okHttpRequest = new OkHttpRequest();
        okHttpRequest.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Status "0" only reveals the empty-list label and status "1" builds rows; any
                    // other code leaves the screen as laid out.
                    if (jsonObject.optString("statusCode").equalsIgnoreCase("0")) {
                        no.setVisibility(View.VISIBLE);
                    }
                    if (jsonObject.optString("statusCode").equalsIgnoreCase("1")) {
                        // getJSONArray throws when msgDetails is missing or not an array, which
                        // jumps to the JSONException catch with no rows added.
                        JSONArray msgDetails = jsonObject.getJSONArray("msgDetails");
                        Log.e("Tag", " response new data" + msgDetails);

                        if (msgDetails.length() > 0) {
                            LinearLayout userContent = (LinearLayout) findViewById(R.id.noticeList);
                            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                            // Rows are appended to noticeList without clearing it, so calling
                            // fetchNotices again adds a second copy of every notice; a
                            // JSONException part way through keeps the rows already added and
                            // drops the rest.
                            for (int index = 0; index < msgDetails.length(); index++) {
                                // Inflating with a null parent drops the layout params declared on
                                // the item's root, which is why full-width, wrap-height params
                                // with 10 and 5 pixel margins are set by hand just below.
                                View itemView = inflater.inflate(R.layout.notice_board_item, null);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams.setMargins(10, 5, 10, 5);
                                itemView.setLayoutParams(layoutParams);
                                JSONObject object = msgDetails.getJSONObject(index);

                                TextView from = (TextView) itemView.findViewById(R.id.from);
                                TextView seen = (TextView) itemView.findViewById(R.id.seen);
                                TextView subject = (TextView) itemView.findViewById(R.id.subject);
                                TextView elspsedtime = (TextView) itemView.findViewById(R.id.elapsedtime);
                                TextView sentDate = (TextView) itemView.findViewById(R.id.sentdate);
                                ImageView seenIcon = (ImageView) itemView.findViewById(R.id.seenIcon);
                                ImageView attchview = (ImageView) itemView.findViewById(R.id.attachImg);
                                ImageView unseenIcon = (ImageView) itemView.findViewById(R.id.unseenIcon);

                                RelativeLayout mainlayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);

                                // Held in finals because the click listener built below reads them
                                // after this loop pass ends; optString yields "" for any missing
                                // key.
                                final String fromV = object.optString("from");
                                final String subjectV = object.optString("subject");
                                final String dateV = object.optString("sentdate");
                                final String elapsedV = object.optString("elapsedtime");
                                final String messageV = object.optString("message");


                                JSONArray names = object.optJSONArray("attachment"); // absent or null: no attachment

                                final String[] atttahmentV;
                                // Attachments count only when the array is non-empty and its first
                                // entry is neither empty nor the text "null". Example:
                                // ["a.pdf","","b.pdf"] gives a three-slot array {"a.pdf", null,
                                // "b.pdf"}, since empty entries leave their slot null, while
                                // ["null","b.pdf"] gives an empty array because only the first
                                // entry is tested.
                                if (names != null && names.length() != 0) {
                                    if (!names.getString(0).equalsIgnoreCase("null") && names.getString(0).length() != 0) {
                                        atttahmentV = new String[names.length()];
                                        // Extract the array of names

                                        for (int i = 0; i < names.length(); i++) {
                                            if (names.getString(i) != null && names.getString(i).length() != 0) {
                                                atttahmentV[i] = names.getString(i);
                                            }
                                        }

                                    } else {
                                        atttahmentV = new String[0];

                                    }

                                } else {
                                    atttahmentV = new String[0];

                                }
                                final String id = object.optString("messageID");
                                String views = object.optString("viewedFlag");

                                // The attachment array is never null here, so an empty one alone
                                // decides that the clip icon is hidden.
                                if (atttahmentV.length == 0) {
                                    attchview.setVisibility(View.GONE);
                                }
                                // viewedFlag is matched case-insensitively: "YES" shows the green
                                // Viewed state, "NO" the accent-coloured View It state, and any
                                // other value keeps the layout's defaults for the text and both
                                // icons.
                                if (views.equalsIgnoreCase("YES")) {
                                    seen.setText("Viewed");
                                    seenIcon.setVisibility(View.VISIBLE);
                                    unseenIcon.setVisibility(View.GONE);
                                    seen.setTextColor(getResources().getColor(R.color.colorgreen));
                                } else if (views.equalsIgnoreCase("NO")) {
                                    seen.setText("View It");
                                    seenIcon.setVisibility(View.GONE);
                                    unseenIcon.setVisibility(View.VISIBLE);
                                    seen.setTextColor(getResources().getColor(R.color.colorAccent));
                                }
                                from.setText(object.optString("from"));
                                subject.setText(object.optString("subject"));
                                sentDate.setText(dateV);
                                elspsedtime.setText(object.optString("elapsedtime"));
                                Log.e("Attachment", atttahmentV.toString());

                                // A tap sends the captured values, including the attachment array,
                                // to NoticeDetails and then finishes this activity, so the list is
                                // not kept beneath the detail screen.
                                mainlayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(NoticeBoard.this, NoticeDetails.class);
                                        intent.putExtra("fromV", fromV);
                                        intent.putExtra("subjectV", subjectV);
                                        intent.putExtra("dateV", dateV);
                                        intent.putExtra("elapsedV", elapsedV);
                                        intent.putExtra("messageV", messageV);
                                        intent.putExtra("atttahmentV", atttahmentV);
                                        intent.putExtra("idV", id);
                                        startActivity(intent);
                                        finish();
                                    }
                                });


                                userContent.addView(itemView);

                            }


                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {

                }
            }

        });
        // Neither instCode nor admissionNumber is URL-encoded before being joined into the
        // address.
        String url = "https://portal.example/" + instCode + "/parent/getNotificationAPInew.php?admNo=" + admissionNumber;
        Log.e("Url", url);
        Request request = new Request.Builder().url(url).build();
        okHttpRequest.httpPost(this, request);
    }
}
