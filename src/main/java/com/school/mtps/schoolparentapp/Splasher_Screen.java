/*
 * Shows a full-screen splash with a spinning ring for three seconds, then decides where the user
 * goes. If there is no network, a dialog that cannot be cancelled waits until a retry finds a
 * connection. With a connection, moveOn reads the saved session and either opens the login screen
 * or calls checkApi. checkApi sends the stored admission number, API key, device token, a fixed
 * app version and device details to the server. The server's answer leads to the main screen, an
 * optional or forced update dialog, a logout back to login, or an error dialog. Any pause finishes
 * this activity, so navigating back never lands on the splash again.
 */
package com.school.mtps.schoolparentapp;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.school.mtps.schoolparentapp.interpace.OnResponseListener;
import com.school.mtps.schoolparentapp.util.OkHttpRequestNoPd;
import com.school.mtps.schoolparentapp.util.SessionManager;
import com.school.mtps.schoolparentapp.util.URLConstants;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class Splasher_Screen extends AppCompatActivity {
    /**
     * Delay in milliseconds before the network check runs; 3000 ms also matches one full turn of
     * the ring animation.
     */
    private static int SPLASH_TIME_OUT = 3000;
    /**
     * Kept as a field so onPause can cancel the endlessly repeating spin started in showProgress.
     */
    private ObjectAnimator animation;
    /**
     * Query values for checkApi, filled from shared preferences by moveOn; they stay empty when
     * nobody is logged in.
     */
    String apiKey="";
    String instCode="";
    String deviceToken="";
    String admissionNumber="";
    /**
     * Static reference to the current activity, set in onCreate and used by the delayed runnable
     * to build its dialog and read strings.
     */
    public static Context mContext;
    /**
     * Device details read from Build when the instance is created and appended to the validation
     * URL in checkApi.
     */
    String manufacturer=Build.MANUFACTURER,model=Build.MODEL,product= Build.PRODUCT;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar so the splash layout fills the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splasher__screen);
        mContext=this;
        // Hands this activity to URLConstants before the delayed network check that calls into it.
        URLConstants.context=this;

        // Runs once on the main thread after SPLASH_TIME_OUT. The ring keeps spinning in the
        // meantime because showProgress starts right after this is posted.
        new Handler().postDelayed(new Runnable() {

            /*
             * Showing splash screen with a timer, then moving on
             * if the network is available.
             */

            @Override
            public void run() {
                if (URLConstants.isNetworkAvailable())
                {
                    moveOn();
                }
                else
                {


                    // Offline path: setCancelable(false) means neither Back nor an outside touch
                    // closes this dialog, so the user stays here until a retry succeeds.
                    final Dialog serverConnErrDialog = new Dialog(mContext);
                    serverConnErrDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    serverConnErrDialog.setContentView(R.layout.layout_unexpected_error_dialog);
                    serverConnErrDialog.setCancelable(false);
                    TextView txtMessage = (TextView) serverConnErrDialog.findViewById(R.id.txtMessage);
                    txtMessage.setText(mContext.getString(R.string.alert_network_error_message));
                    Button btnSerErrTrytoConnect = (Button) serverConnErrDialog.findViewById(R.id.btnSerErrTrytoConnect);
                    Button btnSerErrSupportEmail = (Button) serverConnErrDialog.findViewById(R.id.btnSupportEmail);

                    btnSerErrSupportEmail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    btnSerErrTrytoConnect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A retry only proceeds when a connection is now present; otherwise
                            // the tap has no effect and the dialog stays open.
                            if (URLConstants.isNetworkAvailable()) {
                                moveOn();
                                serverConnErrDialog.dismiss();
                            }
                        }
                    });

                    // If showing the dialog throws, a toast reports the connection problem
                    // instead.
                    try {
                        serverConnErrDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(Splasher_Screen.this,"Check your Internet Connection...",Toast.LENGTH_SHORT).show();

                    }
                    // This second toast appears whether or not the dialog was shown.
                    Toast.makeText(Splasher_Screen.this, "Please check network connectivity.", Toast.LENGTH_SHORT).show();
                }

            }

        }, SPLASH_TIME_OUT);


        // Starts the spin immediately, so the ring animates during the whole three-second wait.
        showProgress();

    }
    /**
     * Routes by login state. A logged-in session loads the saved credentials and validates them
     * through checkApi; otherwise the login screen opens, and the resulting onPause finishes this
     * splash.
     */
    private void moveOn()
    {
        final SessionManager session=new SessionManager(Splasher_Screen.this);
        SharedPreferences sharedpreferences=getSharedPreferences("school_pref",Context.MODE_PRIVATE);
        SharedPreferences pref = getSharedPreferences("schooltoken_pref", Context.MODE_PRIVATE);
        // The token is read even before the login check; with no stored regId it is an empty
        // string.
        deviceToken = pref.getString("regId", "");
        Log.e("Ak",manufacturer+" "+ model+" "+product);
        if(session.isLoggedIn()) {
            deviceToken = pref.getString("regId", "");

            // All three values default to empty strings when absent, and are then sent as empty
            // query parameters.
            admissionNumber =sharedpreferences.getString("admsn_no","")  ;
            apiKey = sharedpreferences.getString("api_key", "");
            instCode =sharedpreferences.getString("inst_code","") ;
            checkApi();


        }
        else {
            Intent i = new Intent(Splasher_Screen.this , Login_Screen.class);
            startActivity(i);
        }
    }
    /**
     * Starts the ring spin and stores the animator in the field so onPause can stop it.
     */
    private void showProgress()

    {
        TextView mLoadingView =(TextView) findViewById(R.id.ring);

        // Endless spin of the ring around its vertical axis
        animation = ObjectAnimator.ofFloat(mLoadingView, "rotationY", 0.0f, 360f);
        animation.setDuration(3000);
        animation.setRepeatCount(ObjectAnimator.INFINITE);
        // Linear interpolation keeps the turn speed constant, so consecutive 3000 ms cycles join
        // without easing at the ends.
        animation.setInterpolator(new LinearInterpolator());
        animation.start();

    }
    /**
     * Any loss of foreground, including the launch of the next screen, finishes this activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Splasher_Screen.this.finish();
        animation.cancel(); // the endless spin would outlive the finished screen
    }
    /**
     * Shows a dialog whose OK button closes the splash screen; checkApi uses it when the response
     * is empty or is not JSON.
     */
    public void showErrorDialog() {
        final Dialog dialog = new Dialog(Splasher_Screen.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.errorwifidailog);
        Button dialogButton = (Button) dialog.findViewById(R.id.ok);

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Splasher_Screen.this.finish();
            }
        });

        dialog.show();
    }


    // Validates the stored API key and checks whether the installed app version is current
    public void checkApi() {
        // The response callback is registered before httpPost below sends the request.
        OkHttpRequestNoPd okHttpRequest = new OkHttpRequestNoPd();
        okHttpRequest.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String response) {

                // Empty response: the error dialog opens here, then parsing the empty string
                // throws JSONException, and the catch skips a second dialog because the length is
                // 0.
                if (response.equalsIgnoreCase("")) {
                    showErrorDialog();
                }
                Log.e("RESULT", response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (response != null) {
                        // Any statusMessage other than Success, including a missing field
                        // (optString gives ""), takes the logout branch below.
                        if (object.optString("statusMessage").equalsIgnoreCase("Success")) {
                            // Only the exact value notupdated, in any letter case, brings up the
                            // update dialog; any other appVersion goes straight to MainActivity.
                            if (object.optString("appVersion").equalsIgnoreCase("notupdated")) {
                                final Dialog dialog = new Dialog(Splasher_Screen.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.update_dialog);
                                dialog.setCancelable(false);

                                Button okButton = (Button) dialog.findViewById(R.id.update);
                                TextView no = (TextView) dialog.findViewById(R.id.txtMessage);
                                TextView no1 = (TextView) dialog.findViewById(R.id.txtMessage1);

                                Button noButton = (Button) dialog.findViewById(R.id.cancel);
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse("market://details?id=com.school.mtps.schoolparentapp"));
                                        startActivity(i);
                                    }
                                });
                                noButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Declining the update continues to the main screen as if
                                        // the version were current.
                                        Intent it = new Intent(Splasher_Screen.this, MainActivity.class);
                                        startActivity(it);
                                    }
                                });

                                // When forceUpdate is true, both message texts are replaced and
                                // the cancel button is hidden. Combined with setCancelable(false),
                                // the update button is then the only way out of the dialog.
                                if (object.optString("forceUpdate").equalsIgnoreCase("true")) {
                                    no.setText("Update MTPS App Now !!");
                                    no1.setText("You are using an old version of this App which may no longer be supported. We have enhanced this app adding several new features. Please Update to the latest version from Play Store NOW.");
                                    noButton.setVisibility(View.GONE);

                                }
                                dialog.show();
                            } else {

                                Intent it = new Intent(Splasher_Screen.this, MainActivity.class);
                                startActivity(it);
                            }

                        } else {
                            // Rejected credentials: the session is logged out before the login
                            // screen opens.
                            final SessionManager session = new SessionManager(Splasher_Screen.this);
                            session.logOut();
                            Intent i = new Intent(Splasher_Screen.this, Login_Screen.class);
                            startActivity(i);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (response.length() > 0) {
                        showErrorDialog(); // an answer that isn't JSON, e.g. an error page, leaves no way on
                    }
                }


            }
        });
        // instCode doubles as the first path segment, and the app version is fixed at 9. Values
        // are joined as they are, so an empty admission number gives admNo= with nothing after it.
        String url = "https://school-portal.example/" + instCode + "/parent/validateApiKeyAPI.php?admNo=" + admissionNumber + "&apiKey=" + apiKey + "&appVersion=9&deviceID=" + deviceToken + "&manufacturer=" +manufacturer+"&product="+product+"&model="+model;
        Request request = new Request.Builder()
                .url(url)
                .build();
        // The helper reports back through the listener registered above.
        okHttpRequest.httpPost(Splasher_Screen.this, request);

    }
}
