/*
 * Shows a swipeable month calendar and marks that month's event and holiday dates on it from a
 * server response. Login details are read from the school_pref preferences. On each month change
 * the listener clears both date lists and calls fetchEvents. Its callback parses the JSON, fills
 * the lists, passes them to setEvents and setHoliday to colour the dates, and then refreshes the
 * calendar. Tapping a date opens EventsDetails with that date as text. Calendar state survives
 * recreation through saveStatesToKey and restoreStatesFromKey under one shared key.
 */
package com.school.mtps.schoolparentapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.interpace.OnResponseListener;
import com.school.mtps.schoolparentapp.util.OkHttpRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Events extends AppCompatActivity {
    private CaldroidFragment caldroidFragment;
    LinearLayout linearLayout;
    View item;
    /**
     * Date strings for the displayed month; each fetchEvents response refills this list and
     * holidaysList.
     */
    List<String> eventsList;
    List<String> holidaysList;

    String admissionNumber = "";
    String apiKey = "";
    String instCode = "";
    String branchCode = "";
    TextView no;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_events_caldroid);
        SharedPreferences logindet = this.getSharedPreferences("school_pref", Context.MODE_PRIVATE);
        admissionNumber = logindet.getString("admsn_no", "");
        apiKey = logindet.getString("api_key", "");
        instCode = logindet.getString("inst_code", "");
        branchCode = logindet.getString("branch_code", "");

        eventsList = new ArrayList<String>();
        holidaysList = new ArrayList<String>();

        caldroidFragment = new CaldroidFragment();

        // On recreation the fragment's saved state is restored instead of building fresh month and
        // year arguments.
        if (savedInstanceState != null) {
            caldroidFragment.restoreStatesFromKey(savedInstanceState,
                    "CALDROID_SAVED_STATE");
        }
        // If activity is created from fresh
        else {
            Bundle args = new Bundle();
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH is zero-based while Caldroid expects 1 to 12, so January (0) is
            // passed as 1.
            args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
            args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
            args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
            // Six week rows keep the grid the same height whichever month is shown.
            args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);

            caldroidFragment.setArguments(args);
        }

        FragmentTransaction t = getSupportFragmentManager()
                .beginTransaction();
        t.replace(R.id.calendar1, caldroidFragment);
        t.commit();

        // Setup listener
        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {

                Intent intent = new Intent(Events.this,EventsDetails.class);
                // The concatenation uses Date.toString(), the format that EventsDetails splits on
                // spaces to rebuild the date.
                intent.putExtra("selectedDate",""+date);
                startActivity(intent);


            }

        @Override
        public void onChangeMonth(int month, int year) {
            // Cleared first so that, when the response arrives, the lists hold only the newly
            // shown month's dates.
            eventsList.clear();
            holidaysList.clear();
            // Events are requested only from here; nothing else in the activity calls fetchEvents.
            fetchEvents(year,month);
        }

        @Override
        public void onLongClickDate(Date date, View view) {

        }

        @Override
        public void onCaldroidViewCreated() {
            caldroidFragment.refreshView();
        }

    };

        caldroidFragment.setCaldroidListener(listener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (caldroidFragment != null) {
            caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }
    }

    public void fetchEvents( int year,int month) {

        OkHttpRequest fetchEvents = new OkHttpRequest();
        fetchEvents.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String Result) {
                try {
                    JSONObject jobject = new JSONObject(Result);
                    String statusCode = jobject.optString("statusCode");

                    // Only status "1" is handled; any other status leaves the lists empty and the
                    // calendar unchanged.
                    if (statusCode.equalsIgnoreCase("1")) {
                        JSONArray jsonArray = jobject.getJSONArray("Events");
                        // getJSONArray throws if either key is missing, which skips both loops and
                        // the colouring.
                        JSONArray holidaysJSON = jobject.getJSONArray("Holidays");

                        Log.e("Tag"," response new data"+jsonArray);
                        if(jsonArray.length()>0){
                            for(int i=0; i<jsonArray.length(); i++) {

                                JSONObject eventDetails = jsonArray.getJSONObject(i);
                                // optString yields an empty string for a missing eventDate, which
                                // setEvents then fails to parse.
                                eventsList.add(eventDetails.optString("eventDate"));

                            }
                        }


                        if(holidaysJSON.length()>0){
                            for(int j = 0; j < holidaysJSON.length(); j++) {
                                JSONObject holidaysObject = holidaysJSON.getJSONObject(j);
                                holidaysList.add(holidaysObject.optString("holiday"));

                            }
                        }
                        setEvents(eventsList);
                        // Holidays are applied after events, so for a date in both lists the red
                        // drawable is set last.
                        setHoliday(holidaysList);
                        // Needed for the new backgrounds to appear; setting them alone does not
                        // redraw the grid.
                        caldroidFragment.refreshView();

                    }
                } catch (JSONException e) {
                    // Any other exception is dropped silently, leaving the calendar as it was.
                    e.printStackTrace();
                }catch (Exception e){

                }
            }
        });
        // The month and year go into the query string, and instCode also forms a path segment.
        String URL = "https://www.schoolportal.example/"+instCode+"/parent/getEventDatesAPI.php?admNo="+ admissionNumber +"&eventMonth="+month+"&eventYear="+year;
        Log.e("URL", URL);
        fetchEvents.httpPost(this, new Request.Builder().url(URL).build());

    }


    public void setEvents( List list) {
        String c = null;
           // The pattern expects a two-digit day, an English three-letter month and a four-digit
           // year separated by spaces. Locale.ENGLISH keeps month names parsing the same on
           // devices set to other languages.
           SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
           ColorDrawable blue = new ColorDrawable(getResources().getColor(R.color.blue));
        try {
            // A ParseException ends the loop, so entries after an unparsable one are not coloured.
            for (int i=0; i<list.size(); i++) {
                c = String.valueOf(list.get(i));
                if (caldroidFragment != null) {
                    caldroidFragment.setBackgroundDrawableForDate(blue, df.parse(c));
                }
            }
        } catch (ParseException e) {
                e.printStackTrace();
            }
    }


    /**
     * Works the same as setEvents but applies the red drawable, for holiday dates.
     */
    public void setHoliday( List list) {
        String c = null;
        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        ColorDrawable red = new ColorDrawable(getResources().getColor(R.color.colorRed));
        try {
            for (int i=0; i<list.size(); i++) {
                c = String.valueOf(list.get(i));
                if (caldroidFragment != null) {
                    caldroidFragment.setBackgroundDrawableForDate(red, df.parse(c));
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


}
