/*
 * Plays one video from the school server. onCreate reads the videoUrl extra and prefixes it with
 * the server path for the stored institution code. It hands the resulting URI to a VideoView with
 * standard playback controls and shows a cancelable Loading dialog. When the player reports it is
 * prepared, the dialog closes and playback starts.
 */
package com.school.mtps.schoolparentapp.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.school.mtps.schoolparentapp.R;

public class VideoViewP extends AppCompatActivity {
    VideoView videoview;
    String videoUrl="", orgvideoUrl="", admissionNumber="", apiKey = "",instCode="",branchCode="", logo="", schoolNameV="";
    ProgressDialog pDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // getExtras() must be non-null, so this screen has to be launched with extras; VideoList
        // supplies videoUrl as a path relative to the institution's parent folder.
        videoUrl = getIntent().getExtras().getString("videoUrl");
        videoview = (VideoView) findViewById(R.id.videoView);

        SharedPreferences pref = getSharedPreferences("school_pref", Context.MODE_PRIVATE);
        admissionNumber = pref.getString("admsn_no","");
        apiKey = pref.getString("api_key","");
        instCode = pref.getString("inst_code","");
        branchCode = pref.getString("branch_code","");
        logo = pref.getString("logoUrl","");
        schoolNameV = pref.getString("schoolName","");
        // For instCode "abc" and videoUrl "videos/a.mp4", this gives the server path
        // abc/parent/videos/a.mp4.
        orgvideoUrl = "https://schoolportal.example/"+instCode+"/parent/"+videoUrl;
        Log.e("videoUrl", orgvideoUrl);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        // Because the dialog is cancelable, the user can close it with back while the stream is
        // still loading.
        pDialog.setCancelable(true);
        pDialog.show();

        try {
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoview);
            Uri video = Uri.parse(orgvideoUrl);
            videoview.setMediaController(mediaController);
            videoview.setVideoURI(video);

        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }

        videoview.requestFocus();
        // Playback waits for this callback; until it fires, the dialog stays up unless the user
        // cancels it.
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    pDialog.dismiss();
                    videoview.start();
                }
            });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);

            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            }
            else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
