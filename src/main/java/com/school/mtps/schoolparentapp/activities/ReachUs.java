/*
 * Shows the school's contact screen: the name and logo from saved preferences at once, then the
 * address, email, phone, social links and extra contacts from a server reply. onCreate reads
 * "school_pref", wires the toolbar and the three social icons, loads the logo through Picasso, and
 * finally calls getData. The click handlers and the response listener share the fb, tw and linke
 * fields: the listener fills them and the handlers read them at click time. A tap before the reply
 * arrives, or when the server sends no link, therefore shows a "Coming Soon..." toast.
 */
package com.school.mtps.schoolparentapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.interpace.OnResponseListener;
import com.school.mtps.schoolparentapp.util.OkHttpRequest;
import com.squareup.picasso.Picasso;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReachUs extends AppCompatActivity {
    TextView address1, emailOrg, phoneOrg;
    /**
     * Social page addresses set by the response handler; "" means no link and makes the matching
     * icon show a toast instead of opening a page.
     */
    String fb = "", tw = "", linke = "";
    TextView name;
    /**
     * logoUrl and schoolName come from preferences alone and are shown without waiting for the
     * request; of these fields only instCode goes into the request URL.
     */
    String admissionNumber = "", apiKey = "", instCode = "", branchCode = "", logoUrl = "", schoolName = "";
    TextView no;
    ImageView facebook, linkedin, twitter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reach_us);

        //toolbar action
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //toolbar action end

        SharedPreferences sharedPreferences = getSharedPreferences("school_pref", MODE_PRIVATE);
        admissionNumber = sharedPreferences.getString("admsn_no", "");
        apiKey = sharedPreferences.getString("api_key", "");
        instCode = sharedPreferences.getString("inst_code", "");
        branchCode = sharedPreferences.getString("branch_code", "");
        logoUrl = sharedPreferences.getString("logoUrl", "");
        schoolName = sharedPreferences.getString("schoolName", "");
        no = (TextView) findViewById(R.id.nope);

        facebook = (ImageView) findViewById(R.id.facebook);
        linkedin = (ImageView) findViewById(R.id.linkedin);
        twitter = (ImageView) findViewById(R.id.twitter);
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The link is read on each tap, not when the listener is set, so it picks up
                // whatever the response stored; any non-empty value is parsed as a Uri and handed
                // to ACTION_VIEW.
                if ("".equalsIgnoreCase(fb)) {
                    Toast.makeText(ReachUs.this, "Coming Soon...", Toast.LENGTH_SHORT).show();
                } else {
                    Uri uri = Uri.parse(fb);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });
        linkedin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the Facebook icon, applied to the LinkedIn value.
                if ("".equalsIgnoreCase(linke)) {
                    Toast.makeText(ReachUs.this, "Coming Soon...", Toast.LENGTH_SHORT).show();
                } else {
                    Uri uri = Uri.parse(linke);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule again, applied to the Twitter value.
                if ("".equalsIgnoreCase(tw)) {
                    Toast.makeText(ReachUs.this, "Coming Soon...", Toast.LENGTH_SHORT).show();
                } else {
                    Uri uri = Uri.parse(tw);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });

        ImageView imageSchool;
        name = (TextView) findViewById(R.id.compName);
        address1 = (TextView) findViewById(R.id.compAdd1);
        emailOrg = (TextView) findViewById(R.id.compEmail);
        phoneOrg = (TextView) findViewById(R.id.compPhone);

        imageSchool = (ImageView) findViewById(R.id.companyLogo);
        // Picasso loads the logo asynchronously from the saved URL, apart from the info request.
        Picasso.with(this).load(logoUrl).into(imageSchool);
        name.setText(schoolName);
        getData();
    }

    //method to get company information
    public void getData() {
        OkHttpRequest okHttpRequest = new OkHttpRequest();
        okHttpRequest.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (response != null) {
                        // Only a statusMessage of "Success", in any letter case, fills the views;
                        // any other value leaves the screen with just the name and logo.
                        if (jsonObject.optString("statusMessage").equalsIgnoreCase("Success")) {
                            address1.setText(jsonObject.optString("schoolAddress"));

                            // optString gives "" for missing keys, so a missing email still shows
                            // the bare "Email : " prefix.
                            emailOrg.setText("Email : " + jsonObject.optString("schoolEmail"));
                            phoneOrg.setText("Phone : " + jsonObject.optString("schoolPhone"));
                            // Once stored, these make the social icons open pages instead of
                            // showing the toast.
                            fb = jsonObject.optString("facebook");
                            tw = jsonObject.optString("twitter");
                            linke = jsonObject.optString("linkedin");

                            // Address, email, phone and links are already set at this point, so a
                            // missing additionalDetails array skips only the extra contact rows
                            // through the JSONException catch.
                            JSONArray jsons = jsonObject.getJSONArray("additionalDetails");
                            Log.e("Array", jsons + "");
                            if (jsons.length() > 0) {
                                LinearLayout contentsView = (LinearLayout) findViewById(R.id.addDetails);
                                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                // Rows are appended to addDetails without clearing it, so calling
                                // getData again appends a second set; unlike the notice rows, no
                                // margins are applied.
                                for (int index = 0; index < jsons.length(); index++) {
                                    // With a null parent the item root's layout params are
                                    // dropped, so full-width, wrap-height params are set below.
                                    View itemView = layoutInflater.inflate(R.layout.adddetails_item, null);
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);

                                    itemView.setLayoutParams(layoutParams);
                                    JSONObject childJsonObject = jsons.getJSONObject(index);

                                    TextView title = (TextView) itemView.findViewById(R.id.title);
                                    TextView pname = (TextView) itemView.findViewById(R.id.name);
                                    TextView phone = (TextView) itemView.findViewById(R.id.phone);
                                    TextView email = (TextView) itemView.findViewById(R.id.email);

                                    // An empty or absent email hides the email view. Keys are
                                    // case-sensitive, so each entry must use "Name" and "Phone"
                                    // but lowercase "title" and "email".
                                    if ("".equalsIgnoreCase(childJsonObject.optString("email"))) {
                                        email.setVisibility(View.GONE);
                                    }
                                    title.setText(childJsonObject.optString("title"));
                                    pname.setText(childJsonObject.optString("Name"));
                                    phone.setText(childJsonObject.optString("Phone"));
                                    email.setText(childJsonObject.optString("email"));
                                    contentsView.addView(itemView);
                                }
                            }
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "Failed To Load Data.", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The request has no query string; the school is picked only by the instCode path segment.
        String url = "https://portal.example/" + instCode + "/parent/getReachUsInfoAPI.php";
        Log.e("URL", url);
        Request request = new Request.Builder().url(url).build();
        okHttpRequest.httpPost(this, request);
    }
}
