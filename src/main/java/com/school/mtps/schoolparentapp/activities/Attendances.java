/*
 * Shows attendance as three tabs: "Today's", "Monthly" and "Yearly". onCreate reads the student
 * and school codes from preferences and calls getAttendance. That call requests attendance with no
 * month or year. On a statusCode of "1", it saves the raw reply under "attendanceDataNew" and only
 * then builds the pager and tabs. Any other status shows a toast and hides the tab strip.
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
import android.widget.Toast;

import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.fragment.Monthly;
import com.school.mtps.schoolparentapp.fragment.Todays;
import com.school.mtps.schoolparentapp.fragment.Yearly;
import com.school.mtps.schoolparentapp.interpace.OnResponseListener;
import com.school.mtps.schoolparentapp.util.OkHttpRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class Attendances extends AppCompatActivity {
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    String admissionNumber = "";
    String instCode = "";
    String branchCode = "";
    String year="";
    String month="";
    String date="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendances);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Enable the Up button

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SharedPreferences sharedpreferences = getSharedPreferences("school_pref", MODE_PRIVATE);
        admissionNumber = sharedpreferences.getString("admsn_no", "");
        instCode = sharedpreferences.getString("inst_code", "");
        branchCode = sharedpreferences.getString("branch_code", "");

        viewPager = (ViewPager) findViewById(R.id.viewpagerDay);
        tabLayout = (TabLayout) findViewById(R.id.tabDay);

        // Today's day, month and year are stored as unpadded strings, with the month shifted from
        // zero-based to one-based; for March, "3".
        Calendar mCal = Calendar.getInstance();
        int day = mCal.get(Calendar.DAY_OF_MONTH);
        date = String.valueOf(day);
        int month1 = mCal.get(Calendar.MONTH);
        month1= month1 + 1;
        month = String.valueOf(month1);
        int year1 = mCal.get(Calendar.YEAR);
        year = String.valueOf(year1);

        getAttendance();
    }

    /**
     * Called only after a successful reply. Tab order follows the addFrag calls, so the "Today's"
     * tab is position 0.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new Todays(), "Today's");
        adapter.addFrag(new Monthly(), "Monthly");
        adapter.addFrag(new Yearly(), "Yearly");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists. addFrag appends to both, so index n in one
     * always matches index n in the other. Both getItem and getPageTitle depend on that.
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

    public void getAttendance() {

        OkHttpRequest okHttpRequest = new OkHttpRequest();
        okHttpRequest.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("statusCode").equalsIgnoreCase("1")) {

                        // commit writes synchronously, so the stored reply is in place before the
                        // tab fragments are created just below.
                        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("school_pref", MODE_PRIVATE).edit();
                        editor.putString("attendanceDataNew", response);
                        editor.commit();

                        setupViewPager(viewPager);
                        // Runs after setAdapter, so the tab labels come from getPageTitle.
                        tabLayout.setupWithViewPager(viewPager);
                    } else {

                        Toast.makeText(Attendances.this, "No Attendance Found.", Toast.LENGTH_SHORT).show();
                        // Reached for any statusCode other than "1", including a missing one,
                        // which optString reads as empty.
                        tabLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {

                }
            }
        });

        // Month and year are sent empty. The date fields computed in onCreate are not used in this
        // request.
        String url = "https://www.school-portal.example/" + instCode + "/parent/getAttendanceAPI.php?admNo=" + admissionNumber + "&month=&year=&instCode=" + instCode + "&branchCode=" + branchCode;
        Log.e("URL", url);
        Request request1 = new Request.Builder()
                .url(url)
                .build();
        okHttpRequest.httpPost(this, request1);
    }
}
