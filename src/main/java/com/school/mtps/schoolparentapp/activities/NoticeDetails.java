/*
 * Shows one notice from intent extras whose keys end in "V", using AssignmentDetails.setUpDetails
 * for the toolbar and attachment list.
 */
package com.school.mtps.schoolparentapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.school.mtps.schoolparentapp.R;

public class NoticeDetails extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_details);
        // The attachment array is read under the key "atttahmentV"; the sender must use this exact
        // spelling.
        AssignmentDetails.setUpDetails(this, "atttahmentV");
        Intent intent = getIntent();
        TextView from = (TextView) findViewById(R.id.from);
        from.setVisibility(View.VISIBLE);
        from.setText(intent.getStringExtra("fromV"));
        ((TextView) findViewById(R.id.subject)).setText(intent.getStringExtra("subjectV"));
        ((TextView) findViewById(R.id.date)).setText(intent.getStringExtra("dateV") + "  (" + intent.getStringExtra("elapsedV") + ")");
        ((TextView) findViewById(R.id.msg)).setText(Html.fromHtml(intent.getStringExtra("messageV")));
    }
}
