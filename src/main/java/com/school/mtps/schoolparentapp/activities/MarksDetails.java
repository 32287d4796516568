/*
 * Shows the marks for one class, term and test chosen in Marks. onCreate reads the stored login
 * values and the six extras passed by Marks, and writes a heading from the names. getData then
 * requests the marks using the keys. A statusCode of "1" turns each returned record into a row in
 * the marks list, and "0" replaces the content with the empty-state view.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.interpace.OnResponseListener;
import com.school.mtps.schoolparentapp.util.OkHttpRequest;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarksDetails extends AppCompatActivity {
    RelativeLayout relativeLayout;
    LinearLayout linearLayout, sss;
    View item;

    String admissionNumber = "", apiKey = "", instCode = "", branchCode = "";
    String className = "";
    String termName = "";
    String testName = "";
    String classKey = "";
    String termKey = "";
    String testKey = "";

    TextView request, status,textDummy;
    TextView no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.activity_marks_details);
        //Setting toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //Load Values from shared preference
        SharedPreferences pref = getSharedPreferences("school_pref", Context.MODE_PRIVATE);
        admissionNumber = pref.getString("admsn_no", "");
        apiKey = pref.getString("api_key", "");
        instCode = pref.getString("inst_code", "");
        branchCode = pref.getString("branch_code", "");

        // no is the empty-state view and sss is the container for the content, and getData
        // switches between them.
        no = (TextView) findViewById(R.id.nope);
        sss = (LinearLayout) findViewById(R.id.sss);
        textDummy = (TextView) findViewById(R.id.textDummy);

        // getStringExtra returns null when an extra is missing. When concatenated, null becomes
        // the text "null", both in the URL and in the heading.
        classKey = getIntent().getStringExtra("classkey");
        termKey = getIntent().getStringExtra("termkey");
        testKey = getIntent().getStringExtra("testkey");

        className = getIntent().getStringExtra("className");
        termName = getIntent().getStringExtra("termName");
        testName = getIntent().getStringExtra("testName");

        // For example, the names "VII", "Term 1" and "FA1" produce "Marksheet for VII / Term 1 /
        // FA1 . ".
        textDummy.setText("Marksheet for "+className+" / "+termName+" / "+testName+" . ");
        getData();
    }


    public void getData(){
        final OkHttpRequest httpRequest = new OkHttpRequest();
        // Setting response listener
        httpRequest.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);

                    // "0" and "1" are checked separately, so any other statusCode leaves the
                    // screen as it was.
                    if (object.optString("statusCode").equalsIgnoreCase("0")) {
                        no.setVisibility(View.VISIBLE);
                        sss.setVisibility(View.GONE);

                    }

                    if (object.optString("statusCode").equalsIgnoreCase("1")) {
                        JSONArray jarray = object.getJSONArray("marksDetails");
                        Log.e("Tag"," response new data"+jarray);
                        // An empty array adds no rows, and the content container stays visible.
                        if (jarray.length() > 0) {
                            linearLayout = (LinearLayout) findViewById(R.id.marksList);
                            // Old rows are cleared first, so handling a response again replaces
                            // the rows instead of adding to them.
                            linearLayout.removeAllViews();
                            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                            for (int i = 0; i < jarray.length(); i++) {
                                // Inflating with no parent drops the layout parameters set in the
                                // XML, which is why width and height are set again on the next
                                // lines.
                                item = inflater.inflate(R.layout.marks_new_item2, null);

                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                item.setLayoutParams(lp);

                                JSONObject rec = jarray.getJSONObject(i);
                                TextView subject = (TextView) item.findViewById(R.id.subject);
                                TextView newmarks = (TextView) item.findViewById(R.id.marks);
                                TextView sno = (TextView) item.findViewById(R.id.sno);
                                TextView outOf = (TextView) item.findViewById(R.id.outOf);
                                // optString gives "" for a missing field, so a row still appears
                                // with that cell blank.
                                outOf.setText(rec.optString("maxMarks"));
                                // The serial number column shows the grade
                                sno.setText(rec.optString("grade"));
                                subject.setText(rec.optString("subject"));
                                newmarks.setText(rec.optString("marks"));
                                // Rows are added in the same order as they appear in the response.
                                linearLayout.addView(item);
                            }

                        }

                    }
                } catch (JSONException e) {
                    // A parse error stops the loop partway through, and any rows already added
                    // stay on screen.
                    e.printStackTrace();
                } catch (Exception e) {

                }
            }
        });

        // The class key is sent in the "degree" parameter.
        String url = "https://www.school-portal.example/" + instCode + "/parent/getMarksAPI.php?admNo=" + admissionNumber + "&termCode=" + termKey + "&testCode=" + testKey + "&degree=" + classKey + "&instCode=" + instCode + "&branchCode=" + branchCode;
        Log.e("URL===>", url);
        Request request = new Request.Builder().url(url).build();
        httpRequest.httpPost(MarksDetails.this, request);
    }




}
