/*
 * Shows every image of one album as rows with the picture, name and description, and opens a
 * tapped image full screen. onCreate reads the stored credentials and the "eventId" extra. getData
 * then fetches the album's image list and inflates one row per image into imageList, loading each
 * picture with Picasso. Tapping a row starts FullImage with that image's URL.
 */
package com.school.mtps.schoolparentapp.activities;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.interpace.OnResponseListener;
import com.school.mtps.schoolparentapp.util.OkHttpRequestFragment;
import com.squareup.picasso.Picasso;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Images extends AppCompatActivity {

    String admissionNumber = "";
    String apiKey = "";
    String instCode = "";
    String branchCode = "";
    String logo = "";
    String schoolNameV = "";
    /**
     * Placeholder text that is hidden once the image list call returns statusCode 1.
     */
    TextView no;
    /**
     * Album id from the launching intent; it must be set before getData builds its URL.
     */
    String eventid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        getSupportActionBar().
                setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        no = (TextView) findViewById(R.id.textNope);
        SharedPreferences prefs = getSharedPreferences("school_pref",
                MODE_PRIVATE);
        admissionNumber = prefs.getString("admsn_no", "");
        apiKey = prefs.getString("api_key", "");
        instCode = prefs.getString("inst_code", "");
        branchCode = prefs.getString("branch_code", "");
        logo = prefs.getString("logoUrl", "");
        schoolNameV = prefs.getString("schoolName", "");

        Intent i = getIntent();
        eventid = i.getStringExtra("eventId");


        getData();
    }

    public void getData() {

        OkHttpRequestFragment okHttpRequest = new OkHttpRequestFragment();
        okHttpRequest.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    if (response != null) {
                        // Any status other than "1", or a missing one, leaves the placeholder
                        // showing and adds no rows.
                        if (jo.optString("statusCode").equalsIgnoreCase("1")) {
                            no.setVisibility(View.GONE);
                            JSONArray result = jo.getJSONArray("imagesList");
                            Log.e("JJJ", result + "");
                            if (result.length() > 0) {
                                LinearLayout imageList = (LinearLayout) findViewById(R.id.imageList);
                                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                for (int i = 0; i < result.length(); i++) {
                                    // Inflated without a parent, so full-width LayoutParams are
                                    // set explicitly.
                                    @SuppressLint("InflateParams") View itemView = inflater.inflate(R.layout.image_item, null);
                                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    itemView.setLayoutParams(param);

                                    JSONObject obj = result.getJSONObject(i);

                                    String imgPath = obj.optString("imagePath");
                                    String name = obj.optString("imageName");
                                    String desc = obj.optString("imageDesc");
                                    String id = obj.optString("imageID");

                                    // Final so each row's click listener opens its own image; the
                                    // same URL feeds both the thumbnail and FullImage.
                                    final String orgImageUrl = "https://school-portal.example/" + instCode + "/parent/" + imgPath + "";
                                    Log.e("OrgImageURl", orgImageUrl);
                                    ImageView imageView = (ImageView) itemView.findViewById(R.id.imageViewlll);

                                    // Picasso loads asynchronously into the row's ImageView, so
                                    // the row is added to the list before the picture arrives.
                                    Picasso.with(Images.this).load(orgImageUrl).into(imageView);
                                    TextView namelll = (TextView) itemView.findViewById(R.id.namelll);
                                    TextView desclll = (TextView) itemView.findViewById(R.id.desclll);


                                    RelativeLayout mainLay = (RelativeLayout) itemView.findViewById(R.id.relMain);
                                    // The whole row is the tap target, not just the picture.
                                    mainLay.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent i = new Intent(Images.this, FullImage.class);
                                            i.putExtra("imgUrl",orgImageUrl);
                                            startActivity(i);

                                        }
                                    });

                                    namelll.setText(name);
                                    desclll.setText(desc);

                                    imageList.addView(itemView);

                                }
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // eventid is URL-encoded like the other query values.
        String url = "https://www.school-portal.example/" + instCode + "/parent/getGalleryImageListAPI.php?admNo=" + Uri.encode(admissionNumber) + "&instCode=" + Uri.encode(instCode) + "&branchCode=" + Uri.encode(branchCode) + "&eventID=" + Uri.encode(eventid) + "";
        Log.e("URL", url);


        Request request = new Request.Builder().url(url).build();
        okHttpRequest.httpPost(Images.this, request);

    }
}
