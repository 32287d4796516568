/*
 * Activity that only displays the static timetable layout and loads no data.
 */
package com.school.mtps.schoolparentapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Time_table extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_table);
    }
}
