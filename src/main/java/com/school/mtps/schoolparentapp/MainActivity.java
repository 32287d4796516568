/*
 * Home screen showing the signed-in student and opening each feature screen. onCreate fills the
 * header from the "school_pref" preferences and ties each menu view to its activity by index
 * across two parallel arrays. onResume checks for a screen name left by a push message and opens
 * the matching activity.
 */
package com.school.mtps.schoolparentapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.school.mtps.schoolparentapp.activities.Assignment;
import com.school.mtps.schoolparentapp.activities.Attendances;
import com.school.mtps.schoolparentapp.activities.Events;
import com.school.mtps.schoolparentapp.activities.Fees;
import com.school.mtps.schoolparentapp.activities.Gallery;
import com.school.mtps.schoolparentapp.activities.MapFeatureAvailableOrNotActivity;
import com.school.mtps.schoolparentapp.activities.Marks;
import com.school.mtps.schoolparentapp.activities.MyProfile;
import com.school.mtps.schoolparentapp.activities.NoticeBoard;
import com.school.mtps.schoolparentapp.activities.NotificationList;
import com.school.mtps.schoolparentapp.activities.SwitchUser;
import com.school.mtps.schoolparentapp.activities.TimeTable;
import com.school.mtps.schoolparentapp.activities.WriteToUs;
import com.school.mtps.schoolparentapp.util.FCMDataHandler;
import com.squareup.picasso.Picasso;

public class MainActivity extends AppCompatActivity {
    /**
     * Index i here pairs with entries[i]; both arrays hold 13 items in the same order, and a
     * change to one needs the same change to the other.
     */
    final Class<?>[] screens = {Assignment.class, Attendances.class, Events.class, Gallery.class, Marks.class,
            NoticeBoard.class, NotificationList.class, TimeTable.class, Fees.class, MapFeatureAvailableOrNotActivity.class,
            WriteToUs.class, MyProfile.class, SwitchUser.class};
    /**
     * View ids of the menu entries, each opening screens at the same index, e.g. R.id.bus opens
     * MapFeatureAvailableOrNotActivity.
     */
    final int[] entries = {R.id.assignment, R.id.attendance, R.id.events, R.id.gallery, R.id.marks,
            R.id.noticeBoard, R.id.notifications, R.id.timeTable, R.id.fees, R.id.bus,
            R.id.writeToUs, R.id.myProfile, R.id.switchUser};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The keys read here, such as "classS", must match what the login session stores; a
        // missing key shows "" or just the label prefix.
        SharedPreferences sharedPreferences = getSharedPreferences("school_pref", MODE_PRIVATE);
        ((TextView) findViewById(R.id.studentName)).setText(sharedPreferences.getString("studentName", ""));
        ((TextView) findViewById(R.id.classS)).setText("Class : " + sharedPreferences.getString("classS", ""));
        ((TextView) findViewById(R.id.section)).setText("Section : " + sharedPreferences.getString("section", ""));
        ((TextView) findViewById(R.id.schoolName)).setText(sharedPreferences.getString("schoolName", ""));
        String imageUrl = sharedPreferences.getString("imageUrl", "");
        String logoUrl = sharedPreferences.getString("logoUrl", "");
        // Picasso is only called with a non-empty URL, so an empty stored value leaves the image
        // view as it is.
        if (imageUrl.length() != 0) {
            Picasso.with(this).load(imageUrl).into((ImageView) findViewById(R.id.studentImage));
        }
        if (logoUrl.length() != 0) {
            Picasso.with(this).load(logoUrl).into((ImageView) findViewById(R.id.schoolLogo));
        }

        for (int i = 0; i < screens.length; i++) {
            // Copied into a final local because the anonymous listener can only capture final
            // variables; each listener keeps its own screen class.
            final Class<?> screen = screens[i];
            findViewById(entries[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, screen));
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the screen named by the last push is opened once
        FCMDataHandler fcmDataHandler = new FCMDataHandler(this);
        String screenName = fcmDataHandler.getFCMData();
        for (Class<?> screen : screens) {
            // Matched on simple class name, so a pushed value "Fees" opens Fees.class; the 13
            // simple names all differ, so at most one screen starts.
            if (screen.getSimpleName().equals(screenName)) {
                // Cleared before starting the screen, so coming back to this activity and resuming
                // again does not reopen it.
                fcmDataHandler.setFCMData("");
                startActivity(new Intent(this, screen));
            }
        }
    }
}
