/*
 * Shows the activity_maps_basic layout and installs its toolbar as this activity's action bar.
 */
package com.school.mtps.schoolparentapp.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.school.mtps.schoolparentapp.R;

public class MapsBasicActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_basic);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Later action-bar calls, such as titles and up navigation, then act on this toolbar.
        setSupportActionBar(toolbar);
    }
}
