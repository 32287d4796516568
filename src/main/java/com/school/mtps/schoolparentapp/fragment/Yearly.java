/*
 * Shows a student's attendance totals for the year and a two-slice pie chart of present versus
 * absent percentages, read from the JSON stored in "school_pref" under "attendanceDataNew".
 * onCreateView binds the text views, then setData fills the totals from "yearSummary" and passes
 * the parsed percentages to setSpinner, which builds the chart. Tapping the details view opens
 * YearlyDetails with the current calendar year as the "year" extra.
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
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.activities.YearlyDetails;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Yearly extends Fragment {
    View v;
    TextView totalClasses,totalPresent,totalAbsent,getDetails,viewMore;
    PieChart monthlyChart;
    /**
     * Holds "1" until setData replaces it with the payload's "numOfSession" text, which happens
     * only when statusCode is "1".
     */
    String noOfSession="1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        v= inflater.inflate(R.layout.yearly_attendance, container, false );
        totalClasses =(TextView) v.findViewById(R.id.totalClasses);
        totalPresent = (TextView)v.findViewById(R.id.totalPresent);
        totalAbsent =(TextView)v.findViewById(R.id.totalabsent);
        getDetails = (TextView)v.findViewById(R.id.getDetails);
        Calendar c = Calendar.getInstance();
        String dayofMOnth = String.valueOf(c.get(Calendar.DATE));
        String mon = String.valueOf(c.get(Calendar.MONTH) + 1);
        // The year is captured once, when the view is created, and the click listener below reuses
        // it, so a later tap still sends this value.
        String year = String.valueOf(c.get(Calendar.YEAR)) ;


        // The text views are bound above because setData writes to them; the chart itself is
        // looked up later, inside setSpinner.
        setData();
        getDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(getActivity(), YearlyDetails.class);
                in.putExtra("year",year);
                startActivity(in);
            }
        });
        return v ;

    }


    public void setData(){
        SharedPreferences preferences = getActivity().getSharedPreferences("school_pref", Context.MODE_PRIVATE);
        String data = preferences.getString("attendanceDataNew", "");
        Log.e("RESSSSSS",data);
        try {
            JSONObject jobject = new JSONObject(data);
            // This lookup comes before the status check, so a missing "yearSummary" throws and
            // skips both the totals and the toast.
            JSONObject attendance =  jobject.getJSONObject("yearSummary");
            if(jobject.optString("statusCode").equalsIgnoreCase("1")){
                noOfSession = jobject.optString("numOfSession");
                int percentagePresent=0;
                int percentageAbsent=0;
                totalClasses.setText("Total Attendance Taken : "+attendance.optString("totalClasses"));
                totalPresent.setText("No. of Days Present : "+attendance.optString("totalPresent"));
                // Both percentages must be whole-number strings. An empty or decimal value such as
                // "92.5" throws NumberFormatException, caught below, and the chart is left out.
                percentagePresent = Integer.parseInt(attendance.optString("percentagePresent"));
                percentageAbsent = Integer.parseInt(attendance.optString("percentageAbsent"));
                // This line runs only after both parses succeed. If either parse fails, classes
                // and present are already filled while the absent line keeps its layout text.
                totalAbsent.setText("No. of Days Absent : "+attendance.optString("totalAbsent"));
                // For example, "85" and "15" become slices of 85 and 15.
                setSpinner(percentagePresent,percentageAbsent);

            }else{
                Toast.makeText(getActivity(),"Error in fetching data. Please try Again.",Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up the chart and builds its data on each call. Entry index 0 is the present value and
     * 1 the absent value, matching the label order and the color order below.
     */
    public void setSpinner(int presentPercent, int absentPercent){
        monthlyChart = (PieChart)v.findViewById(R.id.monthlyChart);
        ArrayList<Entry> valsComp1 = new ArrayList<Entry>();
        // The second argument is the x index, which ties the value to the label at that position
        // in xVals.
        valsComp1.add(new Entry(presentPercent, 0));
        valsComp1.add(new Entry(absentPercent, 1));
        PieDataSet setComp1 = new PieDataSet(valsComp1, "# of Status");
        ArrayList<String> xVals = new ArrayList<String>();
        xVals.add("% Present");
        xVals.add("% Absent");
        PieData data1 = new PieData(xVals, setComp1);
        monthlyChart.setData(data1);
        // The empty description and the disabled legend leave only the slices and their value
        // labels on the chart.
        monthlyChart.setDescription("");
        monthlyChart.getLegend().setEnabled(false);
        // Colors are applied in entry order: the first goes to the present slice and the second to
        // the absent slice.
        setComp1.setColors(new int[] { Color.rgb(148,212,212), Color.rgb(128,189,232),});
        setComp1.setValueTextColor(Color.BLACK);
        setComp1.setValueTextSize(12f);

        // The slices animate along the Y axis over 5000 milliseconds.
        monthlyChart.animateY(5000);
    }
}
