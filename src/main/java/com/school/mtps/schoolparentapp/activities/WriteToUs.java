/*
 * Menu screen whose three text entries each open another activity: feedback opens FeedbackNew,
 * leave request opens LeaveRequest and reach-us opens ReachUs. The toolbar's up arrow closes the
 * screen.
 */
package com.school.mtps.schoolparentapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.school.mtps.schoolparentapp.R;

public class WriteToUs extends AppCompatActivity {
TextView feedback, leave, reachus;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_to_us);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        feedback = (TextView) findViewById(R.id.feedback);
        leave = (TextView) findViewById(R.id.leave_req);
        reachus = (TextView) findViewById(R.id.reachToUs);
        // Each handler starts its activity on top of this one without finishing it, so pressing
        // back returns here.
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(WriteToUs.this, FeedbackNew.class);
                startActivity(i);
            }
        });
        leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(WriteToUs.this, LeaveRequest.class);
                startActivity(i);
            }
        });
        reachus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(WriteToUs.this, ReachUs.class);
                startActivity(i);
            }
        });
    }
}
