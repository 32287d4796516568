/*
 * Shows one feedback conversation for the current student and lets the parent post a reply to it.
 * onCreate reads the student and institution codes from the "school_pref" preferences and the
 * thread details (parent ID, recipient key, subject, request type) from the launching intent. It
 * then loads the thread with getData. A reply goes through sendData, which sends the text as query
 * parameters. Once the server answers with status code "1", sendData clears the input and calls
 * getData again so the new message shows. Both requests read the fields filled in onCreate, so
 * those must be set before either call.
 */
package com.school.mtps.schoolparentapp.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.interpace.OnResponseListener;
import com.school.mtps.schoolparentapp.util.OkHttpRequestFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyToFeedBack extends AppCompatActivity {
    LinearLayout linearLayout;
    EditText replyText;
    /**
     * The "" defaults are replaced in onCreate, and getStringExtra returns null for any extra the
     * intent lacks, so these can end up null.
     */
    String parentID = "", to = "",toKey = "", subject = "", type = "";
    /**
     * Read from "school_pref" in onCreate; each is "" when its key is missing.
     */
    String admissionNumber = "", apiKey = "", instCode = "", branchCode = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_to_feed_back);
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
        replyText = (EditText) findViewById(R.id.replyText);
        SharedPreferences sharedPref = getSharedPreferences("school_pref", MODE_PRIVATE);
        admissionNumber = sharedPref.getString("admsn_no", "");
        apiKey = sharedPref.getString("api_key", "");
        instCode = sharedPref.getString("inst_code", "");
        branchCode = sharedPref.getString("branch_code", "");
        parentID = getIntent().getStringExtra("parentID");
        to = getIntent().getStringExtra("to");
        toKey = getIntent().getStringExtra("toKey");
        subject = getIntent().getStringExtra("subject");
        type = getIntent().getStringExtra("requestType");

        // The thread is requested once here, before any reply can be sent, and again after each
        // successful send.
        getData();

       findViewById(R.id.sendReply).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // The text must be at least two characters after trimming: " a " trims to "a"
               // (length 1) and gets the toast, while "ok" is sent.
               if(replyText.getText().toString().trim().length() >= 2){
                   sendData();
               }else {
                   Toast.makeText(ReplyToFeedBack.this, "Please enter valid text!!", Toast.LENGTH_SHORT).show();
               }
           }
       });
    }

    public void sendData(){
        String message = replyText.getText().toString().trim();
        // Starts from the raw subject, so if encoding throws, the subject is sent unencoded and
        // the message is sent trimmed but unencoded. UTF-8 is a charset every Java platform must
        // support, so that path is not expected to run.
        String encodedSubject = subject;
        // Encode the user's text so it cannot break or add query parameters
        try {
            // URLEncoder uses form encoding: "See you & bye" becomes "See+you+%26+bye".
            message = URLEncoder.encode(message, "UTF-8");
            encodedSubject = URLEncoder.encode(subject, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        OkHttpRequestFragment okHttpRequestFragment = new OkHttpRequestFragment();
        // Only statusCode "1" (compared case-insensitively) counts as success. Any other status
        // does nothing and shows no message.
        okHttpRequestFragment.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    // A body that is not JSON throws JSONException here, which is caught and only
                    // printed, so the user sees nothing.
                    JSONObject jsonObject = new JSONObject(result);
                   if(result != null && jsonObject.optString("statusCode").equalsIgnoreCase("1")){
                       Toast.makeText(getApplicationContext(), "Sent Successfully!!", Toast.LENGTH_LONG).show();
                       replyText.setText("");
                       // Reloads the whole thread so the reply just sent appears in the list.
                       getData();
                   }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Only subject and message are encoded; the admission number, parent ID, type, recipient
        // key and the codes go into the query exactly as they were read.
        String URL="https://portal.example"+"/" + instCode +"/parent/postStudFeedbackAPI.php?admNo="+admissionNumber+"&parentID="+parentID+"&reqType="+type+"&assignedTo="+toKey+"&subject="+encodedSubject+"&message="+message+"&updatedBy="+admissionNumber+"&instCode="+instCode+"&branchCode="+branchCode;

        Log.e("URL", URL);
        Request request = new Request.Builder()
                .url(URL)
                .build();
        // The request only sets a URL; the answer comes back through the listener set above.
        okHttpRequestFragment.httpPost(ReplyToFeedBack.this, request);

    }

    /**
     * Fetches every message for this parent and student and rebuilds the list from scratch on
     * success.
     */
    public void getData(){
        OkHttpRequestFragment okHttpRequestFragment = new OkHttpRequestFragment();
        okHttpRequestFragment.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("RESULT", result);
                   if(result != null && jsonObject.optString("statusCode").equalsIgnoreCase("1")){
                       JSONArray jsonArray = jsonObject.getJSONArray("feedbackCompleteDetails");
                       // The old rows are cleared only after a successful response, so a failed
                       // reload leaves the previous thread on screen.
                       linearLayout.removeAllViews();
                       // An empty array leaves the list empty, with no placeholder.
                       if(jsonArray.length() > 0){
                           LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                           for(int i = 0 ; i < jsonArray.length(); i ++) {
                               // The row is inflated with no parent, so its layout params are set
                               // by hand on the next lines.
                               View convertView = inflater.inflate(R.layout.reply_feedback_item, null);
                               LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                               params.setMargins(10,5,10,5);
                               convertView.setLayoutParams(params);
                               JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                               TextView fromTxt = (TextView) convertView.findViewById(R.id.from);
                               TextView to = (TextView) convertView.findViewById(R.id.to);
                               TextView content = (TextView) convertView.findViewById(R.id.content);
                               TextView time = (TextView) convertView.findViewById(R.id.time);
                               LinearLayout mainLayout = (LinearLayout) convertView.findViewById(R.id.mainLayout);
                               fromTxt.setText(jsonObject1.optString("assignedTo"));
                               to.setText(jsonObject1.optString("assignedTo"));
                               content.setText(jsonObject1.optString("message"));
                               time.setText(jsonObject1.optString("updatedOn"));
                               // The admission number is compared case-insensitively. With
                               // admissionNumber "A12" and a row where updatedBy is "a12" and
                               // assignedTo is "Teacher", the row shows "You" and "To : Teacher",
                               // shifted right by a 110 left margin with END gravity. Otherwise
                               // the sender is updatedBy, and the recipient reads "To : You" when
                               // assignedTo matches the admission number.
                               if(jsonObject1.optString("updatedBy").equalsIgnoreCase(admissionNumber)){
                                   LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                   parms.setMargins(110,0,0,0);
                                   parms.gravity = Gravity.END;
                                   mainLayout.setLayoutParams(parms);
                                   fromTxt.setText("You");
                                   to.setText("To : " + jsonObject1.optString("assignedTo"));
                               }else {
                                   fromTxt.setText(jsonObject1.optString("updatedBy"));
                                   if(jsonObject1.optString("assignedTo").equalsIgnoreCase(admissionNumber)){
                                       to.setText("To : You");
                                   }else {
                                       to.setText("To : " + jsonObject1.optString("assignedTo"));
                                   }
                               }
                               // Rows are appended in the order the array gives them.
                               linearLayout.addView(convertView);
                           }
                       }
                   }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The query carries admission number, institution and branch codes and parent ID without
        // encoding.
        String URL="https://www.portal.example"+"/" + instCode +"/parent/getStudFeedbackDetailsAPI.php?admNo="+admissionNumber+"&instCode="+instCode+"&branchCode="+branchCode+"&parentID="+parentID;

        Log.e("URL", URL);
        Request request = new Request.Builder()
                .url(URL)
                .build();
        okHttpRequestFragment.httpPost(ReplyToFeedBack.this, request);
    }
}
