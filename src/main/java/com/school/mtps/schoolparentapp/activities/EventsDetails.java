/*
 * Lists the events on one calendar date chosen in Events. onCreate reads login details from
 * school_pref, turns the selectedDate extra (a Date.toString() value) into a day-month-year string
 * and passes it to fetchData. fetchData requests that date's events. When the status is "1", it
 * hides the empty-state text and adds one inflated row per event to the eventsList layout.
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

public class EventsDetails extends AppCompatActivity {

    TextView no,nope;
    String selectedDate = "";
    String admissionNumber = "";
    String apiKey = "";
    String instCode = "";
    String branchCode = "";
    String logo = "";
    String schoolNameV = "";
    String orgDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow closes this screen rather than navigating to a declared parent
                // activity.
                finish();
            }
        });
        nope=(TextView) findViewById(R.id.nope);
        // The extra must be present: a null value makes the split below throw.
        selectedDate = getIntent().getStringExtra("selectedDate");
        SharedPreferences logindet = this.getSharedPreferences("school_pref", Context.MODE_PRIVATE);
        admissionNumber = logindet.getString("admsn_no", "");
        apiKey = logindet.getString("api_key", "");
        instCode = logindet.getString("inst_code", "");
        branchCode = logindet.getString("branch_code", "");
        logo = logindet.getString("logoUrl", "");
        schoolNameV = logindet.getString("schoolName", "");

        // selectedDate is a Date.toString() value: "EEE MMM dd HH:mm:ss zzz yyyy"
        String[] separated = selectedDate.split(" ");
        // The tokens are weekday, month, day, time, zone and year, so indexes 1, 2 and 5 pick the
        // month name, day and year. A string with fewer than six tokens throws here.
        String month = separated[1];
        String date = separated[2];
        String year = separated[5];

        // Joined day first with hyphens; this string is the eventDate value sent to the server.
        String originalString = date+"-"+month+"-"+year;

        orgDate = originalString;

        fetchData(originalString);

    }

    public void fetchData( String  selectedDate) {

        OkHttpRequest getEventName = new OkHttpRequest();
        getEventName.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String Result) {

                try{
                    JSONObject jobject = new JSONObject(Result);
                    if(Result!=null) {
                        // Only status "1" hides the nope view; on any other status it stays
                        // visible and no rows are added.
                        if (jobject.optString("statusCode").equalsIgnoreCase("1")) {
                            nope.setVisibility(View.GONE);
                            Log.e("Result",Result);
                            JSONArray eventsArray = jobject.getJSONArray("Events");
                            Log.e("JJJ", "" + eventsArray);
                            if (eventsArray.length() > 0) {
                                LinearLayout layout = (LinearLayout) findViewById(R.id.eventsList);
                                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                for (int i = 0; i < eventsArray.length(); i++) {
                                    // Each row is inflated without a parent, so its layout params
                                    // are set explicitly: full width, with the height wrapping its
                                    // content.
                                    View view = layoutInflater.inflate(R.layout.event_details_item, null);
                                    LinearLayout.LayoutParams layoutParamsItems = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    view.setLayoutParams(layoutParamsItems);

                                    JSONObject eventObject = eventsArray.getJSONObject(i);

                                    TextView title = (TextView) view.findViewById(R.id.title);
                                    TextView date = (TextView) view.findViewById(R.id.date);
                                    TextView type = (TextView) view.findViewById(R.id.type);
                                    TextView details = (TextView) view.findViewById(R.id.details);

                                    // Only holiday events show the type label, in red; for other
                                    // types it is hidden, though its text is still set below.
                                    if(eventObject.optString("eventType").equalsIgnoreCase("HOLIDAY")){
                                        type.setVisibility(View.VISIBLE);
                                        type.setTextColor(getResources().getColor(R.color.colorRed));
                                    }else{
                                        type.setVisibility(View.GONE);
                                    }

                                    title.setText(eventObject.optString("eventName"));
                                    date.setText(eventObject.optString("eventDate"));
                                    type.setText(eventObject.optString("eventType"));
                                    details.setText(eventObject.optString("eventDesc"));

                                    layout.addView(view);
                                }

                            }

                        }
                    }
                } catch (JSONException e) {
                    // JSON errors are only printed; the screen keeps any rows added before the
                    // failure.
                    e.printStackTrace();
                }

            }
        });

        // selectedDate here is the method parameter, the rebuilt day-month-year string, not the
        // field holding the raw extra.
        String URL = "https://www.schoolportal.example/"+instCode+"/parent/getEventDetailsAPI.php?admNo="+ admissionNumber +"&eventDate="+selectedDate;
        Log.e("URL", URL);
        getEventName.httpPost(this, new Request.Builder().url(URL).build());

    }
}
