/*
 * Polls a stored bus-location URL every 20 seconds and raises one entry or exit alert each time
 * the bus crosses a stored circular geofence. Each pass, started from onCreate and repeated
 * through mHandler, reads the session and default shared preferences. It fetches the bus position
 * only inside the stored pickup or drop time windows, and does that fetch asynchronously with
 * OkHttp. The response callback measures the bus's distance from the geofence centre, then posts a
 * notification and reports ENTER or EXIT to the server. Keys prefixed with the lowercased user ID
 * and "_" hold the geofence settings and the ENTERING, EXITING and ACTIVE flags that stop repeat
 * alerts; onDestroy removes the pending pass.
 */
package com.school.mtps.schoolparentapp.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.activities.MapsActivity;
import com.school.mtps.schoolparentapp.models.GeofenceTimeLimiter;
import com.school.mtps.schoolparentapp.util.SessionManager;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

//Geofence transition service
//Used to check bus location against Geofence alert zone
public class BusLocationCheckGeofenceService extends Service {

    /**
     * Held so the runnable and the callbacks, which are anonymous classes, can reach the service
     * as a Context for SessionManager, preferences and intents.
     */
    public Context context = this;
    /**
     * Created when the service is constructed, so it posts to that thread's looper; every later
     * pass of mHandlerTask runs there.
     */
    Handler mHandler = new Handler();

    /**
     * The polling pass; it reposts itself only when the user is logged in and a geofence map URL
     * is stored.
     */
    Runnable mHandlerTask;
    /**
     * Rebuilt on every pass, so a login or logout between passes is seen on the next one.
     */
    SessionManager sessionManager;

    /**
     * The first four are re-read from the stored URL's query string each pass, and the ENTER/EXIT
     * report URLs reuse them. GEOFENCE_REQ_ID is set inside the response callback and later read
     * by createNotification.
     */
    String instCode = "", branchCode = "", admsnNo = "", locationID="", GEOFENCE_REQ_ID = "";
    /**
     * Prefix for every per-user key, e.g. "ABC12" becomes "abc12_", giving "abc12_GEOFENCE NAME".
     */
    String userID = "";
    /**
     * Cleared at the start of each logged-in pass; sendNotification passes its current value to
     * MapsActivity.
     */
    String url = "";

    /**
     * One fixed ID, so a new entry or exit alert replaces the one still showing.
     */
    public static final int GEOFENCE_NOTIFICATION_ID = 0;
    /**
     * Assigned on each pass and then read from the OkHttp callback thread.
     */
    SharedPreferences sharedPref;
    /**
     * Intent extra key under which the alert text reaches MapsActivity.
     */
    private static final String NOTIFICATION_MSG = "NOTIFICATION MSG";

    //Shared preference keys (prefixed with the user ID)
    private final String KEY_GEOFENCE_ACTIVE = "GEOFENCE ACTIVE";
    private final String KEY_GEOFENCE_MAP_URL = "GEOFENCE MAP URL";
    private final String KEY_GEOFENCE_NAME = "GEOFENCE NAME";
    private final String KEY_GEOFENCE_LAT = "GEOFENCE LATITUDE";
    private final String KEY_GEOFENCE_LON = "GEOFENCE LONGITUDE";
    private final String KEY_GEOFENCE_RADIUS = "GEOFENCE RADIUS";
    /**
     * ENTERING and EXITING are one-shot flags: only their presence is tested, and the stored value
     * 1 is never read.
     */
    private final String KEY_GEOFENCE_ENTERING = "GEOFENCE ENTERING";
    private final String KEY_GEOFENCE_EXITING = "GEOFENCE EXITING";

    //Gets time in minutes from a "HH:mm" string
    private long getTimeInMinsFromString(String currentTime) {

        // Expects "HH:mm". For example "07:45" splits into ["07","45"] and returns 7*60+45 = 465,
        // giving minutes since midnight from 0 to 1439.
        String[] pieces = currentTime.split(":");

        int hours = (Integer.parseInt(pieces[0]) * 60);
        int mins = Integer.parseInt(pieces[1]);

        return hours + mins;
    }

    /**
     * Returning null means the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //Initial onCreate- method used when
    // Service created
    @Override
    public void onCreate() {

        //Create Service logic
        mHandlerTask = new Runnable() {
            @Override
            public void run() {

                // This method runs once straight from onCreate, then every 20 seconds through
                // mHandler.
                Log.e("SERVICE CHECK", "Service Started");

                sessionManager = new SessionManager(context);
                // Lowercased before "_" is added, so "ABC12" and "abc12" share the same stored
                // keys.
                userID = sessionManager.getUser_ID().toLowerCase();
                userID = userID.concat("_");

                // On this branch nothing is reposted, so polling stops for the life of this
                // service instance.
                if (!sessionManager.isLoggedIn()) {
                    Log.e("SERVICE CHECK", "Not Logged In");
                } else {
                    Log.e("SERVICE CHECK", "User ID: " + userID);
                    OkHttpClient client = new OkHttpClient();

                    // The same default preferences file holds both the per-user geofence keys and
                    // the shared time-limit entry.
                    sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                    url = "";

                    // Without a stored URL the pass also ends without reposting.
                    if (sharedPref.contains(userID.concat(KEY_GEOFENCE_MAP_URL))) {

                        //Get geofence details
                        url = sharedPref.getString(userID.concat(KEY_GEOFENCE_MAP_URL), "");
                        Log.e("SERVICE CHECK","Geofence URL: "+url);
                        // getQueryParameter gives null for a missing parameter, and Uri.encode
                        // then passes that null into the report URL.
                        Uri sendUri = Uri.parse(url);
                        instCode = sendUri.getQueryParameter("instCode");
                        branchCode = sendUri.getQueryParameter("branchCode");
                        admsnNo = sendUri.getQueryParameter("admNo");
                        locationID = sendUri.getQueryParameter("locationID");

                        //Getting stored sharedpref
                        // stores pickup and drop start-end times
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                        Gson gson = new Gson();
                        // This key has no user prefix, so every user on the device shares one set
                        // of time windows.
                        String json = pref.getString("GEOFENCE_TIME_LIMIT", "");

                        // The limiter's start and end values are compared directly with minutes
                        // since midnight, so they are stored in that unit.
                        GeofenceTimeLimiter timeLimiter = gson.fromJson(json, GeofenceTimeLimiter.class);

                        //Get current time
                        DateFormat df = new SimpleDateFormat("HH:mm");
                        // Formats the device's local clock in 24-hour form, which is what
                        // getTimeInMinsFromString parses.
                        String current_Time = df.format(new Date());

                        long currentTimeInMins = getTimeInMinsFromString(current_Time);
                        // Both windows include their ends. For example, with pickup 420–480
                        // (07:00–08:00), 465 is inside and 481 is not; a drop window is tested the
                        // same way.
                        Log.e("SERVICE CHECK","Current Time in min : "+currentTimeInMins);

                        //Checking if current time is within start and end time for pickup and drop

                        if ((currentTimeInMins >= timeLimiter.getPickupStartTime() && currentTimeInMins <= timeLimiter.getPickupEndTime()) ||
                                (currentTimeInMins >= timeLimiter.getDropStartTime() && currentTimeInMins <= timeLimiter.getDropEndTime())) {

                            //Inside Time...
                            Log.e("SERVICE CHECK", "Inside Pickup/Drop Start-End Time");

                            //Get bus live location using the stored URL
                            Request request = new Request.Builder()
                                    .url(url)
                                    .build();

                            // The callback runs on an OkHttp worker thread, and the next pass is
                            // scheduled whether or not this call has finished.
                            client.newCall(request).enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    Log.e("ERROR CHECK", "error in getting response using async okhttp call");
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // A non-2xx reply closes the body and throws, so no flag
                                    // changes and no alert for this pass.
                                    if (!response.isSuccessful()) {
                                        response.close();
                                        throw new IOException("Error response " + response);
                                    }

                                    try {
                                        // The body can be read only once, so it is parsed straight
                                        // into a JSONObject.
                                        JSONObject json = new JSONObject(response.body().string());

                                        // An empty object skips the check. A response without
                                        // CURRENTBUSLOCATION, or with a coordinate that is no number,
                                        // throws; that is caught below and leaves all flags unchanged.
                                        if (json.length() > 0) {

                                            JSONObject geoLocationObj = json.getJSONObject("CURRENTBUSLOCATION");
                                            Double busLatitude = Double.valueOf(geoLocationObj.optString("Latitude"));
                                            Double busLongitude = Double.valueOf(geoLocationObj.optString("Longitude"));
                                            Log.d("ERROR CHECK", "Lat: " + busLatitude + " Lon: " + busLongitude);

                                            //check sharedpref if geofence details exist
                                            if (sharedPref.contains(userID.concat(KEY_GEOFENCE_LAT)) &&
                                                    sharedPref.contains(userID.concat(KEY_GEOFENCE_LON)) &&
                                                    sharedPref.contains(userID.concat(KEY_GEOFENCE_RADIUS)) &&
                                                    sharedPref.contains(userID.concat(KEY_GEOFENCE_NAME))) {

                                                //Geofence name
                                                GEOFENCE_REQ_ID = sharedPref.getString(userID.concat(KEY_GEOFENCE_NAME), "");
                                                // The name appears in the alert text and in the
                                                // geofenceName parameter of the report.
                                                Log.e("SERVICE CHECK","Geofence Name: "+GEOFENCE_REQ_ID);
                                                //check bus current location is within geofence
                                                double geofenceLat = Double.longBitsToDouble(sharedPref.getLong(userID.concat(KEY_GEOFENCE_LAT), -1));
                                                double geofenceLong = Double.longBitsToDouble(sharedPref.getLong(userID.concat(KEY_GEOFENCE_LON), -1));
                                                float GEOFENCE_RADIUS = sharedPref.getFloat(userID.concat(KEY_GEOFENCE_RADIUS), -1);

                                                // The provider string is only a label; the two
                                                // Locations serve only to call distanceTo.
                                                Location locationA = new Location("service Provider");

                                                locationA.setLatitude(geofenceLat);
                                                locationA.setLongitude(geofenceLong);

                                                Location locationB = new Location("service Provider");

                                                locationB.setLatitude(busLatitude);
                                                locationB.setLongitude(busLongitude);

                                                // distanceTo gives metres, so the stored radius is
                                                // in metres. The edge counts as inside: 150 m
                                                // against a 200 m radius is inside, 200.1 m is
                                                // outside.
                                                if (locationB.distanceTo(locationA) <= GEOFENCE_RADIUS) {

                                                    Log.e("SERVICE CHECK", "Inside Geofence");

                                                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                                                    // Clearing EXITING while inside lets the next
                                                    // crossing out raise a new exit alert. commit writes
                                                    // it at once, not in the background.
                                                    pref.edit().remove(userID.concat(KEY_GEOFENCE_EXITING)).commit();

                                                    //Notification about geofence
                                                    if (!pref.contains(userID.concat(KEY_GEOFENCE_ENTERING))) {

                                                        // Only the first pass after an entry reaches here;
                                                        // the ENTERING flag set below blocks the passes that
                                                        // follow.
                                                        sendNotification("Entering " + GEOFENCE_REQ_ID);

                                                        //adding entering no.
                                                        // so that notification of entering is not sent multiple times
                                                        SharedPreferences.Editor editor = pref.edit();
                                                        // Stays set until a pass finds the bus outside.
                                                        editor.putInt(userID.concat(KEY_GEOFENCE_ENTERING), 1);
                                                        editor.apply();

                                                        //Report the geofence entry to the server
                                                        Request request = new Request.Builder()
                                                                .url("https://schoolportal.example/" + Uri.encode(instCode) + "/parent/createGeoAlertsAPI.php?admNo=" +
                                                                        Uri.encode(admsnNo) + "&geofenceName=" + Uri.encode(GEOFENCE_REQ_ID) + "&locationID="+Uri.encode(locationID) +
                                                                        "&enterExit=ENTER")
                                                                .build();

                                                        // Fire-and-forget report; its reply is parsed but
                                                        // not used, and failures are only logged.
                                                        client.newCall(request).enqueue(new Callback() {
                                                            @Override
                                                            public void onFailure(Call call, IOException e) {
                                                                Log.e("ERROR CHECK", "error in getting response using async okhttp call");
                                                            }

                                                            @Override
                                                            public void onResponse(Call call, Response response) throws IOException {
                                                                if (!response.isSuccessful()) {
                                                                    response.close();
                                                                    throw new IOException("Error response " + response);
                                                                }

                                                                try {
                                                                    JSONObject json = new JSONObject(response.body().string());
                                                                    if (json.length() > 0) {
                                                                        //didn't use response
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });

                                                        //Checking if geofence set
                                                        if (!pref.contains(userID.concat(KEY_GEOFENCE_ACTIVE))) {
                                                            //Add active geofence details geofence set
                                                            SharedPreferences.Editor editor2 = pref.edit();
                                                            // This service sets ACTIVE only on an entry and
                                                            // never removes it, so an exit alert needs at least
                                                            // one earlier entry.
                                                            editor2.putInt(userID.concat(KEY_GEOFENCE_ACTIVE), 1);
                                                            editor2.apply();
                                                        }
                                                    }

                                                } else {

                                                    //Outside Geofence
                                                    Log.e("SERVICE CHECK", "Outside Geofence");

                                                    // An exit alert needs EXITING absent and ACTIVE
                                                    // present, so it fires once per crossing out and
                                                    // never before an entry.
                                                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

                                                    // Clearing ENTERING here lets the next entry raise a
                                                    // new alert.
                                                    pref.edit().remove(userID.concat(KEY_GEOFENCE_ENTERING)).commit();

                                                    //if not exiting and Geofence active
                                                    if (!pref.contains(userID.concat(KEY_GEOFENCE_EXITING)) && pref.contains(userID.concat(KEY_GEOFENCE_ACTIVE))) {

                                                        // Outside geofence init
                                                        sendNotification("Exiting " + GEOFENCE_REQ_ID);

                                                        SharedPreferences.Editor editor = pref.edit();
                                                        // Blocks repeat exit alerts until a pass finds the
                                                        // bus inside again and removes this flag.
                                                        editor.putInt(userID.concat(KEY_GEOFENCE_EXITING), 1);
                                                        editor.apply();

                                                        //Report the geofence exit to the server
                                                        Request request = new Request.Builder()
                                                                .url("https://schoolportal.example/" + Uri.encode(instCode) + "/parent/createGeoAlertsAPI.php?admNo=" +
                                                                        Uri.encode(admsnNo) + "&geofenceName=" + Uri.encode(GEOFENCE_REQ_ID) + "&locationID="+Uri.encode(locationID) +
                                                                        "&enterExit=EXIT")
                                                                .build();

                                                        // Same fire-and-forget report as the entry case,
                                                        // sent with enterExit=EXIT.
                                                        client.newCall(request).enqueue(new Callback() {
                                                            @Override
                                                            public void onFailure(Call call, IOException e) {
                                                                Log.e("ERROR CHECK", "error in getting response using async okhttp call");
                                                            }

                                                            @Override
                                                            public void onResponse(Call call, Response response) throws IOException {
                                                                if (!response.isSuccessful()) {
                                                                    response.close();
                                                                    throw new IOException("Error response " + response);
                                                                }

                                                                try {
                                                                    JSONObject json = new JSONObject(response.body().string());
                                                                    if (json.length() > 0) {
                                                                        //not using json data
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });

                                                    }

                                                }
                                            }
                                        }
                                    } catch (JSONException | NumberFormatException e) {
                                        // A missing CURRENTBUSLOCATION, bad JSON or a non-numeric
                                        // coordinate ends the check here, with no alert and no
                                        // flag change.
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } else {
                            // No network call is made outside the windows, but the pass still
                            // reposts itself, so checks resume once a window opens.
                            Log.e("SERVICE CHECK", "Outside Pickup/Drop Start-End Time");
                        }

                        // This function is what to do everytime the service
                        // wakes up and executes background tasks
                        // Wake up every 20 seconds and repeat the wake up
                        mHandler.postDelayed(mHandlerTask, 20000);
                    }
                }
            }
        };

        // The first pass runs at once, inside onCreate; later passes come 20000 ms (20 s) apart.
        mHandlerTask.run();
    }

    /**
     * Empty on purpose: polling starts only in onCreate, so starting the service again does not
     * begin a second loop.
     */
    @Override
    public void onStart(Intent intent, int startId) {
    }

    /**
     * Removing the callback stops future passes; calls already queued with OkHttp can still finish
     * and post alerts.
     */
    @Override
    public void onDestroy() {

        //Removing all service callbacks
        mHandler.removeCallbacks(mHandlerTask);
    }

    @SuppressLint("NewApi")
    //Send notification
    private void sendNotification(String notificationMsg){

        // The message is logged under two tags at different levels.
        Log.e("SERVICE CHECK","sendNotification: " + notificationMsg);
        Log.i("ERROR CHECK","sendNotification: " + notificationMsg);

        // Create an explicit content Intent that starts the map Activity.
        Intent notificationIntent = new Intent(context, MapsActivity.class);

        // Construct a task stack.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        // Add the parents of the map Activity to the task stack.
        stackBuilder.addParentStack(MapsActivity.class);

        // MapsActivity receives the alert text and the map URL, so it can show the same bus the
        // alert is about.
        notificationIntent.putExtra(NOTIFICATION_MSG, notificationMsg);
        notificationIntent.putExtra("MAP_URL", url);

        // Push the content Intent onto the stack.
        stackBuilder.addNextIntent(notificationIntent);

        // Get a PendingIntent containing the entire back stack.
        PendingIntent notificationPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // Because GEOFENCE_NOTIFICATION_ID is fixed, this notify call replaces any earlier alert
        // from this service.
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Issue the notification
        notificationManager.notify(GEOFENCE_NOTIFICATION_ID, createNotification(notificationMsg, notificationPendingIntent));
    }

    /**
     * Picks the texts by testing for the substring "Entering"; any other message gets the exit
     * wording. The zone name comes from the GEOFENCE_REQ_ID field, not from msg.
     */
    private Notification createNotification(String msg, PendingIntent pendingIntent) {
        String msgHeader = "";
        String msgText = "";

        if(msg.contains("Entering")) {
            msgHeader = "School Bus: Zone entry Alert";
            msgText = "School bus has entered the alert zone " + GEOFENCE_REQ_ID + ". Please check app for the current bus location.";
        } else {
            msgHeader = "School Bus: Zone exit Alert";
            msgText = "School bus has exited  the alert zone " + GEOFENCE_REQ_ID + ". Please check the app for  current bus location.";
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);

        // BigTextStyle shows the whole message when expanded. Auto-cancel removes the alert once
        // it is tapped and MapsActivity opens.
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(msgHeader)
                .setContentText(msgText)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msgText))
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true);

        return notificationBuilder.build();
    }

}
