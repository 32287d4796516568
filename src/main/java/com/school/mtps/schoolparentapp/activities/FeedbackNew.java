/*
 * Shows the parent's list of feedback, complaint and query requests and offers a floating menu to
 * create a new one. onCreate binds the views, reads login details from school_pref and wires three
 * menu buttons, each opening FeedbackNew2 with a different "key" extra. getData then requests the
 * list and rebuilds linearLayout with one clickable card per request. getData runs in both
 * onCreate and onResume, so a first launch requests the list twice, and returning from another
 * screen reloads it. Tapping a card opens ReplyToFeedBack with that request's ids, type, subject
 * and recipient.
 */
package com.school.mtps.schoolparentapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.interpace.OnResponseListener;
import com.school.mtps.schoolparentapp.util.OkHttpRequestFragment;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackNew extends AppCompatActivity {
    LinearLayout linearLayout;
    FloatingActionButton floatingActionButton1;
    FloatingActionButton floatingActionButton2;
    FloatingActionButton floatingActionButton3;
    FloatingActionMenu materialDesignFAM;
    TextView nope;

/**
 * Read from school_pref in onCreate before getData builds its URL from them; each is empty when
 * not stored.
 */
String admissionNumber="";
    String apiKey="";
    String instCode="";
    String branchCode="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_new);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        linearLayout = (LinearLayout) findViewById(R.id.feedbacklist);
        SharedPreferences logindet = this.getSharedPreferences("school_pref", Context.MODE_PRIVATE);
        admissionNumber = logindet.getString("admsn_no", "");
        apiKey = logindet.getString("api_key", "");
        instCode = logindet.getString("inst_code", "");
        branchCode = logindet.getString("branch_code", "");

        materialDesignFAM = (FloatingActionMenu) findViewById(R.id.material_design_android_floating_action_menu);
        floatingActionButton1 = (FloatingActionButton) findViewById(R.id.material_design_floating_action_menu_item1);
        floatingActionButton2 = (FloatingActionButton) findViewById(R.id.material_design_floating_action_menu_item2);
        floatingActionButton3 = (FloatingActionButton) findViewById(R.id.material_design_floating_action_menu_item3);
        nope = (TextView) findViewById(R.id.nope);
        // The three buttons differ only in the "key" extra passed to FeedbackNew2: Feedback,
        // Complaints or Queries.
        floatingActionButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FeedbackNew.this, FeedbackNew2.class);
                intent.putExtra("key", "Feedback");
                startActivity(intent);
            }
        });

        floatingActionButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FeedbackNew.this,FeedbackNew2.class);
                intent.putExtra("key","Complaints");
                startActivity(intent);
            }
        });

        floatingActionButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FeedbackNew.this,FeedbackNew2.class);
                intent.putExtra("key","Queries");
                startActivity(intent);
            }
        });

        // Fetches once here, and onResume fetches again right after, since it always follows
        // onCreate.
        getData();
    }

    public void getData() {
        OkHttpRequestFragment getFeedbackdetails = new OkHttpRequestFragment();
        getFeedbackdetails.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String Result) {
                try {

                    JSONObject jobject = new JSONObject(Result);
                    Log.e("Res",Result);
                    if(Result!=null) {
                        // Only status "1" hides the empty-state text and rebuilds the list; any
                        // other status leaves the current cards as they are.
                        if (jobject.optString("statusCode").equalsIgnoreCase("1")) {
                            nope.setVisibility(View.GONE);
                            JSONArray feedbackRequestDetails = jobject.getJSONArray("feedbackRequestDetails");
                            // Clearing first keeps the repeated fetches from onCreate and onResume
                            // from stacking duplicate cards.
                            linearLayout.removeAllViews();
                            // An empty array leaves the list cleared with no cards, and the
                            // empty-state text stays hidden because it was already set to GONE
                            // above.
                            if (feedbackRequestDetails.length() > 0) {
                                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                for (int i = 0; i < feedbackRequestDetails.length(); i++) {
                                    // The card is inflated without a parent, so its params are set
                                    // here; setMargins takes pixels, giving 10 on the left and
                                    // right and 5 on the top and bottom.
                                    View view = layoutInflater.inflate(R.layout.feedback_item, null);
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    layoutParams.setMargins(10, 5, 10, 5);
                                    view.setLayoutParams(layoutParams);

                                    // Final so each card's click listener captures its own request
                                    // object.
                                    final JSONObject parentObject = feedbackRequestDetails.getJSONObject(i);

                                    TextView typeNew = (TextView) view.findViewById(R.id.type);
                                    TextView to = (TextView) view.findViewById(R.id.to);
                                    TextView sub = (TextView) view.findViewById(R.id.subject);
                                    TextView content = (TextView) view.findViewById(R.id.content);
                                    TextView date = (TextView) view.findViewById(R.id.dateNew);
                                    RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.mainlayout);

                                    typeNew.setText(parentObject.optString("requestType"));
                                    date.setText(parentObject.optString("createdOn"));
                                    // Html.fromHtml renders the bold label prefix, with the field
                                    // value appended after it.
                                    to.setText(Html.fromHtml("<b>To : </b>"+parentObject.optString("assignedTo")));
                                    sub.setText(Html.fromHtml("<b>Subject : </b>"+parentObject.optString("subject")));
                                    content.setText(Html.fromHtml("<b>Content : </b>"+parentObject.optString("message")));

                                    // Type matching ignores case: Feedback is green, Queries blue
                                    // and Complaints red, and any other type keeps the layout's
                                    // colour.
                                    if(parentObject.optString("requestType").equalsIgnoreCase("Feedback")) {
                                        typeNew.setTextColor(getResources().getColor(R.color.green));
                                    }else if(parentObject.optString("requestType").equalsIgnoreCase("Queries")) {
                                        typeNew.setTextColor(getResources().getColor(R.color.blue));
                                    }else if(parentObject.optString("requestType").equalsIgnoreCase("Complaints")) {
                                        typeNew.setTextColor(getResources().getColor(R.color.colorRed));
                                    }

                                    // The whole card is the click target; optString gives an empty
                                    // extra for any missing field.
                                    mainLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(FeedbackNew.this,ReplyToFeedBack.class);
                                            intent.putExtra("parentID",parentObject.optString("parentID"));
                                            intent.putExtra("requestType",parentObject.optString("requestType"));
                                            intent.putExtra("subject",parentObject.optString("subject"));
                                            intent.putExtra("to",parentObject.optString("assignedTo"));
                                            intent.putExtra("toKey",parentObject.optString("assignedToKey"));
                                            startActivity(intent);
                                        }
                                    });
                                    linearLayout.addView(view);

                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // On a parse error the list keeps whatever it held when the error was thrown,
                    // which can be a partly rebuilt set of cards.
                    e.printStackTrace();
                }
            }
        });

        // Builds the query from the stored admission number, institution code and branch code;
        // instCode is also a path segment.
        String URL = "https://www.schoolportal.example/"+instCode+"/parent/getStudFeedbackListAPI.php?admNo="+admissionNumber+"&instCode="+instCode+"&branchCode="+branchCode;
        Log.e("URL", URL);
        getFeedbackdetails.httpPost(this, new Request.Builder().url(URL).build());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the foreground, including after the screens opened
        // from here close.
        getData();
    }

}
