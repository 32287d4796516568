/*
 * Builds the Thursday timetable screen from timetable JSON stored in the "school_pref" preferences
 * under "timeTableData". onCreateView inflates the layout and keeps it in v, then setData parses
 * the stored JSON and walks its "timeTable" array. For each entry it creates a row view and fills
 * the row's five text fields, but adds the row to the day's list only when the entry's "day" is
 * Thursday. Nothing is fetched here: the screen shows whatever was stored before it opened, and a
 * parse failure leaves the list empty.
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

public class Thursday  extends Fragment  {
    View v;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // v must be assigned before setData runs, because setData finds the list container through
        // it.
        v= inflater.inflate(R.layout.thursday, container, false );
        setData();
        return v ;

    }


    public void setData(){
        SharedPreferences preferences = getActivity().getSharedPreferences("school_pref", Context.MODE_PRIVATE);
        // When the key is absent, the empty default is not valid JSON, so the constructor below
        // throws and the outer catch leaves the list empty.
        String data = preferences.getString("timeTableData", "");
        Log.e("RESSSSSS",data);
        try {
            JSONObject jobject = new JSONObject(data);
            JSONArray jobj_List =  jobject.getJSONArray("timeTable");
            Log.e("Tag", " response new data" +jobj_List);
            if(jobj_List.length()>0){

               LinearLayout thursDayList = (LinearLayout)v.findViewById(R.id.thursDayList);
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for(int i=0 ; i<jobj_List.length();i++){
                    // A row inflated without a parent loses its root layout params, so full width
                    // and wrapped height are set on the next line.
                    View addView = inflater.inflate(R.layout.time_table_item, null);
                    addView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    try {
                        JSONObject timeTableObject = jobj_List.getJSONObject(i);
                        TextView period = (TextView)addView.findViewById(R.id.period);
                        TextView fromTime = (TextView)addView.findViewById(R.id.fromTime);
                        TextView toTime = (TextView)addView.findViewById(R.id.toTime);
                        TextView sub = (TextView)addView.findViewById(R.id.subject);
                        TextView teacher = (TextView)addView.findViewById(R.id.teacher);

                        period.setText(timeTableObject.optString("Period"));
                        fromTime.setText(timeTableObject.optString("fromTime"));
                        toTime.setText(timeTableObject.optString("toTime"));
                        sub.setText(timeTableObject.optString("subject"));
                        teacher.setText(timeTableObject.optString("teacher"));
                        // only entries for this day are shown
                        if(timeTableObject.optString("day").equalsIgnoreCase("Thursday")){
                            // Every entry gets a row, but only matching rows are attached.
                            // optString reads a missing "day" as empty, which never matches, while
                            // "THURSDAY" in any case does.
                            thursDayList.addView(addView);
                        }
                    } catch (JSONException e) {
                        // A malformed entry is skipped on its own, and the loop carries on with
                        // the next index.
                        e.printStackTrace();
                    }


                }


            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
