/*
 * Shows Friday's periods from a timetable cached in preferences. onCreateView inflates the friday
 * layout and calls setData, which reads the stored JSON under timeTableData. setData then walks
 * its timeTable array and adds a row to friDayList for each entry whose day is Friday. Each row
 * shows the period, start and end times, subject and teacher.
 */
package com.school.mtps.schoolparentapp.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.school.mtps.schoolparentapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Friday extends Fragment {
    View v;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.friday, container, false);

        setData();

        return v;
    }


    public void setData(){
        SharedPreferences prf = getActivity().getSharedPreferences("school_pref", Context.MODE_PRIVATE);
        // With no stored timetable the default is an empty string, which the JSONObject
        // constructor rejects; the outer catch then leaves the list empty.
        String timetableData = prf.getString("timeTableData","");

        Log.e("RESSSSSS",timetableData);


        try {
            JSONObject timeTableObj = new JSONObject(timetableData);

            JSONArray jsonArray = timeTableObj.getJSONArray("timeTable");
            Log.e("Tag", " response new data" + jsonArray);
            if (jsonArray.length() > 0) {

                LinearLayout time_table_item_ly = (LinearLayout) v.findViewById(R.id.friDayList);
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                for(int index =0;index <jsonArray.length();index++){
                    // Every entry is inflated and filled, but only Friday rows are attached below.
                    View myView = inflater.inflate(R.layout.time_table_item, null);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    myView.setLayoutParams(params);
                    // A malformed entry is skipped on its own while the loop goes on with the next
                    // one.
                    try {
                        JSONObject timeTableObject = jsonArray.getJSONObject(index);

                        TextView period = (TextView)myView.findViewById(R.id.period);
                        TextView fromTime = (TextView)myView.findViewById(R.id.fromTime);
                        TextView toTime = (TextView)myView.findViewById(R.id.toTime);
                        TextView subject = (TextView)myView.findViewById(R.id.subject);
                        TextView teacher = (TextView)myView.findViewById(R.id.teacher);

                        period.setText(timeTableObject.optString("Period"));
                        fromTime.setText(timeTableObject.optString("fromTime"));
                        toTime.setText(timeTableObject.optString("toTime"));
                        subject.setText(timeTableObject.optString("subject"));
                        teacher.setText(timeTableObject.optString("teacher"));

                        // The match ignores case, so "friday" and "FRIDAY" both count.
                        if (timeTableObject.optString("day").equalsIgnoreCase("Friday")){
                            time_table_item_ly.addView(myView);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
