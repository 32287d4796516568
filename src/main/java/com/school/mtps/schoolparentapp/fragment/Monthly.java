/*
 * Shows this month's attendance summary, saved under "attendanceDataNew", and links to two detail
 * screens. onCreateView binds the views, captures the current month and year, and calls setData.
 * setData fills the three count lines, then either draws a two-slice pie through setSpinner or
 * shows a placeholder image when both percentages are zero. setData also replaces noOfSession from
 * the stored JSON, and the details link reads that field when tapped, so a successful parse
 * changes what the link sends.
 */
package com.school.mtps.schoolparentapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.activities.AttendanceDetails;
import com.school.mtps.schoolparentapp.activities.MonthlyAttendance;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Monthly extends Fragment {
    View rootView;
    PieChart monthlyChart;
    TextView getDetails,totalAbsent,totalPresent,totalClasses,viewMore;
    ImageView imgPresent;
    /**
     * Sent to AttendanceDetails. It stays "1" unless setData reaches the status-"1" branch, where
     * a missing numOfSession turns it into an empty string.
     */
    String noOfSession =  "1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.monthly_attendance, container, false);
        totalClasses = (TextView) rootView.findViewById(R.id.totalClasses);
        totalPresent = (TextView) rootView.findViewById(R.id.totalPresent);
        totalAbsent  = (TextView) rootView.findViewById(R.id.totalabsent);
        getDetails  = (TextView) rootView.findViewById(R.id.getDetails);
        viewMore  =  (TextView) rootView.findViewById(R.id.viewMore);
        imgPresent = (ImageView) rootView.findViewById(R.id.imgPresent);
        // Calendar months are zero-based, hence the +1 below: index 0 becomes "1". The values are
        // captured once, when the view is created.
        Calendar c = Calendar.getInstance();
        final String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));;
        final String month = String.valueOf(c.get(Calendar.MONTH) + 1);
        final String year = String.valueOf(c.get(Calendar.YEAR));
        // Runs after the views are found, because setData writes into them.
        setData();
        getDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent senddetails = new Intent(getActivity(), AttendanceDetails.class);
                senddetails.putExtra("year",year);
                senddetails.putExtra("month",month);
                senddetails.putExtra("noOfSession",noOfSession);

                startActivity(senddetails);

            }
        });
        viewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent senddetails = new Intent(getActivity(), MonthlyAttendance.class);
                startActivity(senddetails);

            }
        });
        return rootView;
    }

    /**
     * getJSONObject("attendanceSummary") runs before the status check, so a stored object without
     * that key throws and skips the whole method, error toast included. The percentages must be
     * plain integers: "87" parses, while "87.5" or "" throws NumberFormatException. That is caught
     * along with JSON errors, and the chart stays unset.
     */
    public void setData(){
        SharedPreferences preferences = getActivity().getSharedPreferences("school_pref", Context.MODE_PRIVATE);
        String data =  preferences.getString("attendanceDataNew","");
        Log.e("RESSSSSS",data);

        try {
            JSONObject parentObject = new JSONObject(data);
            JSONObject attendanceSummary = parentObject.getJSONObject("attendanceSummary");
            if (parentObject.optString("statusCode").equalsIgnoreCase("1")) {
                noOfSession =  parentObject.optString("numOfSession");
                totalClasses.setText("Total Attendance Taken : "+ attendanceSummary.optString("totalClasses"));
                totalPresent.setText("No. of Days Present : "+ attendanceSummary.optString("totalPresent"));
                totalAbsent.setText("No. of Days Absent : "+ attendanceSummary.optString("totalAbsent"));
                int percentPresent =  Integer.parseInt(attendanceSummary.optString("percentagePresent"));
                int percentAbsent  =  Integer.parseInt(attendanceSummary.optString("percentageAbsent"));
                // With both values at 0 the pie has nothing to draw, so the chart is hidden and
                // the na_icon_new placeholder is shown in its place.
                if(percentPresent ==0 &&  percentAbsent == 0){
                    try{
                        monthlyChart =  (PieChart) rootView.findViewById(R.id.monthlyChart);
                        monthlyChart.setVisibility(View.GONE);
                        imgPresent.setVisibility(View.VISIBLE);
                        imgPresent.setImageDrawable(getResources().getDrawable(R.drawable.na_icon_new));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    setSpinner(percentPresent,percentAbsent);
                }

            }else{
                Toast.makeText(getActivity(),"Error in fetching data. Please try Again.",Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a two-entry pie in which x index 0 is present and index 1 is absent, matched by
     * position to the labels and the colors. For example, 80 and 20 split the circle 4 to 1.
     */
    public void setSpinner(int present,int absent){
        monthlyChart =  (PieChart) rootView.findViewById(R.id.monthlyChart);
        ArrayList<Entry> entries = new ArrayList<>();

        entries.add(new Entry(present, 0));

        entries.add(new Entry(absent, 1));

        PieDataSet dataset = new PieDataSet(entries, "# of Status");

        ArrayList<String> labels = new ArrayList<String>();
        labels.add("% Present");
        labels.add("% Absent");

        // PieData pairs each label with the entry carrying the same x index.
        PieData data = new PieData(labels, dataset); // initialize Piedata
        monthlyChart.setData(data);
        monthlyChart.setDescription(""); // set the description
        Legend l = monthlyChart.getLegend();
        l.setEnabled(false);
        // Colors apply to the slices in entry order: present first, absent second.
        dataset.setColors(new int[]{Color.rgb(148, 212, 212), Color.rgb(128, 189, 232)});

        dataset.setValueTextColor(Color.BLACK);
        dataset.setValueTextSize(12f);

        // Animates the slices in along the Y axis over 5000 ms.
        monthlyChart.animateY(5000);
    }
}
