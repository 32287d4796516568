/*
 * Shows a single image full screen: it reads the "imgUrl" extra from the launching intent and has
 * Picasso load that URL into the fullImage view. The caller must supply the extra, since it is the
 * only source of the picture.
 */
package com.school.mtps.schoolparentapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.ImageView;

import com.school.mtps.schoolparentapp.R;
import com.squareup.picasso.Picasso;

public class FullImage extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Intent intent = getIntent();
        String imgUrl = intent.getStringExtra("imgUrl");
        Log.e("URL", imgUrl);
        ImageView fullImage = (ImageView) findViewById(R.id.fullImage);
        Picasso.with(FullImage.this).load(imgUrl).into(fullImage);
    }
}
