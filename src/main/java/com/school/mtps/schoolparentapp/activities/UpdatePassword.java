/*
 * Lets a signed-in parent change their password. The done button's handler reads the three fields
 * and checks them in order. Only when every check passes does it call updatePassword, which posts
 * the old and new values with the stored admission number and institution code and reacts to the
 * statusCode in the JSON reply. The entered values reach updatePassword through the oldP and newP
 * fields, so it must run after the click handler has set them.
 */
package com.school.mtps.schoolparentapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.school.mtps.schoolparentapp.MainActivity;
import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.interpace.OnResponseListener;
import com.school.mtps.schoolparentapp.util.OkHttpRequest;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePassword extends AppCompatActivity {
EditText oldPassword, newPassword, rePassword;
    /**
     * Trimmed text of the three inputs, captured on each tap of done; updatePassword reads oldP
     * and newP from here rather than taking parameters.
     */
    String oldP, newP, cnfrmP;
    Button done;
    String admissionNumber="", apiKey = "",instCode="",branchCode="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        oldPassword = (EditText) findViewById(R.id.passOrg);
        newPassword = (EditText) findViewById(R.id.pass1);
        rePassword  = (EditText) findViewById(R.id.pass2);
        done = (Button) findViewById(R.id.updateNewPass);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming means leading and trailing spaces neither count toward the length check
                // nor reach the server, so "  secret12 " is sent as "secret12".
                oldP = oldPassword.getText().toString().trim();
                newP = newPassword.getText().toString().trim();
                cnfrmP = rePassword.getText().toString().trim();

                // Only the first failing check shows a message, in this order: empty old password,
                // empty new password, length, then match.
                if(oldP.equalsIgnoreCase("")){
                    Snackbar.make(view, "Password " +
                            "Enter Old password", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }else if(newP.equalsIgnoreCase("")){
                    Snackbar.make(view, "Password " +
                            "Enter New password", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }else if(newP.length() > 7 || cnfrmP.length() > 7){
                    if(newP.equals(cnfrmP)){
                        updatePassword();
                    }else{
                        Snackbar.make(view, "Password doesn't match", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                }else{
                    Toast.makeText(UpdatePassword.this, "Password should be at least 8 Characters", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Reading the preferences after wiring the button still works, because the click handler
        // cannot run until onCreate has returned.
        SharedPreferences pref = UpdatePassword.this.getSharedPreferences("school_pref", Context.MODE_PRIVATE);
        admissionNumber = pref.getString("admsn_no","");
        apiKey = pref.getString("api_key","");
        instCode = pref.getString("inst_code","");
        branchCode = pref.getString("branch_code","");
    }
    /**
     * The listener is attached before httpPost so that the reply has a handler.
     */
    public void updatePassword(){
        OkHttpRequest okHttpRequest=new OkHttpRequest();
        okHttpRequest.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject js = new JSONObject(response);
                    if(response != null){
                        // statusCode "1" shows a toast and starts MainActivity without finishing
                        // this screen. "0" and any other value, including a missing key (optString
                        // gives ""), only show a toast.
                        if(js.optString("statusCode").equalsIgnoreCase("1")){
                            Toast.makeText(getApplicationContext(),"Your password is updated sucesssfully", Toast.LENGTH_LONG).show();
                            Intent i = new Intent(UpdatePassword.this,MainActivity.class);
                            startActivity(i);
                        }else if(js.optString("statusCode").equalsIgnoreCase("0")){
                            Toast.makeText(getApplicationContext(), "Current password is invalid. Please provide the correct password.", Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(getApplicationContext(),"Old Password doesn't match", Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(getApplicationContext(),"Serverdown for maintenance.", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Passwords are encoded so characters like '&' or '#' don't break the query string
        String url = "https://schoolportal.example/"+instCode+"/parent/changePasswordAPI.php?admNo="+admissionNumber+"&oldPassword="+Uri.encode(oldP)+"&newPassword="+Uri.encode(newP);
        Request request = new Request.Builder().
                url(url)
                .build();

        okHttpRequest.httpPost(UpdatePassword.this, request);
    }
}
