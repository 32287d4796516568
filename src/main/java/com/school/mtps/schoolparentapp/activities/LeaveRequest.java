/*
 * Hosts the leave-request form fragment under a toolbar whose back arrow closes the activity.
 */
package com.school.mtps.schoolparentapp.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.fragment.LeaveRequestF;

public class LeaveRequest extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_request);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // LeaveRequestF finishes this activity once the request is accepted
        if (savedInstanceState == null) {
            // Added only on first creation; after a rotation the fragment manager restores the
            // existing fragment, and adding again would stack a second form.
            getSupportFragmentManager().beginTransaction().add(R.id.container, new LeaveRequestF()).commit();
        }
    }
}
