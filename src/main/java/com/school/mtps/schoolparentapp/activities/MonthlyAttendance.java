/*
 * Shows one student's attendance for a chosen month and year as a pie chart plus totals. onCreate
 * reads the stored credentials, sets the month and year to the device's current date, wires the
 * two spinners (whose listeners only record choices) and sends a first request with an empty year.
 * Tapping requestAttendance sends a request for the selected year. Each response rebuilds yearList
 * from "YEARS" and switches the chart, the summary layout and the nope message between visible and
 * gone according to statusCode and statusMessage. requestedMonth, requestedYear and noOfSession
 * keep what the last request used, and the details link forwards them to AttendanceDetails.
 */
package com.school.mtps.schoolparentapp.activities;

import android.content.Context;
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

public class MonthlyAttendance extends AppCompatActivity {

    PieChart pieChart,pieChart2;
    Spinner yearSpinner,monthSpinner;
    TextView textView,morningToday,aftrnoonToday,requestAttendance,nope,request,percentageAbsentText,totalClasses,totalPresent,totalAbsent;
    /**
     * yearList backs dataAdapter and is cleared and refilled from every response that carries
     * "YEARS"; monthList holds the twelve English month names that setMonth maps back to numbers.
     */
    List<String> yearList,monthList;
    ArrayAdapter<String> dataAdapter;
    /**
     * selectedMonth holds the month as a number string, "1" to "12", or "0" when setMonth gets a
     * name it does not know. requestedMonth and requestedYear are copies taken when a request is
     * sent, so later spinner changes do not alter what the details screen receives.
     */
    String selectedMonth,selectedMonthName,selectedYear,requestedMonth,requestedYear;
    RelativeLayout lll2,relativeLayout,relativeLayout2;
    TextView getDetails;
    /**
     * deviceDate is built as year-month-day with no zero padding, so a single-digit month or day
     * stays one digit.
     */
    String deviceDate = "";
    String admissionNumber = "";
    String apiKey = "";
    String instCode = "";
    String branchCode = "";
    /**
     * Only getAttendance's response fills noOfSession; until then it is empty, and it is passed
     * unchanged to AttendanceDetails.
     */
    String noOfSession = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthly_attendance);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Keys missing from "school_pref" become empty strings, and those empty values go into the
        // request URL as they are.
        SharedPreferences sharedPreferences = this.getSharedPreferences("school_pref", Context.MODE_PRIVATE);
        admissionNumber = sharedPreferences.getString("admsn_no", "");
        apiKey = sharedPreferences.getString("api_key", "");
        instCode = sharedPreferences.getString("inst_code", "");
        branchCode = sharedPreferences.getString("branch_code", "");

        yearSpinner = (Spinner) findViewById(R.id.yearSpinner);

        monthSpinner = (Spinner) findViewById(R.id.monthSpinner);

        requestAttendance = (TextView) findViewById(R.id.requestAttendance);

        nope = (TextView) findViewById(R.id.nope);

        pieChart = (PieChart) findViewById(R.id.chart_monthly);

        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);

        getDetails = (TextView)findViewById(R.id.getDetails);


        totalClasses = (TextView) findViewById(R.id.totalClasses);
        totalPresent = (TextView) findViewById(R.id.totalPresent);
        totalAbsent = (TextView) findViewById(R.id.totalabsent);

        // The year comes from selectedYear at the moment of the tap, and the month from
        // selectedMonth inside getAttendance; choosing in either spinner alone never sends a
        // request.
        requestAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAttendance(selectedYear);
            }
        });


        yearList = new ArrayList<String>();

        // The adapter wraps yearList itself, so refilling the list and setting the adapter again
        // is how new years reach the spinner. Until the first response arrives, the adapter is not
        // attached and the year spinner is empty.
        dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, yearList);
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);

        // This listener only stores the chosen year's text for the next tap on requestAttendance.
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                selectedYear = arg0.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        monthList = new ArrayList<String>();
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

        // The current device date sets the defaults, so the request sent at startup asks for the
        // current month and year.
        Calendar c = Calendar.getInstance();
        String day1 = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        String month1 = String.valueOf(c.get(Calendar.MONTH) + 1);
        String year1 = String.valueOf(c.get(Calendar.YEAR));
        deviceDate = year1 + "-" + month1 + "-" + day1;
        selectedMonth = month1;
        selectedYear = year1;

        ArrayAdapter<String> month = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, monthList);
        month.setDropDownViewResource(R.layout.spinner_item);

        monthSpinner.setAdapter(month);

        // The chosen name goes through setMonth, so selectedMonth always holds a number string and
        // never a name.
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                selectedMonthName = arg0.getItemAtPosition(position).toString();
                setMonth(selectedMonthName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Sends the startup request with an empty year, which leaves requestedYear as "" until
        // getAttendance runs.
        getAttendanceNew("");
        // Forwards the values of the last request sent, not the values now shown in the spinners.
        getDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MonthlyAttendance.this, AttendanceDetails.class);
                intent.putExtra("year",requestedYear);
                intent.putExtra("month",requestedMonth);
                intent.putExtra("noOfSession",noOfSession);
                startActivity(intent);
            }
        });
    }

    /**
     * Sends one attendance request for selectedMonth and the given year and handles the reply in
     * the listener set below. The listener is set before httpPost is called, so the reply always
     * has a handler.
     */
    public void getAttendance(String year){
        final OkHttpRequest okHttpRequest = new OkHttpRequest();
        okHttpRequest.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Read before the status check, so a reply without "numOfSession" resets
                    // noOfSession to "" through optString.
                    noOfSession = jsonObject.optString("numOfSession");
                    // optString returns "" when "statusCode" is absent, so a reply without it
                    // skips this branch without throwing.
                    if (jsonObject.optString("statusCode").equalsIgnoreCase("1")){

                        JSONArray jsonArray = jsonObject.getJSONArray("YEARS");
                        // The list is cleared first so that years from an earlier reply do not
                        // pile up. Setting the adapter again afterwards shows the new list.
                        yearList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            yearList.add(obj.optString("Year"));
                        }
                        yearSpinner.setAdapter(dataAdapter);
                        // When requestedYear is not in the list, indexOf gives -1 and Math.max
                        // turns that into 0. For example, after the startup request with year "",
                        // the first year is selected.
                        yearSpinner.setSelection(Math.max(0, yearList.indexOf(requestedYear))); // the year asked for stays chosen
                        nope.setVisibility(View.GONE);
                        JSONObject jsonObject1 = jsonObject.getJSONObject("attendanceSummary");
                        String tot_cls = jsonObject1.optString("totalClasses");
                        String tot_at = jsonObject1.optString("totalPresent");
                        String tot_abs = jsonObject1.optString("totalAbsent");

                        Log.e("123",tot_cls);
                        Log.e("456",tot_at);
                        Log.e("789",tot_abs);
                        totalClasses.setText("Total Attendance Taken : "+tot_cls);
                        totalPresent.setText("No. of Days Present : "+tot_at);
                        totalAbsent.setText("No. of Days Absent : "+tot_abs);

                        // Integer.parseInt throws on a blank or decimal value such as "85.5". That
                        // case lands in the general catch below after the three totals have
                        // already been set, so the chart and layouts keep their previous state.
                        int percentagePresent = Integer.parseInt(jsonObject1.optString("percentagePresent"));
                        int percentageAbsent = Integer.parseInt(jsonObject1.optString("percentageAbsent"));
                        makeChart(percentagePresent,percentageAbsent);
                        pieChart.setVisibility(View.VISIBLE);
                        relativeLayout.setVisibility(View.VISIBLE);

                    }

                    // These checks are separate ifs rather than else branches, so each reply is
                    // tested against both messages no matter what its statusCode is. This branch
                    // refreshes the years but hides the chart and the summary.
                    if (jsonObject.optString("statusMessage").equalsIgnoreCase("Attendance details not found for this month!!!")){
                        JSONArray jsonArray = jsonObject.getJSONArray("YEARS");
                        yearList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            yearList.add(obj.optString("Year"));
                        }
                        yearSpinner.setAdapter(dataAdapter);
                        yearSpinner.setSelection(Math.max(0, yearList.indexOf(requestedYear))); // the year asked for stays chosen
                        nope.setVisibility(View.VISIBLE);
                        nope.setText("Attendance details not found for this month");
                        pieChart.setVisibility(View.GONE);
                        relativeLayout.setVisibility(View.GONE);

                    }

                    // Only hides the chart and the summary. The year list and the text of nope are
                    // left as they were.
                    if (jsonObject.optString("statusMessage").equalsIgnoreCase("NO Attendance details found for this student!!!")){
                        nope.setVisibility(View.VISIBLE);
                        pieChart.setVisibility(View.GONE);
                        relativeLayout.setVisibility(View.GONE);

                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed, and any other exception is dropped
                    // silently. In both cases the screen keeps whatever the reply had already
                    // changed.
                    e.printStackTrace();
                }catch (Exception ex){

                }
            }
        });


        // Snapshot taken before the request is sent, so the details link stays tied to this
        // request while it is still in flight.
        requestedMonth = selectedMonth;
        requestedYear = year;
        // Values are joined into the query without encoding. For the startup call this produces
        // "&year=&" with the current month number before it.
        String url = "https://www.schoolportal.example/"+instCode+"/parent/" + "getAttendanceAPI.php?admNo=" + admissionNumber + "&month=" + selectedMonth + "&year=" + year+"&instCode="+instCode+"&branchCode="+branchCode;

        Log.e("URL",url);

        okHttpRequest.httpPost(this, new Request.Builder()
                .url(url)
                .build());
    }


    /**
     * Sends the same request as getAttendance but handles the reply differently. On success it
     * fills the year list and prepares the chart, yet leaves the chart, the summary and nope
     * hidden. It sets no summary texts and no year selection, and it does not touch noOfSession.
     */
    public void getAttendanceNew(String year){
        final OkHttpRequest okHttpRequest = new OkHttpRequest();
        okHttpRequest.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.optString("statusCode").equalsIgnoreCase("1")){

                        JSONArray jsonArray = jsonObject.getJSONArray("YEARS");
                        yearList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            yearList.add(obj.optString("Year"));
                        }
                        yearSpinner.setAdapter(dataAdapter);
                        nope.setVisibility(View.GONE);
                        pieChart.setVisibility(View.GONE);
                        relativeLayout.setVisibility(View.GONE);

                        JSONObject jsonObject1 = jsonObject.getJSONObject("attendanceSummary");
                        String tot_cls = jsonObject1.optString("totalClasses");
                        String tot_at = jsonObject1.optString("totalPresent");
                        String tot_abs = jsonObject1.optString("totalAbsent");

                        Log.e("123",tot_cls);
                        Log.e("456",tot_at);
                        Log.e("789",tot_abs);


                        // A value that fails to parse here ends in the general catch, and the
                        // chart is left without new data.
                        int percentagePresent = Integer.parseInt(jsonObject1.optString("percentagePresent"));
                        int percentageAbsent = Integer.parseInt(jsonObject1.optString("percentageAbsent"));
                        makeChart(percentagePresent,percentageAbsent);


                    }

                    // Matches the same message text as getAttendance does, ignoring case, and
                    // shows the "not found" text.
                    if (jsonObject.optString("statusMessage").equalsIgnoreCase("Attendance details not found for this month!!!")){
                        JSONArray jsonArray = jsonObject.getJSONArray("YEARS");
                        yearList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            yearList.add(obj.optString("Year"));
                        }
                        yearSpinner.setAdapter(dataAdapter);
                        nope.setVisibility(View.VISIBLE);
                        nope.setText("Attendance details not found for this month");
                        pieChart.setVisibility(View.GONE);
                        relativeLayout.setVisibility(View.GONE);

                    }

                    if (jsonObject.optString("statusMessage").equalsIgnoreCase("NO Attendance details found for this student!!!")){
                        nope.setVisibility(View.VISIBLE);
                        pieChart.setVisibility(View.GONE);
                        relativeLayout.setVisibility(View.GONE);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception ex){

                }
            }
        });


        // As in getAttendance, the request's month and year are recorded for the details link
        // before sending.
        requestedMonth = selectedMonth;
        requestedYear = year;
        String url = "https://www.schoolportal.example/"+instCode+"/parent/" + "getAttendanceAPI.php?admNo=" + admissionNumber + "&month=" + selectedMonth + "&year=" + year+"&instCode="+instCode+"&branchCode="+branchCode;

        Log.e("URL",url);

        okHttpRequest.httpPost(this, new Request.Builder()
                .url(url)
                .build());
    }

    /**
     * Maps an English month name to its number string, ignoring case. For example, "march" gives
     * "3", and any other text gives "0", which is then sent as month=0.
     */
    public void setMonth(String month){
        if (month.equalsIgnoreCase("January")){
            selectedMonth = "1";
        }else if (month.equalsIgnoreCase("February")){
            selectedMonth = "2";
        }else if (month.equalsIgnoreCase("March")){
            selectedMonth = "3";
        }else if (month.equalsIgnoreCase("April")){
            selectedMonth = "4";
        }else if (month.equalsIgnoreCase("May")){
            selectedMonth = "5";
        }else if (month.equalsIgnoreCase("June")){
            selectedMonth = "6";
        }else if (month.equalsIgnoreCase("July")){
            selectedMonth = "7";
        }else if (month.equalsIgnoreCase("August")){
            selectedMonth = "8";
        }else if (month.equalsIgnoreCase("September")){
            selectedMonth = "9";
        }else if (month.equalsIgnoreCase("October")){
            selectedMonth = "10";
        }else if (month.equalsIgnoreCase("November")){
            selectedMonth = "11";
        }else if (month.equalsIgnoreCase("December")){
            selectedMonth = "12";
        }else {
            selectedMonth = "0";
        }
    }


    /**
     * Builds a two-slice chart. The entry at index 0 pairs with the label "% Present" and the
     * entry at index 1 with "% Absent", in the order the xVals list is built. For example, 80 and
     * 20 give an 80 slice labelled "% Present".
     */
    public void makeChart(int  percentagePresent,int percentageAbsent){

        ArrayList<Entry> yvalues = new ArrayList<Entry>();
        yvalues.add(new Entry(percentagePresent, 0));
        yvalues.add(new Entry(percentageAbsent, 1));

        PieDataSet dataSet = new PieDataSet(yvalues, "# of Status");
        ArrayList<String> xVals = new ArrayList<String>();
        xVals.add("% Present");
        xVals.add("% Absent");




        PieData data = new PieData(xVals, dataSet);

        pieChart.setData(data);
        // The description is cleared and the legend turned off, so only the slice labels and
        // values describe the chart.
        pieChart.setDescription("");
        pieChart.getLegend().setEnabled(false);
        // Colours apply in entry order, so the first colour goes to the present slice and the
        // second to the absent slice. They are set on the same dataSet object that the chart
        // already holds.
        dataSet.setColors(new int[]{Color.rgb(148, 212, 212), Color.rgb(128, 189, 232)});
        dataSet.setValueTextColor(Color.BLACK);
        dataSet.setValueTextSize(8f);
        // Animates the chart's Y values over 5000 milliseconds, which also redraws the chart with
        // the new data.
        pieChart.animateY(5000);

    }
}
