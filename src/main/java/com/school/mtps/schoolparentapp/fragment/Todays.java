/*
 * Shows one student's attendance for today from JSON stored in "school_pref" under
 * "attendanceDataNew". onCreateView binds the three text views and the status image, then setData
 * reads the "todayAttendance" object. When "statusCode" is "1", it shows either a single-session
 * line or a two-session summary, depending on "numOfSession", and picks the image from the morning
 * value. Any other status code shows a short error toast instead.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.school.mtps.schoolparentapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Todays extends Fragment {
    View v;
    TextView morningToday,aftrnoonToday,todayAttendance;
    ImageView imgPresent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v= inflater.inflate(R.layout.todays_attendance, container, false );
        morningToday =(TextView) v.findViewById(R.id.morningToday);
        aftrnoonToday =(TextView) v.findViewById(R.id.aftrnToday);
        todayAttendance =(TextView) v.findViewById(R.id.todayAtt);
        imgPresent = (ImageView)v.findViewById(R.id.imgPresent);

        // The four views must be bound before this call, because setData writes into them
        // directly.
        setData();
        return v ;

    }


    public void setData(){
        SharedPreferences preferences = getActivity().getSharedPreferences("school_pref", Context.MODE_PRIVATE);
        String data = preferences.getString("attendanceDataNew", "");
        Log.e("RESSSSSS",data);
        try {
            JSONObject jobject = new JSONObject(data);
            // This lookup runs before the status check, so a payload without "todayAttendance"
            // throws here. The catch below then leaves the screen as inflated and shows no toast.
            JSONObject attendance =  jobject.getJSONObject("todayAttendance");
            if(jobject.optString("statusCode").equalsIgnoreCase("1")){
                // The session count is compared as text: "1" gives a single line, "2" gives both
                // session lines, and any other value falls to the last branch.
                if(jobject.optString("numOfSession").equalsIgnoreCase("1")){
                    morningToday.setVisibility(View.GONE);
                    aftrnoonToday.setVisibility(View.GONE);
                    todayAttendance.setText("Today's Attendance : "+attendance.optString("morningAttendance"));
                    if(attendance.optString("morningAttendance").equalsIgnoreCase("absent")){
                        imgPresent.setImageDrawable(getResources().getDrawable(R.drawable.absent));
                    }else if(attendance.optString("morningAttendance").equalsIgnoreCase("NA")){
                        imgPresent.setImageDrawable(getResources().getDrawable(R.drawable.na_icon_new));
                        // The label is replaced so the raw "NA" never shows.
                        todayAttendance.setText("Today's Attendance : Not Available");
                    }else{
                        // Any value that is neither "absent" nor "NA", including a missing one
                        // that optString reads as empty, shows the present image.
                        imgPresent.setImageDrawable(getResources().getDrawable(R.drawable.present));
                    }

                }else if(jobject.optString("numOfSession").equalsIgnoreCase("2")){
                    morningToday.setVisibility(View.VISIBLE);
                    aftrnoonToday.setVisibility(View.VISIBLE);
                    todayAttendance.setText("Today's Attendance Summary");
                    morningToday.setText("Morning Session : "+attendance.optString("morningAttendance"));
                    aftrnoonToday.setText("Afternoon Session : "+attendance.optString("afternoonAttendance"));
                    // With two sessions the image still follows only the morning value. For
                    // example, morning "present" with afternoon "absent" shows the present image.
                    if(attendance.optString("morningAttendance").equalsIgnoreCase("absent")){
                        imgPresent.setImageDrawable(getResources().getDrawable(R.drawable.absent));
                    }else if(attendance.optString("morningAttendance").equalsIgnoreCase("NA")){
                        imgPresent.setImageDrawable(getResources().getDrawable(R.drawable.na_icon_new));
                        todayAttendance.setText("Today's Attendance : Not Available");
                    }else{
                        imgPresent.setImageDrawable(getResources().getDrawable(R.drawable.present));
                    }
                }else{
                    // For an unrecognised session count, only "NA" changes the screen; otherwise
                    // the views keep their layout defaults.
                    if(attendance.optString("morningAttendance").equalsIgnoreCase("NA")){
                        imgPresent.setImageDrawable(getResources().getDrawable(R.drawable.na_icon_new));
                        todayAttendance.setText("Today's Attendance : Not Available");
                    }

                }

            }else{
                // Reached for any statusCode other than "1" (case ignored), including a missing
                // one, which optString reads as empty.
                Toast.makeText(getActivity(),"Error in fetching data. Please try Again.",Toast.LENGTH_SHORT).show();
            }



        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
