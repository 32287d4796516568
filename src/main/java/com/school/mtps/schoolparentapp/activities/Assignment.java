/*
 * Shows the assignments for one date: today by default, or any earlier day picked on a calendar.
 * onCreate reads the admission number, API key, institution code and branch code from shared
 * preferences, and they are reused for every fetch. fetchAssignment requests the list from the
 * server. Its callback either rebuilds the list container with one inflated row per assignment or
 * shows a red message saying nothing was found. Tapping a row opens AssignmentDetails with that
 * row's subject, text, date, id and attachment array.
 */
package com.school.mtps.schoolparentapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.interpace.OnResponseListener;
import com.school.mtps.schoolparentapp.util.OkHttpRequest;

import java.util.Calendar;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Assignment extends AppCompatActivity {
    CalendarView calendar;
    TextView no;
    String deviceDate = "";
    String admissionNumber = "";
    String apiKey = "";
    String instCode = "";
    String branchCode = "";
    /**
     * Row container, assigned only when a non-empty list arrives; it is then cleared and refilled
     * by each later non-empty fetch.
     */
    LinearLayout linearLayout;
    /**
     * Most recently inflated row; it is reassigned on each loop pass, while each click listener
     * captures its own row's values.
     */
    View item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assignment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar up arrow finishes this activity, returning to whatever screen started it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Assignment.this.finish();
            }
        });


        no = (TextView) findViewById(R.id.nope);
        Calendar cal = Calendar.getInstance();
        String date = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        // Calendar.MONTH is zero-based, hence the +1. Month index 2 with day 5 gives year-3-5,
        // with no zero padding.
        String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
        String mYear = String.valueOf(cal.get(Calendar.YEAR));
        deviceDate = mYear + "-" + month + "-" + date;
        SharedPreferences sharedpreferences = getSharedPreferences("school_pref", Context.MODE_PRIVATE);
        admissionNumber = sharedpreferences.getString("admsn_no", "");
        apiKey = sharedpreferences.getString("api_key", "");
        instCode = sharedpreferences.getString("inst_code", "");
        branchCode = sharedpreferences.getString("branch_code", "");
        calendar = (CalendarView) findViewById(R.id.calendarView1);
        // Limits selection to today and earlier, so only past or current dates can be queried.
        calendar.setMaxDate(System.currentTimeMillis());


        // CalendarView passes the year, a zero-based month and the day; the month is shifted by
        // one to match the deviceDate format.
        calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView calendarView, int i, int i1, int i2) {
                String mDate = i + "-" + (i1 + 1) + "-" + i2;
                fetchAssignment(mDate);
            }
        });
        // Initial load for today; later loads come from calendar taps.
        fetchAssignment(deviceDate);
    }

    /**
     * Fetches assignments for a year-month-day string. The parameter shadows the field, so
     * calendar picks leave the stored today value unchanged.
     */
    public void fetchAssignment(String deviceDate) {

        OkHttpRequest okHttpRequest = new OkHttpRequest();
        okHttpRequest.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String response) {

                try {


                    JSONObject object = new JSONObject(response);
                    // statusCode 0 shows the red message and removes earlier rows. Codes other
                    // than 0 and 1 change nothing on screen.
                    if (object.optString("statusCode").equalsIgnoreCase("0")) {
                        no.setText("No Assignment Found For This Date");
                        no.setTextColor(getResources().getColor(R.color.colorRed));

                        linearLayout.removeAllViews();
                    }
                    if (object.optString("statusCode").equalsIgnoreCase("1")) {
                        JSONArray jsonArray = object.getJSONArray("Assignments");
                        no.setText("Assignments");
                        no.setTextColor(getResources().getColor(R.color.nboard));
                        Log.e("Tag", " response new data" + jsonArray);

                        // An empty Assignments array leaves the rows from the previous fetch in
                        // place under the new header.
                        if (jsonArray.length() > 0) {
                            linearLayout = (LinearLayout) findViewById(R.id.assignmentList);
                            linearLayout.removeAllViews();
                            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                            for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                                // Each row is inflated without a parent, so its layout params are
                                // set explicitly: full width, content height, 10 px side margins
                                // and 5 px top and bottom margins.
                                item = inflater.inflate(R.layout.assignment_item, null);
                              LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                              layoutParams.setMargins(10,5,10,5);
                                item.setLayoutParams(layoutParams);
                                // Declared final so the click listener can read assignmentID when
                                // the row is tapped.
                                final JSONObject jb = jsonArray.getJSONObject(i1);
                                TextView msg = (TextView) item.findViewById(R.id.msg);
                                TextView date = (TextView) item.findViewById(R.id.date);
                                TextView subject = (TextView) item.findViewById(R.id.subject);
                                ImageView attachmentImg = (ImageView) item.findViewById(R.id.attachImg);
                                RelativeLayout relativeLayout = (RelativeLayout) item.findViewById(R.id.vbnm);
                                final String msgV = jb.optString("assignment");
                                final String subjectV = jb.optString("Subject");
                                final String dateV = jb.optString("date");
                                // Shared empty array meaning no attachments; its length of 0 hides
                                // the attachment icon below.
                                final String[] noAttachments = new String[0];
                                JSONArray jsonArray1 = jb.getJSONArray("attachment");
                                final String[] finalAtttahmentV;
                                // A first entry of "null" or "" means the assignment has no attachments
                                if (jsonArray1 != null) {
                                    if (!jsonArray1.getString(0).equalsIgnoreCase("null") && jsonArray1.getString(0).length() != 0) {
                                        finalAtttahmentV = new String[jsonArray1.length()];
                                        // Only the first entry is tested above. After that,
                                        // entries are copied slot by slot, and empty or null ones
                                        // leave null gaps, so ["a.pdf",""] gives a length-2 array
                                        // whose second slot is null.
                                        for (int j = 0; j < jsonArray1.length(); j++) {
                                            if (jsonArray1.getString(j) != null && jsonArray1.getString(j).length() != 0)
                                                finalAtttahmentV[j] = jsonArray1.getString(j);
                                        }
                                    } else
                                        finalAtttahmentV = noAttachments;
                                } else
                                    finalAtttahmentV = noAttachments;

                                // The icon stays visible whenever at least one slot exists, even
                                // if later slots are null.
                                if (finalAtttahmentV.length == 0) {
                                    attachmentImg.setVisibility(View.GONE);
                                }
                                msg.setText(msgV);
                                subject.setText(subjectV);
                                date.setText(dateV);


                                // The whole row is the tap target. The extras are this row's
                                // captured values, and the attachments travel as a String array.
                                relativeLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(Assignment.this, AssignmentDetails.class);
                                        intent.putExtra("subject", subjectV);
                                        intent.putExtra("msg", msgV);
                                        intent.putExtra("date", dateV);
                                        intent.putExtra("id", jb.optString("assignmentID"));
                                        intent.putExtra("attachment", finalAtttahmentV);
                                        Assignment.this.startActivity(intent);
                                    }
                                });
                                linearLayout.addView(item);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {

                }


            }
        });
        // instCode is used both as the path segment and as a query parameter; the date goes in
        // assignmentDate, for example year-3-5.
        String url = "https://www.school-portal.example/" + instCode + "/parent/getAssignmentsAPI.php?admNo=" + admissionNumber + "&instCode=" + instCode + "&branchCode=" + branchCode + "&assignmentDate=" + deviceDate;

        Request request = new Request.Builder()
                .url(url)
                .build();
        // The helper delivers the response to the listener registered above.
        okHttpRequest.httpPost(Assignment.this, request);

    }
}
