/*
 * Shows the student's weekly timetable as six swipeable tabs, Monday to Saturday, opening on
 * today's tab. onCreate reads the codes from "school_pref", works out today's tab index and calls
 * loadData. On a "Success" status loadData stores the raw response under "timeTableData" in the
 * same preferences, and only then builds the pager and its day fragments. Any other status hides
 * the tabs and shows the empty-state text.
 */
package com.school.mtps.schoolparentapp.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.fragment.Friday;
import com.school.mtps.schoolparentapp.fragment.Monday;
import com.school.mtps.schoolparentapp.fragment.Saturday;
import com.school.mtps.schoolparentapp.fragment.Thursday;
import com.school.mtps.schoolparentapp.fragment.Tuesday;
import com.school.mtps.schoolparentapp.fragment.Wednesday;
import com.school.mtps.schoolparentapp.interpace.OnResponseListener;
import com.school.mtps.schoolparentapp.util.OkHttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeTable extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Toolbar toolbar;
    TextView nope;
    /**
     * Tab to open, 0 for Monday through 5 for Saturday. It stays 0 on Sunday, so Monday is shown.
     */
    int currentday = 0;
    String admissionNumber = "", instCode = "", branchCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_table2);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        SharedPreferences sharedPref = this.getSharedPreferences("school_pref", MODE_PRIVATE);
        admissionNumber = sharedPref.getString("admsn_no", "");
        instCode = sharedPref.getString("inst_code", "");
        branchCode = sharedPref.getString("branch_code", "");

        viewPager = (ViewPager) findViewById(R.id.viewpagerDay);
        tabLayout = (TabLayout) findViewById(R.id.tabDay);
        nope = (TextView) findViewById(R.id.nope);

        SimpleDateFormat simpleDateformat=new SimpleDateFormat("EEEE", Locale.ENGLISH); // the full name of the day of the week, in English as compared below
        Date date = new Date();
        // Formats the current device date with the English full day-name pattern.
        String dayOfTheWeek=simpleDateformat.format(date);
        Log.e("dayOfTheWeek",dayOfTheWeek);
        // On a Thursday the name is "Thursday", so currentday becomes 3, the fourth tab. "Sunday"
        // matches no branch and keeps the default 0.
        if(dayOfTheWeek.equalsIgnoreCase("Monday")){
            currentday = 0;
        }else if(dayOfTheWeek.equalsIgnoreCase("Tuesday")){
            currentday = 1;
        }else if(dayOfTheWeek.equalsIgnoreCase("Wednesday")){
            currentday = 2;
        }else if(dayOfTheWeek.equalsIgnoreCase("Thursday")){
            currentday = 3;
        }else if(dayOfTheWeek.equalsIgnoreCase("Friday")){
            currentday = 4;
        }else if(dayOfTheWeek.equalsIgnoreCase("Saturday")){
            currentday = 5;
        }

        loadData();
    }

    /**
     * The order of the addFrag calls fixes the tab positions, and it must match the 0–5 numbering
     * used for currentday.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new Monday(), "Mon");
        adapter.addFrag(new Tuesday(), "Tue");
        adapter.addFrag(new Wednesday(), "Wed");
        adapter.addFrag(new Thursday(), "Thu");
        adapter.addFrag(new Friday(), "Fri");
        adapter.addFrag(new Saturday(), "Sat");
        viewPager.setAdapter(adapter);
        // Called after setAdapter, since the pager can only select a page once it has an adapter.
        viewPager.setCurrentItem(currentday);
    }

    /**
     * Keeps fragments and tab titles in two parallel lists that addFrag always fills together, so
     * index i in one matches index i in the other.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    public void loadData(){
        OkHttpRequest okHttpRequest = new OkHttpRequest();
        okHttpRequest.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String result) {
                Log.e("RESULT", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(result != null){
                        // The status text is compared ignoring case; any other text takes the
                        // empty-state branch.
                        if(jsonObject.optString("statusMessage").equalsIgnoreCase("Success")){
                            SharedPreferences sharedsettings = getApplicationContext().getSharedPreferences("school_pref", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedsettings.edit();
                            editor.putString("timeTableData", result);
                            // commit() writes synchronously, so the stored response is in place
                            // before the day fragments are created on the next line.
                            editor.commit();
                            setupViewPager(viewPager);
                            // The tab labels come from getPageTitle, giving "Mon" to "Sat".
                            tabLayout.setupWithViewPager(viewPager);
                        }else {
                            tabLayout.setVisibility(View.GONE);
                            nope.setVisibility(View.VISIBLE);
                        }
                    }else {
                        Toast.makeText(getApplicationContext(), "Nopes !! Try Again..", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The admission number and the codes go into the query without encoding.
        String URL="https://portal.example"+"/" + instCode +"/parent/getTimeTableAPI.php?admNo="+admissionNumber+"&instCode="+instCode+"&branchCode="+branchCode;

        Log.e("URL", URL);
        Request request = new Request.Builder()
                .url(URL)
                .build();
        okHttpRequest.httpPost(TimeTable.this, request);
    }
}
