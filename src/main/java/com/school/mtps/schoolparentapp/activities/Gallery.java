/*
 * Lists the school's photo albums and lets the parent open an album's images or videos. getData
 * fetches the album summary once from onCreate and inflates one row per album into galleryList.
 * Tapping a row's image count calls getDataForImages, which fetches that album's image paths,
 * turns them into full URLs, saves them to TinyDB under "imageList" and opens SimpleImageActivity.
 * Tapping the video count opens VideoList with the album's event id. The stored credentials must
 * be read in onCreate before getData builds its URL.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mukesh.tinydb.TinyDB;
import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.interpace.OnResponseListener;
import com.school.mtps.schoolparentapp.util.OkHttpRequest;
import com.school.mtps.schoolparentapp.util.OkHttpRequestFragment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gallery extends AppCompatActivity {
    String admissionNumber = "";
    String apiKey = "";
    String instCode = "";
    String branchCode = "";
    String logo = "";
    String schoolNameV = "";
    /**
     * Placeholder text that stays visible unless the summary call returns statusCode 1.
     */
    TextView no;
    /**
     * Image URLs for the most recently requested album. It is rebuilt on each getDataForImages
     * call and is always created as an ArrayList, which the cast before saving relies on.
     */
    List IMAGES;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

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
        // Called only here, so album rows are added to galleryList once; addView appends, so a
        // second call would list the albums again.
        getData();
    }

    public void getData() {
        OkHttpRequest okHttpRequest = new OkHttpRequest();
        okHttpRequest.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    if (response != null) {
                        // Only statusCode "1" renders anything; any other code, or a missing one
                        // (optString gives ""), leaves the placeholder showing.
                        if (jo.optString("statusCode").equalsIgnoreCase("1")) {
                            no.setVisibility(View.GONE);
                            Log.e("Result", response);
                            JSONArray result = jo.getJSONArray("albumsList");
                            Log.e("JJJ", result + "");
                            if (result.length() > 0) {
                                LinearLayout galleryList = (LinearLayout) findViewById(R.id.galleryList);
                                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                for (int i = 0; i < result.length(); i++) {
                                    // Inflated with no parent, so explicit LayoutParams are set to
                                    // make each row full width with wrapped height.
                                    @SuppressLint("InflateParams") View itemView = inflater.inflate(R.layout.gallery_item, null);
                                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    itemView.setLayoutParams(param);

                                    JSONObject obj = result.getJSONObject(i);
                                    TextView title = (TextView) itemView.findViewById(R.id.title);
                                    TextView date = (TextView) itemView.findViewById(R.id.date);
                                    TextView details = (TextView) itemView.findViewById(R.id.details);
                                    TextView images = (TextView) itemView.findViewById(R.id.images);
                                    TextView videos = (TextView) itemView.findViewById(R.id.videos);
                                    String dateAndTime = obj.optString("eventDate");
                                    // The code reads parts[1], so eventDate must contain a space;
                                    // only the text before the first space is shown as the date.
                                    String[] parts = dateAndTime.split(" ");
                                    String dateValue = parts[0];
                                    String timeValue = parts[1];


                                    // Captured as final so each row's click listeners use that
                                    // row's own album id.
                                    final String eventID = obj.optString("eventID");
                                    title.setText(obj.optString("eventName"));
                                    date.setText(dateValue);
                                    details.setText(obj.optString("eventDescription"));
                                    // Counts are shown exactly as the server sends them, for
                                    // example "Images ( 12 )".
                                    images.setText("Images ( " + obj.optString("totalImagesCount") + " )");
                                    videos.setText("Videos ( " + obj.optString("totalVideoCount") + " )");

                                    images.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                          getDataForImages(eventID);
                                        }
                                    });

                                    videos.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent i = new Intent(Gallery.this, VideoList.class);
                                            // The album id travels to VideoList as the "eventId"
                                            // extra.
                                            i.putExtra("eventId", eventID);
                                            startActivity(i);
                                        }
                                    });


                                    galleryList.addView(itemView);

                                }
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        String url = "https://www.school-portal.example/" + instCode + "/parent/getGallerySummaryAPI.php?admNo=" + Uri.encode(admissionNumber) + "&instCode=" + Uri.encode(instCode) + "&branchCode=" + Uri.encode(branchCode) + "";
        Log.e("URL", url);


        Request request = new Request.Builder().url(url).build();
        okHttpRequest.httpPost(Gallery.this, request);

    }


    public void getDataForImages(String eventid) {
        // Reset on every tap so the previous album's URLs never mix into the new list.
        IMAGES = new ArrayList<>();

        OkHttpRequestFragment okHttpRequest = new OkHttpRequestFragment();
        okHttpRequest.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    if (response != null) {
                        if (jo.optString("statusCode").equalsIgnoreCase("1")) {
                            JSONArray result = jo.getJSONArray("imagesList");
                            Log.e("JJJ", result + "");
                            if (result.length() > 0) {
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject obj = result.getJSONObject(i);
                                    String imgPath = obj.optString("imagePath");
                                    String name = obj.optString("imageName");
                                    String desc = obj.optString("imageDesc");
                                    String id = obj.optString("imageID");
                                    // Each imagePath is appended to a base built from instCode to
                                    // form the URL the viewer loads.
                                    String imageUrl = "https://school-portal.example/" + instCode + "/parent/" + imgPath + "";
                                      IMAGES.add(imageUrl);


                                }

                                TinyDB tinydb = new TinyDB(getApplicationContext());
                                // Removing before putting leaves exactly this album's URLs under
                                // "imageList".
                                tinydb.remove("imageList");
                                tinydb.putListString("imageList", (ArrayList<String>) IMAGES);

                                Log.e("IMAGES_URL","" + IMAGES);

                                // The viewer only opens when at least one image came back; an
                                // empty album or a non-"1" status gives no visible result.
                                Intent intent = new Intent(Gallery.this,SimpleImageActivity.class);
                                intent.putExtra("com.nostra13.example.universalimageloader.FRAGMENT_INDEX", 1);
                                startActivity(intent);
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Same query as the summary call, plus the encoded eventID of the tapped album.
        String url = "https://www.school-portal.example/" + instCode + "/parent/getGalleryImageListAPI.php?admNo=" + Uri.encode(admissionNumber) + "&instCode=" + Uri.encode(instCode) + "&branchCode=" + Uri.encode(branchCode) + "&eventID=" + Uri.encode(eventid) + "";
        Log.e("URL", url);


        Request request = new Request.Builder().url(url).build();
        okHttpRequest.httpPost(Gallery.this, request);

    }
}
