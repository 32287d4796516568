/*
 * Fee screen with two swipeable tabs, fee details and receipts. A FragmentPagerAdapter serves
 * fixed fragment and title arrays by position, and the TabLayout builds its tabs from that
 * adapter.
 */
package com.school.mtps.schoolparentapp.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.fragment.FeeDetails;
import com.school.mtps.schoolparentapp.fragment.Recipts;

public class Fees extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fees);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // fragments[i] and titles[i] describe the same tab, so both arrays must keep the same
        // length and order.
        final Fragment[] fragments = {new FeeDetails(), new Recipts()};
        final String[] titles = {"Fee Details", "Receipts"};
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // After a recreation, FragmentPagerAdapter can restore earlier fragments from the manager
        // instead of calling getItem, so the new array entries may go unused.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                // The page count comes from the fragment array, so titles needs at least as many
                // entries.
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }
}
