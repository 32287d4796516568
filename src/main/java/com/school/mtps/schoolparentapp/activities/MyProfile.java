/*
 * Fetches the logged-in student's profile once when the screen opens and copies its fields into
 * the text views. Credentials come from the "school_pref" preferences, and the current device date
 * is sent with them. loadProfileData fills the views only when the reply's statusCode is "1";
 * otherwise the views keep their layout contents. Nothing entered here is sent back, and the
 * update-password row only opens UpdatePassword.
 */
package com.school.mtps.schoolparentapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.interpace.OnResponseListener;
import com.school.mtps.schoolparentapp.util.OkHttpRequest;

import java.util.Calendar;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfile extends AppCompatActivity {
    /**
     * Several fields are bound to ids and keys that differ from their names. For example,
     * secondLanguage uses R.id.city, and ano shows "admNum".
     */
    EditText studentName, fatherName, lName, mname, dob, sex, rno, ano, email, addressLine2, secondLanguage, rtcode, rtname, sec,degreename,degree,thirdLanguage;
    TextView addressLine1,addressLine12;
    RelativeLayout updatePassword;
    EditText fatEmail,fatMobile,momEmail,momMobile;
    String admissionNumber = "";
    String apiKey = "";
    String instCode = "";
    String branchCode = "";
    /**
     * Built in onCreate as year-month-day without zero padding and sent as the deviceDate query
     * value.
     */
    String deviceDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The views are looked up before loadProfileData runs, because its reply handler writes
        // into every one of them.
        studentName = (EditText) findViewById(R.id.fName);
        fatherName = (EditText) findViewById(R.id.fname);
        mname = (EditText) findViewById(R.id.mname);
        dob = (EditText) findViewById(R.id.dob);
        sex = (EditText) findViewById(R.id.sex);
        rno = (EditText) findViewById(R.id.rna);
        ano = (EditText) findViewById(R.id.phone);
        email = (EditText) findViewById(R.id.email);
        addressLine1 = (TextView) findViewById(R.id.address1);
        addressLine2 = (EditText) findViewById(R.id.address2);
        secondLanguage = (EditText) findViewById(R.id.city);
        rtcode = (EditText) findViewById(R.id.cityNotListed);
        rtname = (EditText) findViewById(R.id.stateE);
        sec = (EditText) findViewById(R.id.pinNo);

        degreename = (EditText) findViewById(R.id.stateE6);
        degree = (EditText) findViewById(R.id.pinNo6);
        thirdLanguage = (EditText) findViewById(R.id.mobile2);

        addressLine12 = (TextView) findViewById(R.id.address12);

        fatEmail = (EditText) findViewById(R.id.emailfat);
        fatMobile = (EditText) findViewById(R.id.fathersMobile);
        momEmail = (EditText) findViewById(R.id.emailmom);
        momMobile = (EditText) findViewById(R.id.mothersMobile);




        // Missing keys become empty strings and are sent that way in the profile URL.
        SharedPreferences sharedPreferences = this.getSharedPreferences("school_pref", Context.MODE_PRIVATE);
        admissionNumber = sharedPreferences.getString("admsn_no", "");
        apiKey = sharedPreferences.getString("api_key", "");
        instCode = sharedPreferences.getString("inst_code", "");
        branchCode = sharedPreferences.getString("branch_code", "");

        Calendar c = Calendar.getInstance();
        String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        String month = String.valueOf(c.get(Calendar.MONTH) + 1);
        String year = String.valueOf(c.get(Calendar.YEAR));
        deviceDate = year + "-" + month + "-" + day;
        Log.e("date==>", deviceDate);

        // Called after the views and credentials are ready, so the request and its handler see
        // filled-in values.
        loadProfileData();
        updatePassword = (RelativeLayout)findViewById(R.id.updatePassword);
        updatePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MyProfile.this, UpdatePassword.class);
                startActivity(intent);
            }
        });

    }


    /**
     * Sends one profile request and fills the views from "studentDetails" when the reply's
     * statusCode is "1". A failing or different reply leaves the views unchanged.
     */
    public void loadProfileData() {
        final OkHttpRequest okHttpRequest = new OkHttpRequest();
        okHttpRequest.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (response != null && jsonObject.optString("statusCode").equalsIgnoreCase("1")) {
                        JSONObject jsonObject2 = jsonObject.getJSONObject("studentDetails");

                        Log.e("Result", response);

                        String sName = jsonObject2.optString("studentName");
                        // Splits on single spaces, so "A B C" gives "A" and "B" and drops "C". A
                        // name with a leading space gives an empty first part.
                        String[] arrSplit = sName.split(" ");
                        String firstName = arrSplit[0];
                        // a single-word name has no second part
                        String lastName = arrSplit.length > 1 ? arrSplit[1] : "";
                        studentName.setText(jsonObject2.optString("studentName"));
                        fatherName.setText(jsonObject2.optString("fatherName"));
                        mname.setText(jsonObject2.optString("motherName"));
                        dob.setText(jsonObject2.optString("dateOfBirth"));
                        sex.setText(jsonObject2.optString("gender"));
                        rno.setText(jsonObject2.optString("regNum"));
                        ano.setText(jsonObject2.optString("admNum"));
                        email.setText(jsonObject2.optString("email"));
                        String addr1 = jsonObject2.optString("address1");
                        String addr2 = jsonObject2.optString("address2");
                        String addr3 = jsonObject2.optString("address3");
                        String addr4 = jsonObject2.optString("address4");
                        addressLine1.setText(addr1);
                        // Lines two and three are joined with nothing between them and line four
                        // follows after a comma. For example, "X", "Y" and "Z" give "XY,Z", and
                        // with all three missing the field shows just ",".
                        addressLine2.setText(addr2 + addr3 + "," + addr4);
                        secondLanguage.setText(jsonObject2.optString("secondLanguage"));
                        rtcode.setText(jsonObject2.optString("rtCode"));
                        rtname.setText(jsonObject2.optString("rtName"));
                        sec.setText(jsonObject2.optString("section"));

                        degreename.setText(jsonObject2.optString("degreeName"));
                        degree.setText(jsonObject2.optString("degree"));
                        thirdLanguage.setText(jsonObject2.optString("thirdLanguage"));
                        addressLine12.setText(jsonObject2.optString("addressPerm"));

                        // Reads the same "email" key that fills the student's email field above,
                        // so both fields show one value.
                        fatEmail.setText(jsonObject2.optString("email"));
                        fatMobile.setText(jsonObject2.optString("mobile"));
                        momEmail.setText(jsonObject2.optString("motherEmail"));
                        momMobile.setText(jsonObject2.optString("motherPhone"));


                    }
                } catch (JSONException e) {
                    // Only JSON errors are caught here. The handler prints them and leaves the
                    // form as it was.
                    e.printStackTrace();
                }
            }
        });

        // Unlike the attendance request, this one also carries apiKey and deviceDate. All values
        // are joined without encoding.
        String url = "https://schoolportal.example/"+instCode+"/parent/" + "getStudentProfileAPI.php?admNo=" + admissionNumber + "&apiKey=" + apiKey + "&deviceDate=" + deviceDate+"&instCode="+instCode+"&branchCode="+branchCode;

        okHttpRequest.httpPost(this, new Request.Builder()
                .url(url)
                .build());
    }

}
