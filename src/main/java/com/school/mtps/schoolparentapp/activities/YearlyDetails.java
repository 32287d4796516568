/*
 * Shows month-by-month attendance for one year. onCreate loads the stored identifiers and the year
 * extra and passes the year to fetchdata, which posts a query built from them. When the JSON reply
 * has statusCode "1", each entry of attendanceDetails becomes one inflated row showing the month,
 * classes taken, days present and percentage.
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

public class YearlyDetails extends AppCompatActivity {
    /**
     * Read from school_pref in onCreate before fetchdata runs, since the request URL is built from
     * admissionNumber, instCode and branchCode.
     */
    String admissionNumber="", apiKey = "",instCode="",branchCode="";
    String year;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yearly_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SharedPreferences pref = getSharedPreferences("school_pref", Context.MODE_PRIVATE);
        admissionNumber = pref.getString("admsn_no","");
        apiKey = pref.getString("api_key","");
        instCode = pref.getString("inst_code","");
        branchCode = pref.getString("branch_code","");
        // Year to report on, passed by the caller as the year extra.
        year = getIntent().getStringExtra("year");
        fetchdata(year);

    }
    /**
     * The year parameter hides the field of the same name, and the URL uses the parameter.
     */
    public void fetchdata(final String year) {
        OkHttpRequest okHttpRequest = new OkHttpRequest();
        okHttpRequest.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String response) {
                JSONObject js = null;
                try {
                    js = new JSONObject(response);
                    if(js.optString("statusCode").equalsIgnoreCase("0"))
                    {
                    }
                    // Only statusCode "1" fills the screen; "0" and any other value leave it as it
                    // is.
                    if (js.optString("statusCode").equalsIgnoreCase("1")) {
                        // getJSONArray throws JSONException when attendanceDetails is missing or
                        // is not an array, and the catch below prints it.
                        JSONArray array = js.getJSONArray("attendanceDetails");
                        Log.e("Tag", " response new data" + array);
                        // With an empty array, the container is neither cleared nor filled.
                        if (array.length() > 0)
                        {
                            LinearLayout viewId = (LinearLayout) findViewById(R.id.yearlyDetails);
                            // Clearing before adding means a repeat call replaces the rows rather
                            // than appending a second copy.
                            viewId.removeAllViews();
                            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            for (int i = 0; i < array.length(); i++)
                            {
                                View itemView = inflater.inflate(R.layout.yearly_item, null);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // Margins are in pixels: 10 on the left and right and 5 on the top
                                // and bottom of each row.
                                layoutParams.setMargins(10,5,10,5);
                                itemView.setLayoutParams(layoutParams);
                                JSONObject monthObject = array.getJSONObject(i);

                                TextView month = (TextView) itemView.findViewById(R.id.month);
                                TextView taken = (TextView) itemView.findViewById(R.id.totalTaken);
                                TextView present = (TextView) itemView.findViewById(R.id.present);
                                TextView percent = (TextView) itemView.findViewById(R.id.percent);

                                String month1 = monthObject.optString("month");
                                String totalTaken = monthObject.optString("totalTaken");
                                String totalPresent = monthObject.optString("totalPresent");
                                String presentPercentage = monthObject.optString("presentPercentage");
                                month.setText(month1);
                                taken.setText(totalTaken);
                                present.setText(totalPresent);
                                // A presentPercentage of "92.5" is shown as "92.5%"; a missing key
                                // shows just "%".
                                percent.setText(presentPercentage + "%");

                                viewId.addView(itemView);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e)
                {}
            }
        });
        String url="https://www.schoolportal.example/"+instCode+"/parent/getAttendanceYearDetailsAPI.php?admNo="+admissionNumber+"&year="+year+"&instCode="+instCode+"&branchCode="+branchCode;
        Log.e("URL",url);
        Request request = new Request.Builder()
                .url(url).build();
        okHttpRequest.httpPost(YearlyDetails.this, request);

    }

}
