/*
 * Shows one assignment from its intent extras and lists its attachments. The static setUpDetails
 * does the shared work for this screen and NoticeDetails: it sets up the back toolbar, drops empty
 * entries from the attachment array, and joins each kept path to a base address built from the
 * stored institution code. A tap on a list row opens that address in a viewer, and its download
 * action queues it with the system DownloadManager.
 */
package com.school.mtps.schoolparentapp.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.util.AttachmentRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class AssignmentDetails extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assignment_details);
        // Must run after setContentView, since it looks up the toolbar and list in the inflated
        // layout.
        setUpDetails(this, "attachment");
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.subject)).setText(intent.getStringExtra("subject"));
        ((TextView) findViewById(R.id.date)).setText(intent.getStringExtra("date"));
        ((TextView) findViewById(R.id.msg)).setText(intent.getStringExtra("msg"));
    }

    // Toolbar and the attachment list (String[] extra attachmentKey) of a details screen; NoticeDetails uses it too
    static void setUpDetails(final AppCompatActivity activity, String attachmentKey) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        // With no "inst_code" stored, instCode is "" and the base address has an empty segment.
        String instCode = activity.getSharedPreferences("school_pref", MODE_PRIVATE).getString("inst_code", "");
        // Attachment paths are relative: for a path "files/hw.pdf", the full address is this base
        // followed by "files/hw.pdf".
        final String baseUrl = "https://school-portal.example/" + instCode + "/parent/";

        // assignments send [null] or [""] when they have no attachment
        List<String> paths = new ArrayList<>();
        String[] attachment = activity.getIntent().getStringArrayExtra(attachmentKey);
        if (attachment != null) {
            for (String path : attachment) {
                // A path is kept only if it is not null, not empty and not the text "null" in any
                // letter case. So [null], [""] and ["NULL"] all give an empty list.
                if (path != null && path.length() != 0 && !path.equalsIgnoreCase("null")) {
                    paths.add(path);
                }
            }
        }
        // Adapter positions index this filtered array, so both click handlers read the same path
        // the row shows.
        final String[] files = paths.toArray(new String[0]);
        RecyclerView recyclerView = (RecyclerView) activity.findViewById(R.id.attachmentList);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new AttachmentRecyclerViewAdapter(activity, files, new AttachmentRecyclerViewAdapter.ItemViewClickListener() {
            @Override
            public void onItemViewClick(View view, int position) {
                // ACTION_VIEW lets the system pick an app for the address; no download is
                // recorded.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(baseUrl + files[position])));
            }
        }, new AttachmentRecyclerViewAdapter.ItemDownloadClickListener() {
            @Override
            public void onItemDownloadClick(View view, int position) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(baseUrl + files[position]));
                // The system notification stays visible during the download and after it
                // completes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // The title is the text after the last "/": "files/hw.pdf" gives "hw.pdf", and a
                // path with no "/" gives lastIndexOf -1 + 1 = 0, so the whole path is used.
                request.setTitle(files[position].substring(files[position].lastIndexOf("/") + 1));
                ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            }
        }));
    }
}
