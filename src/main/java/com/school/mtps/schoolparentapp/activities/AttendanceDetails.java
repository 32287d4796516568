/*
 * Lists one student's daily attendance records for a month and year received as Intent extras.
 * fetchdata requests the records and inflates one row per record into the attdetails container.
 * Each row shows the date, the morning and afternoon marks and the teacher code. When the
 * "noOfSession" extra is "1", the afternoon column is hidden in both the header and every row.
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
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.interpace.OnResponseListener;
import com.school.mtps.schoolparentapp.util.OkHttpRequest;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceDetails extends AppCompatActivity {

    String deviceDate = "";
    String admissionNumber = "";
    String apiKey = "";
    String instCode = "";
    String branchCode = "";
    /**
     * noOfSession is replaced in onCreate by the Intent extra. When that extra is absent it
     * becomes null, and the "1" comparisons treat null as two sessions.
     */
    String year,month,noOfSession="";
    TextView morning,afteroon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SharedPreferences sharedpreferences = getSharedPreferences("school_pref", Context.MODE_PRIVATE);
        admissionNumber = sharedpreferences.getString("admsn_no", "");
        apiKey = sharedpreferences.getString("api_key", "");
        instCode = sharedpreferences.getString("inst_code", "");
        branchCode = sharedpreferences.getString("branch_code", "");

        year=getIntent().getStringExtra("year");
        month=getIntent().getStringExtra("month");
        noOfSession=getIntent().getStringExtra("noOfSession");

        morning=(TextView)findViewById(R.id.mrng);
        afteroon=(TextView)findViewById(R.id.aftrnoon);

        // single-session schools have no afternoon column
        if("1".equalsIgnoreCase(noOfSession)){
            morning.setText("Attendance");
            // INVISIBLE rather than GONE keeps the header cell's space, so the remaining columns
            // stay where they are.
            afteroon.setVisibility(View.INVISIBLE);
        }
        fetchdata(year,month);
    }

    public void fetchdata(String year,String month){

        OkHttpRequest okHttpRequest=new OkHttpRequest();
        okHttpRequest.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // A statusCode of "0" leaves the screen unchanged, as does any code other than
                    // "1".
                    if (jsonObject.optString("statusCode").equalsIgnoreCase("0")) {

                    }
                    else if (jsonObject.optString("statusCode").equalsIgnoreCase("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("attendanceDetails");
                        Log.e("Tag", " response new data" + jsonArray);
                        // An empty array leaves whatever rows are already present.
                        if (jsonArray.length() > 0) {
                            final LinearLayout content = (LinearLayout) findViewById(R.id.attdetails);
                            // Cleared before adding, so a later reply replaces the rows instead of
                            // appending to them.
                            content.removeAllViews();
                            LayoutInflater inflater = (LayoutInflater) getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE);
                            for (int i = 0; i < jsonArray.length(); i++) {

                                // Inflated with no parent, so the row's layout params are set
                                // explicitly below. The margins are in pixels, not dp.
                                View view = inflater.inflate(
                                        R.layout.attendance_details_item, null);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                params.setMargins(10, 5, 10, 5); //substitute parameters for left, top, right, bottom
                                view.setLayoutParams(params);

                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                TextView date = (TextView) view.findViewById(R.id.date);
                                TextView mng = (TextView) view.findViewById(R.id.morning);
                                TextView aftrn = (TextView) view.findViewById(R.id.evening);
                                TextView tchr = (TextView) view.findViewById(R.id.teacher);

                                if("1".equalsIgnoreCase(noOfSession)){
                                    // Hidden in each row to match the hidden afternoon header.
                                    aftrn.setVisibility(View.INVISIBLE);
                                }


                                // optString returns an empty string for a missing key, so a record
                                // without a field shows a blank cell.
                                String attendanceDate = jsonObject1.optString("date");
                                String morng = jsonObject1.optString("morningAttendance");
                                String asfnoon = jsonObject1.optString("afternoonAttendance");
                                String teacher = jsonObject1.optString("teacherCode");


                                date.setText(attendanceDate);
                                mng.setText(morng);
                                aftrn.setText(asfnoon);
                                tchr.setText(teacher);


                                content.addView(view);
                            }

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {

                }
            }
        });


        // Month and year are passed through unencoded, exactly as the Intent supplied them.
        String url="https://www.school-portal.example/"+instCode+"/parent/getAttendanceDetailsAPI.php?admNo="+admissionNumber+"&month="+month+"&year="+year+"&instCode="+instCode+"&branchCode="+branchCode;

        Log.e("URL",url);
        Request request = new Request.Builder()
                .url(url)
                .build();
        okHttpRequest.httpPost(this,request);

    }

}
