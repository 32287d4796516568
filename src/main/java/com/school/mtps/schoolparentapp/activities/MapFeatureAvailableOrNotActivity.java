/*
 * Shows the signed-in student's pickup and drop bus routes, or the server's message when there is
 * none, and opens the live map for a tapped route. onCreate reads the admission number,
 * institution code and branch code from the session and requests the student's route. The response
 * callback fills one card per availed trip. For each trip it stores the start and end minutes in
 * the shared GeofenceTimeLimiter and the location ID in a field. Tapping a card saves that limiter
 * to default shared preferences as JSON and starts MapsActivity with a bus-location URL built from
 * these fields, so the values a tap sends are the ones the response has set by then.
 */
package com.school.mtps.schoolparentapp.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.interpace.OnResponseListener;
import com.school.mtps.schoolparentapp.models.GeofenceTimeLimiter;
import com.school.mtps.schoolparentapp.util.OkHttpRequestNoPd;
import com.school.mtps.schoolparentapp.util.SessionManager;

import okhttp3.Request;

import org.json.JSONObject;

public class MapFeatureAvailableOrNotActivity extends AppCompatActivity{

    LinearLayout errorMessageBody,routeDetailsBody;
    TextView errorMessageTextViewDetails;
    CardView pickupDetailsCardView,dropDetailsCardView;
    TextView pickupDetailsRouteID,pickupDetailsRouteName,pickupDetailsPickupLocation;
    Button pickupDetailsLiveOrInactiveButton;
    TextView dropDetailsRouteID,dropDetailsRouteName,dropDetailsDropLocation;
    Button dropDetailsLiveOrInactiveButton;
    /**
     * Shown at the start of onCreate; only the response callback cancels it, both after a parsed
     * reply and in the catch for an unparseable one.
     */
    ProgressDialog pd;
    /**
     * Empty defaults keep the length() checks below meaningful until the session values replace
     * them.
     */
    String admsnNo ="";
    String instCode ="";
    String branchCode =""   ;
    ImageView busMarker;
    /**
     * Set only when the response marks the pickup as availed; until then the pickup URL carries an
     * empty locationID.
     */
    String pickupLocationID ="";
    String dropLocationID ="";

    /**
     * Collects the pickup and drop trip windows in minutes since midnight; a trip that is not
     * availed leaves its two setters uncalled, and the whole object is serialized on every card
     * tap.
     */
    GeofenceTimeLimiter geofenceTimeLimiter = new GeofenceTimeLimiter();


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maps_feature_available_or_not_activity_layout);
        if(getSupportActionBar()!=null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        pd = new ProgressDialog(this);
        pd.setMessage("Loading");
        // Not cancelable, so the user cannot dismiss the loading screen before the route reply
        // arrives.
        pd.setCancelable(false);
        pd.show();

        errorMessageBody =  findViewById(R.id.errorMessageBody);
        routeDetailsBody =  findViewById(R.id.routeDetailsBody);
        errorMessageTextViewDetails = findViewById(R.id.errorMessageTextviewDetails);
        busMarker =  findViewById(R.id.busMarker);

        pickupDetailsCardView = findViewById(R.id.pickupDetailsCardView);
        pickupDetailsRouteID = findViewById(R.id.pickupDetailsRouteID);
        pickupDetailsRouteName = findViewById(R.id.pickupDetailsRouteName);
        pickupDetailsPickupLocation = findViewById(R.id.pickupDetailsPickupLocation);
        pickupDetailsLiveOrInactiveButton = findViewById(R.id.pickupDetailsLiveOrInactiveButton);

        dropDetailsCardView = findViewById(R.id.dropDetailsCardView);
        dropDetailsRouteID = findViewById(R.id.dropDetailsRouteID);
        dropDetailsRouteName = findViewById(R.id.dropDetailsRouteName);
        dropDetailsDropLocation= findViewById(R.id.dropDetailsDropLocation);
        dropDetailsLiveOrInactiveButton = findViewById(R.id.dropDetailsLiveOrInactiveButton);


        SessionManager sessionManager = new SessionManager(MapFeatureAvailableOrNotActivity.this);
        admsnNo = sessionManager.getAdmNo();
        instCode = sessionManager.getInstCode();
        branchCode = sessionManager.getBranchCode();

        // The route lookup needs only the admission number and institution code; the branch code
        // is checked later, at card taps.
        if (admsnNo.length()!=0 && instCode.length()!=0)
        {
            OkHttpRequestNoPd okHttpRequestNoPd = new OkHttpRequestNoPd();
            okHttpRequestNoPd.setOnResponseListener(new OnResponseListener() {
                @Override
                public void onResponse(String result)
                {

                    Log.d("MAP TEST",result);
                    Log.e("Res",result);
                    try{
                    // Text that is not a JSON object throws here and falls to the catch below,
                    // which still closes the dialog.
                    JSONObject jsonObject = new JSONObject(result);

                    if (pd.isShowing()){
                        pd.cancel();
                    }
                    // An empty object leaves both bodies in whatever visibility the layout gives
                    // them.
                    if (jsonObject.length()>0) {

                        // A statusCode of "0" shows the server's statusMessage with an animated
                        // bus marker; optString yields "" for a missing code, so that case takes
                        // the route branch instead.
                        if (jsonObject.optString("statusCode").equalsIgnoreCase("0"))
                        {
                            errorMessageBody.setVisibility(View.VISIBLE);
                            routeDetailsBody.setVisibility(View.GONE);
                            String errorMessage = jsonObject.optString("statusMessage");
                            errorMessageTextViewDetails.setText(errorMessage);
                            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide);
                            busMarker.startAnimation(animation);

                        }
                        else {
                            if(getSupportActionBar()!=null)
                            {
                                getSupportActionBar().setTitle("Your Routes");

                            }
                            errorMessageBody.setVisibility(View.GONE);
                            routeDetailsBody.setVisibility(View.VISIBLE);
                            // Any value other than "yes" in any case hides the pickup card; if it
                            // is "yes" but PickupDetails is absent, getJSONObject throws and the
                            // drop section is never reached.
                            if (jsonObject.optString("PickupAvailed").equalsIgnoreCase("YES"))
                            {
                                JSONObject pickupJsonObject = jsonObject.getJSONObject("PickupDetails");
                                pickupLocationID = pickupJsonObject.optString("locationID");
                                String pickupRouteID = pickupJsonObject.optString("routeID");
                                String pickupRouteName = pickupJsonObject.optString("routeName");
                                String pickupLocation = pickupJsonObject.optString("pickupLocation");
                                String active = pickupJsonObject.optString("Active");

                                String tripStartTime = pickupJsonObject.optString("tripStartTime");
                                String tripEndTime = pickupJsonObject.optString("tripEndTime");

                                // For example "07:30" becomes 450, and a malformed time becomes
                                // -1.
                                long tripSTartTimeInMins = getTimeInMinsFromString(tripStartTime);

                                long tripEndTimeInMins = getTimeInMinsFromString(tripEndTime);

                                geofenceTimeLimiter.setPickupStartTime(tripSTartTimeInMins);
                                geofenceTimeLimiter.setPickupEndTime(tripEndTimeInMins);

                                pickupDetailsRouteID.setText(pickupRouteID);
                                pickupDetailsRouteName.setText(pickupRouteName);
                                pickupDetailsPickupLocation.setText(pickupLocation);
                                // A selected TextView is what lets marquee ellipsizing scroll long
                                // route names and locations.
                                pickupDetailsRouteID.setSelected(true);
                                pickupDetailsRouteName.setSelected(true);
                                pickupDetailsPickupLocation.setSelected(true);

                                // Only "false", ignoring case, marks the trip inactive; a missing
                                // Active field gives "" and is shown as LIVE NOW.
                                if (active.equalsIgnoreCase("FALSE"))
                                {
                                    pickupDetailsLiveOrInactiveButton.setText("INACTIVE");
                                    pickupDetailsLiveOrInactiveButton.setBackgroundColor(getResources().getColor(R.color.Inactive));
                                    // With clicking off, a tap on an inactive pickup card does not
                                    // open the map.
                                    pickupDetailsCardView.setClickable(false);
                                }
                                else{
                                    pickupDetailsLiveOrInactiveButton.setBackgroundColor(getResources().getColor(R.color.LiveNow));
                                    pickupDetailsLiveOrInactiveButton.setText("LIVE NOW");
                                    pickupDetailsCardView.setClickable(true);
                                }
                            }
                            else
                            {
                                // The card keeps its click listener but is gone from the layout,
                                // so it cannot be tapped.
                                pickupDetailsCardView.setVisibility(View.GONE);
                            }
                            // Mirrors the pickup handling, reading DropDetails and its
                            // dropLocation key and filling the drop card and drop window.
                            if (jsonObject.optString("DropAvailed").equalsIgnoreCase("YES")) {
                                JSONObject dropJsonObject = jsonObject.getJSONObject("DropDetails");
                                dropLocationID = dropJsonObject.optString("locationID");
                                String dropRouteID = dropJsonObject.optString("routeID");
                                String dropRouteName = dropJsonObject.optString("routeName");
                                String dropLocation = dropJsonObject.optString("dropLocation");
                                String active = dropJsonObject.optString("Active");

                                String tripStartTime = dropJsonObject.optString("tripStartTime");
                                String tripEndTime = dropJsonObject.optString("tripEndTime");
                                long tripSTartTimeInMins = getTimeInMinsFromString(tripStartTime);
                                long tripEndTimeInMins = getTimeInMinsFromString(tripEndTime);

                                geofenceTimeLimiter.setDropStartTime(tripSTartTimeInMins);
                                geofenceTimeLimiter.setDropEndTime(tripEndTimeInMins);

                                dropDetailsRouteID.setText(dropRouteID);
                                dropDetailsRouteName.setText(dropRouteName);
                                dropDetailsDropLocation.setText(dropLocation);
                                dropDetailsRouteID.setSelected(true);
                                dropDetailsRouteName.setSelected(true);
                                dropDetailsDropLocation.setSelected(true);

                                if (active.equalsIgnoreCase("FALSE")) {
                                    dropDetailsLiveOrInactiveButton.setText("INACTIVE");
                                    dropDetailsLiveOrInactiveButton.setBackgroundColor(getResources().getColor(R.color.Inactive));
                                    dropDetailsCardView.setClickable(false);
                                }
                                else{
                                    dropDetailsLiveOrInactiveButton.setBackgroundColor(getResources().getColor(R.color.LiveNow));
                                    dropDetailsLiveOrInactiveButton.setText("LIVE NOW");
                                    dropDetailsCardView.setClickable(true);
                                }
                            }
                            else
                            {
                                dropDetailsCardView.setVisibility(View.GONE);

                            }
                        }
                    }

                    }catch (Exception e){
                        // An answer that isn't JSON (an error page, or none after the retries) still lets go of the screen
                        if (pd.isShowing()){
                            pd.cancel();
                        }
                    }
                }
            });
            // The institution code selects the server path and the admission number is the only
            // query parameter, appended as is.
            String url = "https://school-server.example/"+instCode+"/parent/getRouteForStudent.php?admNo="+admsnNo;
            Log.e("URL",url);
            Request request = new Request.Builder().url(url).build();
            // The reply is handled by the listener registered above, not at this call.
            okHttpRequestNoPd.httpPost(MapFeatureAvailableOrNotActivity.this,request);

        }
        pickupDetailsCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the route request, opening the map also needs a non-empty branch code;
                // otherwise the tap does nothing.
                if (instCode.length()!=0 && admsnNo.length()!=0 && branchCode.length()!=0)
                {
                    // pickupDrop=P marks the pickup trip, and pickupLocationID is whatever the
                    // route response last stored.
                    String url = "https://school-server.example/"+instCode+"/parent/getCurrentBusLocationAPI.php?instCode="+instCode+"&branchCode="+branchCode+"&admNo="+admsnNo+"&locationID="+pickupLocationID+"&pickupDrop=P";

                    SharedPreferences.Editor prefsEdit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    prefsEdit.putString("GEOFENCE_TIME_LIMIT",new Gson().toJson(geofenceTimeLimiter));
                    // commit writes synchronously, so the limiter JSON is stored before
                    // MapsActivity is started.
                    prefsEdit.commit();

                    Intent intent = new Intent(MapFeatureAvailableOrNotActivity.this,MapsActivity.class);
                    intent.putExtra("MAP_URL",url);
                    startActivity(intent);
                }
            }
        });

        dropDetailsCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (instCode.length()!=0 && admsnNo.length()!=0 && branchCode.length()!=0)
                {
                    // Same as the pickup URL but with the drop location ID and pickupDrop=D.
                    String url = "https://school-server.example/"+instCode+"/parent/getCurrentBusLocationAPI.php?instCode="+instCode+"&branchCode="+branchCode+"&admNo="+admsnNo+"&locationID="+dropLocationID+"&pickupDrop=D";

                    SharedPreferences.Editor prefsEdit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    prefsEdit.putString("GEOFENCE_TIME_LIMIT",new Gson().toJson(geofenceTimeLimiter));
                    prefsEdit.commit();

                    Intent intent = new Intent(MapFeatureAvailableOrNotActivity.this,MapsActivity.class);
                    intent.putExtra("MAP_URL",url);
                    startActivity(intent);
                }
            }
        });
    }

    // Converts a "HH:mm" string into minutes since midnight; -1 for a time not in that form, so its card is still filled
    private long getTimeInMinsFromString(String time){
        // "7" yields one element, so reading index 1 throws; "" and "ab:cd" fail in parseInt. All
        // of these are RuntimeExceptions caught below, while "07:30:00" still gives 450 because
        // extra parts are ignored.
        String [] time_splitted = time.split(":");
        try {
            int time_hours = Integer.parseInt(time_splitted[0]);
            int time_mins = Integer.parseInt(time_splitted[1]);
            // There is no range check: "07:30" gives 7*60+30 = 450, and "25:90" gives 1590.
            long time_in_mins = (time_hours*60)+time_mins;
            return time_in_mins;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow enabled in onCreate closes this screen; the item is still passed
        // to super afterwards.
        if (item.getItemId()==android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
