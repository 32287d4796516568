/*
 * Lists the videos of one gallery event and opens the chosen one in VideoViewP. onCreate loads the
 * saved identifiers and the eventId extra, then getData posts a request built from them. Each
 * entry of the reply's videosList array becomes one inflated row, and each row carries its own
 * videoPath for its click handler.
 */
package com.school.mtps.schoolparentapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class VideoList extends AppCompatActivity {
    /**
     * Loaded from school_pref in onCreate, with an empty string when a key is absent; getData puts
     * admissionNumber, instCode and branchCode into the query string.
     */
    String admissionNumber="", apiKey = "",instCode="",branchCode="",logo="",schoolNameV="";
    /**
     * Event whose videos are listed, taken from the eventId intent extra when onCreate runs.
     */
    String eventid="";
    /**
     * Label that stays visible unless the server answers with statusCode "1".
     */
    TextView no;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        no = (TextView) findViewById(R.id.textNope);
        SharedPreferences pref = VideoList.this.getSharedPreferences("school_pref", Context.MODE_PRIVATE);
        admissionNumber = pref.getString("admsn_no","");
        apiKey = pref.getString("api_key","");
        instCode = pref.getString("inst_code","");
        branchCode = pref.getString("branch_code","");
        logo = pref.getString("logoUrl","");
        schoolNameV = pref.getString("schoolName","");
        eventid = getIntent().getStringExtra("eventId");
        // getData runs once per onCreate, so a recreated activity fetches and builds the list
        // again.
        getData();
    }
    public void getData(){
        OkHttpRequest request= new OkHttpRequest();
        request.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    final JSONObject jsonObject= new JSONObject(response);
                    if(response != null)
                    {
                        // Only statusCode "1" changes the screen; any other status leaves the list
                        // empty and the label shown.
                        if(jsonObject.optString("statusCode").equalsIgnoreCase("1"))
                        {
                            // The label is hidden before the array is checked, so a success reply
                            // with an empty videosList hides it and adds no rows.
                            no.setVisibility(View.GONE);
                            Log.e("Result", response);
                                // getJSONArray throws if videosList is missing or is not an array;
                                // the catch below logs the exception, and the label stays hidden.
                                final JSONArray jsonArray = jsonObject.getJSONArray("videosList");
                                Log.e("JJJ", ""+jsonArray);
                                if (jsonArray.length() > 0)
                                {
                                    final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.videoList);
                                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    for (int i = 0; i < jsonArray.length(); i++)
                                    {
                                        // The row is inflated with a null parent, so the next line
                                        // sets its layout params by hand to make it full width and
                                        // as tall as its content.
                                        View itemView = inflater.inflate(R.layout.video_item, null);
                                        itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                        final JSONObject videoObject = jsonArray.getJSONObject(i);
                                        TextView title = (TextView) itemView.findViewById(R.id.title);
                                        TextView duration = (TextView) itemView.findViewById(R.id.duration);
                                        TextView descript = (TextView) itemView.findViewById(R.id.description);
                                        RelativeLayout videoRow = (RelativeLayout) itemView.findViewById(R.id.l1);

                                        title.setText(videoObject.optString("videoName"));
                                        // A videoDuration of 12 shows "Duration : 12 Mins "; a
                                        // missing key shows "Duration :  Mins ".
                                        duration.setText("Duration : "+videoObject.optString("videoDuration")+" Mins ");
                                        descript.setText(videoObject.optString("videoDesc"));

                                        // A fresh final local on each iteration, so every row's
                                        // handler opens its own video. The path is passed on as
                                        // the videoUrl extra that VideoViewP reads.
                                        final String videoUrl = videoObject.optString("videoPath");

                                            videoRow.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Intent intent = new Intent(VideoList.this, VideoViewP.class);
                                                    intent.putExtra("videoUrl", videoUrl);
                                                    startActivity(intent);
                                                }
                                            });
                                        // Rows are appended to whatever the container already
                                        // holds; nothing is cleared first.
                                        linearLayout.addView(itemView);
                                    }
                                }


                        }
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
        String url="https://www.schoolportal.example/"+instCode+"/parent/getGalleryVideoListAPI.php?admNo="+admissionNumber+"&instCode="+instCode+"&branchCode="+branchCode+"&eventID="+eventid;
        Log.e("URL",url);
        Request request1= new Request.Builder()
                .url(url).build();
        request.httpPost(VideoList.this, request1);
    }
}
