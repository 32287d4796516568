/*
 * Shows the Saturday timetable from the same "timeTableData" JSON in the "school_pref"
 * preferences; no network call is made here. onCreateView inflates the layout, then calls setData,
 * which needs rootView to be set first. setData walks the "timeTable" array, builds one row per
 * entry and adds only the rows whose "day" is Saturday.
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

public class Saturday extends Fragment {
    View rootView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.saturday, container, false);
        setData();
        return rootView;
    }

    /**
     * An empty or missing preference string fails to parse and is caught, leaving the list empty;
     * an object without "timeTable" ends the same way. A row is filled for every entry, but only
     * rows whose day equals "Saturday", ignoring case, are added to saturDayList. A missing field
     * shows as empty text, because optString returns "" for it.
     */
    public void setData(){
        SharedPreferences preferences = getActivity().getSharedPreferences("school_pref", Context.MODE_PRIVATE);
        String data =  preferences.getString("timeTableData","");
        Log.e("RESSSSSS",data);

        try {
            JSONObject parentObject = new JSONObject(data);
            JSONArray jsonArraychild = parentObject.getJSONArray("timeTable");
            Log.e("Tag", " response new data" + jsonArraychild);
            if (jsonArraychild.length() > 0) {
                LinearLayout saturDayList = (LinearLayout) rootView.findViewById(R.id.saturDayList);
                LayoutInflater inflater = (LayoutInflater) this.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for (int i = 0; i < jsonArraychild.length(); i++) {
                    // Inflated with no parent, so the LayoutParams set next give the row full
                    // width and content height inside the LinearLayout.
                    View view1 = inflater.inflate(R.layout.time_table_item, null);
                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    view1.setLayoutParams(lparams);

                    // An entry that is not a JSON object skips only its own row, and the loop goes
                    // on.
                    try {
                        final JSONObject jsonobject = jsonArraychild.getJSONObject(i);
                        TextView period = (TextView) view1.findViewById(R.id.period);
                        TextView fromTime = (TextView) view1.findViewById(R.id.fromTime);
                        TextView toTime = (TextView) view1.findViewById(R.id.toTime);
                        TextView subject = (TextView) view1.findViewById(R.id.subject);
                        TextView teacher = (TextView) view1.findViewById(R.id.teacher);
                        period.setText(jsonobject.optString("Period"));
                        fromTime.setText(jsonobject.optString("fromTime"));
                        toTime.setText(jsonobject.optString("toTime"));
                        subject.setText(jsonobject.optString("subject"));
                        teacher.setText(jsonobject.optString("teacher"));
                        if(jsonobject.optString("day").equalsIgnoreCase("Saturday")){
                            saturDayList.addView(view1);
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
