/*
 * Shows a student's attendance summary for one month and year, with an optional panel for today's
 * sessions. onCreate reads the student and school codes from the "school_pref" preferences and
 * wires the year and month spinners. It then makes a first request with an empty year and the
 * current month. The request button fetches again using the spinner choices. getAttendance sends
 * the request and fills the year list, summary texts and panels from the reply. Tapping the
 * summary opens AttendanceDetails with the month and year of the last request.
 */
package com.school.mtps.schoolparentapp.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.interpace.OnResponseListener;
import com.school.mtps.schoolparentapp.util.OkHttpRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Attendance extends AppCompatActivity {

    PieChart pieChart,pieChart2;
    List<String> yearList;
    Spinner yearSpinner;
    Spinner monthSpinner;
    TextView textView,nope,totalClasses,totalPresent,percentagePresent,percentageAbsent,morningToday,aftrnoonToday,percentageAbsentText,request;
    RelativeLayout relativeLayout,lll2,relativeLayout2;

    String deviceDate = "";
    String admissionNumber = "";
    String apiKey = "";
    String instCode = "";
    String branchCode = "";
    /**
     * Set on the year spinner's selection, and given the device's current year in onCreate until a
     * year is picked.
     */
    String selectedYear;
    String selectedMonthName;
    List<String> monthList;
    /**
     * Numeric month as a string, "1" to "12", which setMonth derives from the month spinner's
     * name. It starts as the device's current month.
     */
    String selectedMonth;
    /**
     * Taken from the selected values when a request is built, so the summary header and the
     * details screen use what was actually sent, even if the spinners change before the reply
     * arrives.
     */
    String requestedMonth,requestedYear;

    /**
     * Bound to yearList. It is attached to yearSpinner only after a reply has filled the list.
     */
    ArrayAdapter<String> dataAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SharedPreferences sharedpreferences = getSharedPreferences("school_pref", MODE_PRIVATE);
        admissionNumber = sharedpreferences.getString("admsn_no", "");
        apiKey = sharedpreferences.getString("api_key", "");
        instCode = sharedpreferences.getString("inst_code", "");
        branchCode = sharedpreferences.getString("branch_code", "");

        yearSpinner=(Spinner) findViewById(R.id.yearSpinner);
        monthSpinner=(Spinner)findViewById(R.id.monthSpinner);

        totalClasses=(TextView)findViewById(R.id.totalClasses);
        totalPresent=(TextView)findViewById(R.id.totalPresent);
        textView=(TextView)findViewById(R.id.req1);
        nope=(TextView)findViewById(R.id.nope);
        percentagePresent=(TextView)findViewById(R.id.percentagePresent);
        percentageAbsent=(TextView)findViewById(R.id.percentageAbsent);
        morningToday=(TextView)findViewById(R.id.morningToday);
        aftrnoonToday=(TextView)findViewById(R.id.aftrnToday);
        percentageAbsentText=(TextView)findViewById(R.id.percentageAbsentText);
        relativeLayout=(RelativeLayout) findViewById(R.id.relativeLayout) ;
        lll2=(RelativeLayout) findViewById(R.id.lll2) ;
        relativeLayout2=(RelativeLayout) findViewById(R.id.relativeLayout2) ;

        pieChart = (PieChart) findViewById(R.id.home_chart);

        // Both charts get fixed entries here. Nothing else in this class changes their data.
        ArrayList<Entry> entries = new ArrayList<>();
        entries.add(new Entry(100f, 1));
        entries.add(new Entry(40f, 0));

        PieDataSet dataset = new PieDataSet(entries, "# of Status");
        ArrayList<String> labels = new ArrayList<String>();
        labels.add("Working days");
        labels.add("Present");

        PieData data = new PieData(labels, dataset);

        pieChart.setData(data);

        pieChart.setDescription("");
        pieChart.getLegend().setEnabled(false);

        dataset.setColors(new int[]{Color.rgb(148, 212, 212), Color.rgb(128, 189, 232)});

        dataset.setValueTextColor(Color.BLACK);
        dataset.setValueTextSize(8f);

        pieChart2 = (PieChart) findViewById(R.id.home_chart2);

        ArrayList<Entry> entries2 = new ArrayList<>();
        entries2.add(new Entry(100f, 1));
        entries2.add(new Entry(30f, 0));

        PieDataSet dataset2 = new PieDataSet(entries2, "# of Status");
        ArrayList<String> labels2 = new ArrayList<String>();
        labels2.add("Working days");
        labels2.add("Present");

        PieData data2 = new PieData(labels2, dataset2);

        pieChart2.setData(data2);

        pieChart2.setDescription("");
        pieChart2.getLegend().setEnabled(false);

        dataset2.setColors(new int[]{Color.rgb(148, 212, 212), Color.rgb(128, 189, 232)});

        dataset2.setValueTextColor(Color.BLACK);
        dataset2.setValueTextSize(8f);


        request=(TextView)findViewById(R.id.req);

        yearList = new ArrayList<String>();
        dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, yearList);
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);

        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On selecting a spinner item
                selectedYear = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        monthList=new ArrayList<String>();

        monthList.add("January");
        monthList.add("February");
        monthList.add("March");
        monthList.add("April");
        monthList.add("May");
        monthList.add("June");
        monthList.add("July");
        monthList.add("August");
        monthList.add("September");
        monthList.add("October");
        monthList.add("November");
        monthList.add("December");

        // Calendar.MONTH counts from zero, so one is added below. For March, get returns 2 and
        // cMonth becomes "3". Day and month are not zero-padded, so the fifth of March gives "3"
        // and "5".
        Calendar mCal = Calendar.getInstance();
        int day = mCal.get(Calendar.DAY_OF_MONTH);
        String cDay = String.valueOf(day);
        int month = mCal.get(Calendar.MONTH);
        month = month + 1;
        String cMonth = String.valueOf(month);
        int year = mCal.get(Calendar.YEAR);
        String cYear = String.valueOf(year);

        deviceDate = cYear + "-" + cMonth + "-" + cDay;
        selectedMonth=cMonth;
        selectedYear=cYear;

        ArrayAdapter<String> dataAdapterMonth = new ArrayAdapter<String>(Attendance.this, android.R.layout.simple_spinner_item, monthList);
        dataAdapterMonth.setDropDownViewResource(R.layout.spinner_item);

        // After layout, Android reports the spinner's initial selection of position 0 to the
        // listener, so setMonth then sets selectedMonth to "1". The first request below has
        // already read the current month by then.
        monthSpinner.setAdapter(dataAdapterMonth);
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                selectedMonthName = parent.getItemAtPosition(position).toString();
                setMonth(selectedMonthName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends the month as last mapped by setMonth, together with the chosen year.
                getAttendance(selectedYear);
            }
        });

        // The first load sends an empty year and the current month. The reply's year list then
        // fills the year spinner.
        getAttendance("");

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(Attendance.this,AttendanceDetails.class);
                // Extras use the values captured by the last getAttendance call, not the current
                // spinner state.
                intent.putExtra("year",requestedYear);
                intent.putExtra("month",requestedMonth);
                startActivity(intent);

            }
        });

        percentageAbsentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(Attendance.this,AttendanceDetails.class);
                intent.putExtra("year",requestedYear);
                intent.putExtra("month",requestedMonth);
                startActivity(intent);

            }
        });
    }

    /**
     * Maps an English month name to its number as a string, ignoring case: "march" gives "3". Any
     * other text gives "0". The month spinner only offers the twelve names in monthList, so "0"
     * arises only from other callers.
     */
    public void setMonth(String val){

        if(val.equalsIgnoreCase("January")){
            selectedMonth="1";
        } else if(val.equalsIgnoreCase("February")){
            selectedMonth="2";
        } else if(val.equalsIgnoreCase("March")){
            selectedMonth="3";
        } else if(val.equalsIgnoreCase("April")){
            selectedMonth="4";
        } else if(val.equalsIgnoreCase("May")){
            selectedMonth="5";
        } else if(val.equalsIgnoreCase("June")){
            selectedMonth="6";
        } else if(val.equalsIgnoreCase("July")){
            selectedMonth="7";
        } else if(val.equalsIgnoreCase("August")){
            selectedMonth="8";
        } else if(val.equalsIgnoreCase("September")){
            selectedMonth="9";
        } else if(val.equalsIgnoreCase("October")){
            selectedMonth="10";
        } else if(val.equalsIgnoreCase("November")){
            selectedMonth="11";
        } else if(val.equalsIgnoreCase("December")){
            selectedMonth="12";
        } else{
            selectedMonth="0";
        }
    }

    /**
     * The reply listener is registered before the request is sent. Once the reply arrives, it goes
     * through three independent checks, not an else-if chain. So a statusCode of "1" does not stop
     * the statusMessage tests from also running and changing visibility. A missing "YEARS",
     * "todayAttendance" or "attendanceSummary" raises JSONException, which skips the remaining
     * updates in that reply.
     */
    public void getAttendance(String year) {

        OkHttpRequest okHttpRequest = new OkHttpRequest();
        okHttpRequest.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("statusCode").equalsIgnoreCase("1")) {

                        JSONArray jsonArray = jsonObject.getJSONArray("YEARS");
                        // The list is cleared and refilled, and the adapter is attached again so
                        // the spinner shows the new years.
                        yearList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject studentObj = jsonArray.getJSONObject(i);
                            yearList.add(studentObj.optString("Year"));

                        }
                        yearSpinner.setAdapter(dataAdapter);

                        nope.setVisibility(View.GONE);
                        textView.setVisibility(View.VISIBLE);
                        relativeLayout.setVisibility(View.VISIBLE);
                        // Shown here and possibly hidden again just below, depending on
                        // showTodaysAttendance.
                        relativeLayout2.setVisibility(View.VISIBLE);

                        if(jsonObject.optString("showTodaysAttendance").equalsIgnoreCase("Yes")){
                            relativeLayout2.setVisibility(View.VISIBLE);
                            JSONObject studentObj = jsonObject.getJSONObject("todayAttendance");
                            morningToday.setText("Morning Session : "+studentObj.optString("morningAttendance"));
                            aftrnoonToday.setText("Afternoon Session : "+studentObj.optString("afternoonAttendance"));
                        } else{
                            relativeLayout2.setVisibility(View.GONE);
                        }

                        JSONObject studentObj = jsonObject.getJSONObject("attendanceSummary");

                        // The month comes from requestedMonth, but the year comes from
                        // selectedYear, which may have changed since the request.
                        textView.setText("Attendance summary for : " + requestedMonth+"/"+selectedYear );
                        relativeLayout.setVisibility(View.VISIBLE);
                        totalClasses.setText("Total Attendance Taken : " + studentObj.optString("totalClasses"));
                        totalPresent.setText("Present : " + studentObj.optString("totalPresent"));
                        percentagePresent.setText("Present % : " + studentObj.optString("percentagePresent"));
                        percentageAbsent.setText("Absent % : " + studentObj.optString("percentageAbsent"));

                    }
                    // Matched case-insensitively against the exact server text. The year spinner
                    // is still refreshed, but the summary and today's panel are hidden in favour
                    // of the nope message. The earlier visibility calls in this block are
                    // overridden by the later ones.
                    if (jsonObject.optString("statusMessage").equalsIgnoreCase("Attendance details not found for this month!!!")) {

                        JSONArray jsonArray = jsonObject.getJSONArray("YEARS");
                        yearList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject studentObj = jsonArray.getJSONObject(i);
                            yearList.add(studentObj.optString("Year"));

                        }
                        yearSpinner.setAdapter(dataAdapter);

                        nope.setVisibility(View.GONE);
                        textView.setVisibility(View.VISIBLE);
                        relativeLayout.setVisibility(View.VISIBLE);
                        relativeLayout2.setVisibility(View.VISIBLE);
                        nope.setVisibility(View.VISIBLE);
                        nope.setText("Attendance details not found for this month");
                        textView.setVisibility(View.GONE);
                        relativeLayout.setVisibility(View.GONE);
                        relativeLayout2.setVisibility(View.GONE);
                    }
                    // When the student has no attendance at all, the selector area and request
                    // button are hidden, leaving only nope.
                    if (jsonObject.optString("statusMessage").equalsIgnoreCase("NO Attendance details found for this student!!!")) {

                        lll2.setVisibility(View.GONE);
                        nope.setVisibility(View.VISIBLE);
                        request.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {

                }
            }
        });

        // These snapshots are taken before the request is sent. The click handlers and the summary
        // header read them later.
        requestedMonth=selectedMonth;
        requestedYear=year;
        // Each value is concatenated without URL encoding, and an empty year is sent as "year=".
        String url="https://www.school-portal.example/"+instCode+"/parent/getAttendanceAPI.php?admNo="+admissionNumber+"&month="+selectedMonth+"&year="+year+"&instCode="+instCode+"&branchCode="+branchCode;
        Log.e("URL",url);
        Request request1 = new Request.Builder()
                .url(url)
                .build();
        okHttpRequest.httpPost(this, request1);
    }
}
