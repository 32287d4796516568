/*
 * Tracks a school bus on a map by polling the URL from the launching intent every 20 seconds and
 * drawing the bus, school, student home and route stops. Each poll (refreshLatLong) parses the
 * bus, school, home, stop and vehicle data into fields, then calls getMapAsync so that onMapReady
 * redraws the markers, rebuilds the stop list and sends one driving-route request per leg.
 * onRoutingSuccess adds each leg's distance and time to running totals, writes cumulative arrival
 * estimates into the bottom-sheet rows and draws that leg's polyline. A 20-second countdown runs
 * alongside each poll, and the lifecycle callbacks start and stop polling.
 */
package com.school.mtps.schoolparentapp.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.directions.route.AbstractRouting;
import com.directions.route.Route;
import com.directions.route.RouteException;
import com.directions.route.Routing;
import com.directions.route.RoutingListener;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.school.mtps.schoolparentapp.MainActivity;
import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.interpace.LatLngInterpolator;
import com.school.mtps.schoolparentapp.interpace.OnResponseListener;
import com.school.mtps.schoolparentapp.util.CustomAdapter;
import com.school.mtps.schoolparentapp.util.MarkerAnimation;
import com.school.mtps.schoolparentapp.util.OkHttpRequestNoPd;
import com.zcw.togglebutton.ToggleButton;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsActivity extends AppCompatActivity implements
         OnMapReadyCallback, RoutingListener {

    /**
     * Blocking spinner shown from onCreate; only onMapReady or the failure branches of a poll
     * response cancel it.
     */
    ProgressDialog pd;
    String DriverName, RouteNum, VehicleRegNum, DriverNumber;
    private Location lastLocation;
    LatLng schoolLatLng, busLatLng, homeLatLng, dummy;
    String getlatServer = "", getlongServer = "";
    Double schoolLat = 0.0, schoolLong = 0.0;
    String instcode = "";
    Handler mHandler = new Handler();
    private GoogleApiClient googleApiClient;
    private GoogleMap mMap;
    private GoogleMap map;
    Marker schoolBusMarker;
    String mapURL = "";
    TextView RouteNumberTextView, driverNameTextView, driverNumberTextView, vehicleNumberTextView, liveTrafficTextView;
    LinearLayout liveTrafficLayout,tapactionlayout;
    SupportMapFragment mapFragment;
    boolean dialogShowing = false, showAllStops = false;
    Button callDriverButton;
    ListView mapBottomSheetListView;
    ImageView floatingActionButton;
    private BottomSheetBehavior mBottomSheetBehavior1;
    View bottomSheet;
    /**
     * Holds the bus location object at index 0, followed by the route's stop objects in server
     * order. It is built on the first response only; later responses replace index 0 with the
     * newest bus location.
     */
    ArrayList routesAL;
    /**
     * Number of legs expected for the current redraw; onRoutingSuccess compares its count of
     * finished legs against it to detect the last one.
     */
    int totalWaypointCount = 0;
    /**
     * Stop markers, filled only while all stops are shown and removed in onMapReady once that mode
     * is off.
     */
    List<Marker> markers = new ArrayList<Marker>();
    PolylineOptions polyOptions;
    String snippet = "";
    /**
     * Leg polylines from the latest redraw; onMapReady removes and clears them first, because
     * every redraw requests all legs again.
     */
    List<Polyline> polylines = new ArrayList<Polyline>();
    /**
     * The bus position followed by each stop, index-aligned with routesAL; route legs run between
     * consecutive entries.
     */
    List<LatLng> wayPoints = new ArrayList<>();
    CustomAdapter customeAdapter;
    String schoolName = "", homeName = "";
    /**
     * Restarted by every poll and cancelled when the last leg of a redraw returns; if it expires
     * first, onFinish sets dialogShowing.
     */
    CountDownTimer slowNetCountDown;
    boolean isLiveTraffic = false;
    /**
     * One row per stop for the bottom sheet, keyed by stopName, placeName, isMyHome, coverStatus
     * and order, plus the distance fields that onRoutingSuccess adds as legs return.
     */
    List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
    private static final int REQUEST_PHONE_CALL = 1234;
    /**
     * 20000 ms, used both as the delay between polls and as the countdown length.
     */
    private static final int INTERVAL = 20000;
    /**
     * firstTimeLoading gates building routesAL, isFirstTimeAnimate lets the camera fit the route
     * only once, and firstTimeWayPointMarker stops stop markers being added again on later redraws
     * while all stops are shown.
     */
    boolean firstTimeLoading = true, isFirstTimeAnimate = true, firstTimeWayPointMarker = true;
    private static final String NOTIFICATION_MSG = "NOTIFICATION MSG";
    SimpleAdapter adapter;
    /**
     * Count of legs that have succeeded since the last redraw; it is also the aList row that
     * receives the next cumulative figures.
     */
    private int currentStopIndex = 0;
    private double totalDistance = 0;
    private int totalMinsAway = 0;
    /**
     * Number of waypoints up to and including the student's home, or all waypoints when all stops
     * are shown; legs requested equal this minus one. It stays -1 until a home stop has been seen.
     */
    int loopStopIndex = -1;
    long requestStartTime = 0, requestEndTime = 0;
    /**
     * True from the countdown's first tick until it finishes; refreshLatLong uses it to cancel
     * before restarting.
     */
    boolean isTicking = false;
    private final String KEY_BUS_LAT = "BUS LAT";
    private final String KEY_BUS_LNG = "BUS LNG";
    private final String KEY_BUS_SNIPPET = "BUS SNIPPET";

    /**
     * Builds an intent that opens MainActivity and carries the message under the NOTIFICATION MSG
     * extra.
     */
    public static Intent makeNotificationIntent(Context context, String msg) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(NOTIFICATION_MSG, msg);
        return intent;
    }

    /**
     * Wires up views and listeners and creates the countdown. No request is sent here, because
     * polling starts in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_basic);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("");
        }


        // Not cancelable by the user, so it stays until a redraw or an error path in the response
        // listener cancels it.
        pd = new ProgressDialog(this);
        pd.setMessage("Loading");
        pd.setCancelable(false);
        pd.show();
        if (getIntent() != null) {
            // Every refresh posts to this URL, and it is also forwarded to MapsMainActivity;
            // refreshLatLong logs it and builds a request from it, so the launching intent has to
            // supply it.
            mapURL = getIntent().getStringExtra("MAP_URL");
        }

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        SharedPreferences settings1 = getSharedPreferences("school_pref", Context.MODE_PRIVATE);
        // The school name becomes the title of the school marker in onMapReady.
        instcode = settings1.getString("inst_code", "");
        schoolName = settings1.getString("schoolName", "");

        findViewById(R.id.createGeofencing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MapsActivity.this, MapsMainActivity.class);
                i.putExtra("MAP_URL", mapURL);
                startActivity(i);
            }
        });

        ToggleButton timeSwitch = (ToggleButton) findViewById(R.id.allStopToggleButton);
        // Changing the mode restarts polling: the pending run is removed and a refresh runs at
        // once, so the map redraws with or without stop markers without waiting up to 20 seconds.
        timeSwitch.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    showAllStops = true;
                } else {
                    showAllStops = false;
                }
                stopRepeatingTask();
                startRepeatingTask();
            }
        });

        RouteNumberTextView = (TextView) findViewById(R.id.RouteNumberTextView);
        driverNameTextView = (TextView) findViewById(R.id.driverNameTextView);
        driverNumberTextView = (TextView) findViewById(R.id.contactNumberTextView);
        vehicleNumberTextView = (TextView) findViewById(R.id.vehicleNumberTextView);
        liveTrafficTextView = (TextView) findViewById(R.id.liveTrafficTextView);
        callDriverButton = (Button) findViewById(R.id.callDriverButton);
        liveTrafficLayout = (LinearLayout) findViewById(R.id.liveTrafficLayout);
        mapBottomSheetListView = (ListView) findViewById(R.id.stoppageListView);
        floatingActionButton = (ImageView) findViewById(R.id.fab);
        tapactionlayout = findViewById(R.id.tap_action_layout);
        bottomSheet = findViewById(R.id.bottom_sheet1);
        mBottomSheetBehavior1 = BottomSheetBehavior.from(bottomSheet);
        // Collapsed sheet shows 200 pixels, enough for the tap area that expands it.
        mBottomSheetBehavior1.setPeekHeight(200);
        mBottomSheetBehavior1.setState(BottomSheetBehavior.STATE_COLLAPSED);
        mBottomSheetBehavior1.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Shrinks the button as the sheet opens: at offset 0 (collapsed) it is full size,
                // at 0.5 half size, and at 1 (expanded) it disappears. A zero duration makes it
                // follow the drag exactly.
                floatingActionButton.animate()
                        .scaleX(1 - slideOffset)
                        .scaleY(1 - slideOffset)
                        .setDuration(0)
                        .start();
            }
        });

        // Hands every event to the list itself and returns true, so the list scrolls inside the
        // bottom sheet instead of the sheet taking the drag.
        mapBottomSheetListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Handle ListView touch events.
                v.onTouchEvent(event);
                return true;
            }
        });

        tapactionlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBottomSheetBehavior1.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    mBottomSheetBehavior1.setState(BottomSheetBehavior.STATE_EXPANDED);
                }

            }
        });


        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBottomSheetBehavior1.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    mBottomSheetBehavior1.setState(BottomSheetBehavior.STATE_EXPANDED);
                }

            }
        });

        liveTrafficLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts on mMap, which is assigned only in onMapReady, so the map must already have
                // been drawn once.
                if (isLiveTraffic) {
                    liveTrafficTextView.setText("View Live Traffic");
                    isLiveTraffic = false;
                    mMap.setTrafficEnabled(false);
                } else {
                    liveTrafficTextView.setText("Hide Live Traffic");
                    isLiveTraffic = true;
                    mMap.setTrafficEnabled(true);
                }

                // Collapses an expanded sheet after switching, so the traffic layer can be seen.
                if (mBottomSheetBehavior1.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    mBottomSheetBehavior1.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }

            }
        });


        callDriverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DriverNumber comes from the latest VEHICLEDETAILS. Without CALL_PHONE
                // permission, the call waits for onRequestPermissionsResult, which rebuilds the
                // intent once the permission is granted.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + DriverNumber));
                if (ContextCompat.checkSelfPermission(MapsActivity.this,
                        Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MapsActivity.this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            REQUEST_PHONE_CALL);
                } else {
                    startActivity(intent);
                }
            }
        });

        // Counts down INTERVAL (20 s) in 1 s ticks. If it runs out before every leg of a redraw
        // has returned, dialogShowing becomes true and onResume stops restarting polling from then
        // on.
        slowNetCountDown = new CountDownTimer(INTERVAL, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                isTicking = true;
                Log.d("SLOW NET CHECK", "Seconds Remaining :" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                isTicking = false;
                dialogShowing = true;
            }
        };
    }

    /**
     * Rebuilt on every redraw, because onMapReady replaces aList with a new list; an earlier
     * adapter would keep showing the old rows.
     */
    private void setupBottomSheetData() {
        customeAdapter = new CustomAdapter(MapsActivity.this, aList);
        mapBottomSheetListView.setAdapter(customeAdapter);
        customeAdapter.notifyDataSetChanged();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops polling and the countdown so that no further refresh is queued for an activity
        // that is leaving.
        stopRepeatingTask();
        slowNetCountDown.cancel();
    }

    @Override
    protected void onResume() {
        // Polling is skipped once the countdown has expired.
        if (!dialogShowing) {
            startRepeatingTask();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stops both loops while hidden; the next onResume starts polling again with an immediate
        // refresh.
        stopRepeatingTask();
        slowNetCountDown.cancel();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        stopRepeatingTask();
        slowNetCountDown.cancel();
        super.onDestroy();
    }

    // runnable for loop
    Runnable mHandlerTask = new Runnable() {
        // Runs a refresh and then schedules itself INTERVAL later, so refreshes repeat every 20
        // seconds until stopRepeatingTask removes the pending post.
        @Override
        public void run() {
            refreshLatLong();
            mHandler.postDelayed(mHandlerTask, INTERVAL);
        }
    };

    void startRepeatingTask() {
        // Runs on the calling thread, so the first refresh is immediate. Calling it while a chain
        // is already posted would start a second chain, which is why the toggle calls
        // stopRepeatingTask first.
        mHandlerTask.run();
    }

    void stopRepeatingTask() {
        // Removes only the pending post; a request that has already been sent still delivers its
        // response and redraws.
        mHandler.removeCallbacks(mHandlerTask);
    }

    /**
     * Redraws from the fields that the latest poll response filled. It removes earlier legs, adds
     * the fixed markers once, rebuilds wayPoints and aList from routesAL, and requests the routes
     * whose callbacks fill in the arrival estimates.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        if (pd.isShowing()) {
            pd.cancel();
        }
        // Resetting all variables after success
        currentStopIndex = 0;
        totalDistance = 0.0;
        totalMinsAway = 0;

        mMap = googleMap;



        if (polylines.size() != 0) {
            for (Polyline polyline : polylines) {
                polyline.remove();
            }
            polylines.clear();
        }

        // When all stops are shown, existing stop markers are kept and not redrawn (see
        // firstTimeWayPointMarker); otherwise they are removed.
        if (!showAllStops) {
            if (markers.size() != 0) {
                for (Marker marker : markers) {
                    marker.remove();
                }
                markers.clear();
            }
        }

        // The school, bus and home markers are added on the first redraw only. Only the bus marker
        // is kept in a field, so later redraws just update its snippet, while onResponse animates
        // its position.
        if (schoolBusMarker == null) {
            /*School Marker*/
            mMap.addMarker(new MarkerOptions().position(schoolLatLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.school))).title(schoolName));
            /*Bus Marker*/
            schoolBusMarker = mMap.addMarker(new MarkerOptions().position(busLatLng)
                    .snippet(snippet)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bus_icon))).title("School Bus"));
            Bitmap bm = ((BitmapDrawable) getResources().getDrawable(R.drawable.student_home_loc)).getBitmap();
            // Home icon scaled to 100x100 px; the stop icon below uses the same size.
            Bitmap bm_2 = Bitmap.createScaledBitmap(bm, 100, 100, false);
            /*Student Marker*/
            mMap.addMarker(new MarkerOptions().position(homeLatLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(bm_2))
                    .title(homeName));
        } else {
            schoolBusMarker.setSnippet(snippet);
        }

        wayPoints = new ArrayList<>();
        aList = new ArrayList<HashMap<String, String>>();
        // Getting latlong from array list
        int stopNo = 0;
        // Index 0 is the bus location object, which uses capitalized Latitude/Longitude keys; stop
        // objects use lowercase keys plus stop fields.
        for (int k = 0; k < routesAL.size(); k++) {
            JSONObject item = (JSONObject) routesAL.get(k);

            try {
                if (k == 0) {
                    Double ladloc = Double.valueOf(item.optString("Latitude"));
                    Double longdloc = Double.valueOf(item.optString("Longitude"));
                    LatLng wayPoint = new LatLng(ladloc, longdloc);
                    wayPoints.add(wayPoint);

                } else if (k != routesAL.size()) {
                    Double ladloc = Double.valueOf(item.optString("latitude"));
                    Double longdloc = Double.valueOf(item.optString("longitude"));
                    LatLng wayPoint = new LatLng(ladloc, longdloc);



                    String isMyHome = item.optString("myHome");
                    wayPoints.add(wayPoint);
                    HashMap<String, String> map = new HashMap<String, String>();
                    // Only non-home stops get a number. For example, with stops NO, YES, NO the
                    // rows are numbered 1, blank, 2.
                    if (isMyHome.equalsIgnoreCase("NO")) {
                        stopNo = stopNo + 1;
                        map.put("stopName", "" + stopNo);
                    }
                    if (isMyHome.equalsIgnoreCase("YES")) {
                        // Points loopStopIndex just past home. With stops NO, NO, YES, stopNo is 2
                        // and loopStopIndex is 4, so wayPoints are bus, stop1, stop2 and home,
                        // giving three legs that end at home.
                        loopStopIndex = stopNo + 2;
                    }
                    map.put("placeName", item.getString("locationName"));
                    map.put("isMyHome", isMyHome);
                    map.put("coverStatus", item.getString("stopCovered"));
                    map.put("order", item.getString("order"));
                    aList.add(map);

                    if (showAllStops) {
                        // Stop markers are added only on the first redraw after all stops were
                        // switched on, so later polls don't stack duplicates.
                        if (firstTimeWayPointMarker) {
                            if (isMyHome.equalsIgnoreCase("NO")) {
                                Bitmap bm = ((BitmapDrawable) getResources().getDrawable(R.drawable.every_stop_2)).getBitmap();
                                Bitmap bm_2 = Bitmap.createScaledBitmap(bm, 100, 100, false);
                                markers.add(mMap.addMarker(new MarkerOptions().position(wayPoint)
                                        .icon(BitmapDescriptorFactory.fromBitmap(bm_2))
                                        .title(stopNo + " - " + item.getString("locationName"))));
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                // A JSON error on one entry abandons the rest of that entry; the loop continues
                // with the next.
                e.printStackTrace();
            }
        }

        // Left false after a pass that drew stop markers, and reset to true when the mode is off
        // so that switching back on draws them again.
        if (showAllStops) {
            firstTimeWayPointMarker = false;
        } else {
            firstTimeWayPointMarker = true;
        }

        setupBottomSheetData();

        if (showAllStops) {
            // Routes through every stop rather than stopping at home.
            loopStopIndex = wayPoints.size();
        }
        requestEndTime = System.currentTimeMillis();
        Log.d("SLOW NET CHECK", "MAP SETUP END AT : " + requestEndTime / 1000);
        // Legs equal waypoints in range minus one; while loopStopIndex is -1, no legs are
        // requested and the counter never reaches this value.
        totalWaypointCount = loopStopIndex - 1;
        // One route request per leg, from the bus stop by stop: wayPoints[i] to wayPoints[i + 1].
        for (int i = 0; i + 1 < loopStopIndex; i++) {
            new Routing.Builder().travelMode(AbstractRouting.TravelMode.DRIVING).withListener(this)
                    .waypoints(wayPoints.get(i), wayPoints.get(i + 1)).build().execute();
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : wayPoints) {
            builder.include(point);
        }
        LatLngBounds bounds = builder.build();
        // The camera fits all waypoints with 50 px padding once; onRoutingSuccess uses the same
        // flag, so later redraws leave the camera where it is.
        if (isFirstTimeAnimate) {
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 50);
            mMap.animateCamera(cu);
            isFirstTimeAnimate = false;
        }

        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // Without either location permission, it returns before enabling the my-location layer and
        // the zoom controls.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMap.setMyLocationEnabled(true);

        mMap.getUiSettings().setZoomControlsEnabled(true);
    }

    /**
     * Restarts the countdown, then posts to mapURL; the response fills the fields and triggers a
     * redraw through getMapAsync.
     */
    public void refreshLatLong() {
        // A running countdown is cancelled first so that every poll starts a full 20-second count.
        if (isTicking) {
            slowNetCountDown.cancel();
            slowNetCountDown.start();
        } else {
            slowNetCountDown.start();
        }

        requestStartTime = System.currentTimeMillis();
        Log.d("SLOW NET CHECK", "REQUEST STARTED AT : " + requestStartTime / 1000);
        OkHttpRequestNoPd request = new OkHttpRequestNoPd();
        request.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String response) {
                // routesAL is created only for the first response; later responses keep its stops
                // and replace only the bus entry.
                if (firstTimeLoading) {
                    routesAL = new ArrayList();
                    routesAL.clear();
                }

                // All positions reset to (0,0) before parsing; if parsing fails partway, the ones
                // not yet read stay at (0,0).
                dummy = new LatLng(0.0, 0.0);
                homeLatLng = dummy;
                schoolLatLng = dummy;
                busLatLng = dummy;
                Log.e("Bus Tracking Activity", response);
                try {
                    JSONObject object = new JSONObject(response);
                    // An empty object means no location; the user is told and the spinner released
                    // without a redraw.
                    if (object.length() > 0) {
                        JSONObject loc = object.getJSONObject("CURRENTBUSLOCATION");
                        Double ladloc = Double.valueOf(loc.optString("Latitude"));
                        Double longdloc = Double.valueOf(loc.optString("Longitude"));
                        busLatLng = new LatLng(ladloc, longdloc);

                        snippet = "Speed : " + loc.optString("Speed") + " Time : " + loc.optString("LocationTime");
                        if (schoolBusMarker != null) {
                            Location l = new Location("service Provider");
                            l.setLatitude(schoolBusMarker.getPosition().latitude);
                            l.setLongitude(schoolBusMarker.getPosition().longitude);

                            Location m = new Location("service Provider");
                            m.setLatitude(busLatLng.latitude);
                            m.setLongitude(busLatLng.longitude);


                            // Turns the bus icon to face the bearing from its shown position to
                            // the new one, then animates it there along a spherical path.
                            schoolBusMarker.setRotation(l.bearingTo(m));
                            MarkerAnimation.animateMarkerToICS(schoolBusMarker, busLatLng, new LatLngInterpolator.Spherical());
                            // Showing an open info window again redraws it.
                            if (schoolBusMarker.isInfoWindowShown()) {
                                schoolBusMarker.showInfoWindow();
                            }
                        }


                        JSONObject schoolLocation = object.getJSONObject("SCHOOLLOCATION");
                        Double ladSchoolLoc = Double.valueOf(schoolLocation.optString("Latitude"));
                        Double longdSchoolLoc = Double.valueOf(schoolLocation.optString("Longitude"));
                        schoolLatLng = new LatLng(ladSchoolLoc, longdSchoolLoc);

                        JSONObject homeLocation = object.getJSONObject("STUDENTHOME");
                        Double ladHomeLoc = Double.valueOf(homeLocation.optString("latitude"));
                        Double longdHomeLoc = Double.valueOf(homeLocation.optString("longitude"));
                        homeName = homeLocation.optString("locationName");
                        homeLatLng = new LatLng(ladHomeLoc, longdHomeLoc);


                        JSONArray array = object.getJSONArray("ROUTES");
                        // ROUTES is read into routesAL on the first response only; afterwards the
                        // stops, including their stopCovered values, stay as first received.
                        if (firstTimeLoading) {
                            routesAL.add(loc);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                routesAL.add(obj);
                            }
                            firstTimeLoading = false;
                        } else {
                            routesAL.remove(0);
                            routesAL.add(0, loc);
                        }

                        JSONObject obj = object.getJSONObject("VEHICLEDETAILS");
                        RouteNum = obj.optString("Route Num");
                        VehicleRegNum = obj.optString("Vehicle Reg Num");
                        DriverName = obj.optString("Driver Name");
                        DriverNumber = obj.optString("Driver Number");
                        RouteNumberTextView.setText(String.format("%s", RouteNum));
                        vehicleNumberTextView.setText(String.format("%s", VehicleRegNum));
                        driverNameTextView.setText(String.format("%s", DriverName));
                        driverNumberTextView.setText(String.format("%s", DriverNumber));
                        requestEndTime = System.currentTimeMillis();
                        Log.d("SLOW NET CHECK", "JSON PROCESS END AT : " + requestEndTime / 1000);
                        // Hands the parsed state to onMapReady for the redraw.
                        mapFragment.getMapAsync(MapsActivity.this);
                    } else {
                        Toast.makeText(MapsActivity.this, "No Location Found.", Toast.LENGTH_SHORT).show();
                        pd.cancel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pd.cancel(); // an answer the map can't be drawn from lets go of the screen too
                } catch (Exception e) {
                    pd.cancel();
                }
            }
        });

        String url = mapURL;

        Log.e("URL", url);
        Request request2 = new Request.Builder().url(url).build();
        // Sends the request; the listener above handles the response.
        request.httpPost(this, request2);
    }

    @Override
    public void onRoutingFailure(RouteException e) {
        Log.d("Routing Test", "Route Fetch Failed " + e.getMessage());
    }

    @Override
    public void onRoutingStart() {
        Log.d("Routing Test", "Route Fetch Started");
    }

    /**
     * Called once per successful leg. It adds the leg to the running distance and time totals,
     * writes them to the next stop row and draws the leg.
     */
    @Override
    public void onRoutingSuccess(ArrayList<Route> arrayList, int i) {
        Log.d("Routing Test Distance", arrayList.get(0).getDistanceText());
        Log.d("Routing Test Duration", arrayList.get(0).getDurationText());

        try {
            // Texts containing km are taken as kilometres, others as metres. For example, 1.2 km
            // adds 1.2 and 850 m adds 0.85; NumberFormat reads only the leading number, following
            // the default locale.
            if (arrayList.get(0).getDistanceText().contains("km")) {
                totalDistance += NumberFormat.getInstance().parse(arrayList.get(0).getDistanceText()).doubleValue();
            } else {
                totalDistance += NumberFormat.getInstance().parse(arrayList.get(0).getDistanceText()).doubleValue() / 1000;
            }

            // The duration is split on spaces and the integer tokens are kept: 1 hour 5 mins gives
            // [1, 5], which is 65 minutes, and 12 mins gives [12]. Any other count of integers
            // adds 0.
            String[] split = arrayList.get(0).getDurationText().split(" ");
            List<Integer> intList = new ArrayList<Integer>();
            for (String str : split) {
                if (isInt(str)) intList.add(Integer.parseInt(str));
            }
            int legMinutes = 0, baseTimeHours = 0, baseTimeMinutes = 0;
            if (intList.size() == 2) {
                baseTimeHours = intList.get(0);
                baseTimeMinutes = intList.get(1);
                legMinutes = baseTimeHours * 60 + baseTimeMinutes;
            } else if (intList.size() == 1) {
                baseTimeMinutes = intList.get(0);
                legMinutes = baseTimeHours * 60 + baseTimeMinutes;
            }
            totalMinsAway = totalMinsAway + legMinutes;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Rows receive cumulative totals: with legs of 5 and 7 minutes, row 0 shows 5 mins away
        // and row 1 shows 12 mins away.
        if (currentStopIndex < aList.size()) {
            // Splits 60 minutes or more into hours and minutes, for example 75 becomes 1 Hour 15
            // mins.
            if (totalMinsAway > 59) {
                int hours = totalMinsAway / 60;
                int minutes = totalMinsAway - hours * 60;
                aList.get(currentStopIndex).put("distanceInTimeStatus", hours + " Hour " + minutes + " mins away");
                aList.get(currentStopIndex).put("distanceInKMStatus", "(" + String.format("%.2f km)", totalDistance));
            } else {
                aList.get(currentStopIndex).put("distanceInTimeStatus", totalMinsAway + " mins away");
                aList.get(currentStopIndex).put("distanceInKMStatus", "(" + String.format("%.2f km)", totalDistance));
            }
        }
        customeAdapter.notifyDataSetChanged();


        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : wayPoints) {
            builder.include(point);
        }
        LatLngBounds bounds = builder.build();
        if (isFirstTimeAnimate) {
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 50);
            mMap.animateCamera(cu);
            isFirstTimeAnimate = false;
        }


        polyOptions = new PolylineOptions();
        polyOptions.color(Color.BLUE);
        polyOptions.width(10);
        polyOptions.addAll(arrayList.get(0).getPoints());
        polylines.add(mMap.addPolyline(polyOptions));

        Polyline polyline = polylines.get(polylines.size() - 1);

        // Reaching totalWaypointCount means every leg of this redraw has returned, so the
        // countdown is cancelled before it can block polling in onResume.
        currentStopIndex++;
        if (currentStopIndex == totalWaypointCount) {
            slowNetCountDown.cancel();
            requestEndTime = System.currentTimeMillis();
            long totalTime = (requestEndTime - requestStartTime) / 1000;
            Log.d("SLOW NET CHECK", "FINALLY FINISHED AT : " + requestEndTime / 1000);
            Log.d("SLOW NET CHECK", "TOTAL TIME NEEDED : " + totalTime);
            // Ten seconds or more from request start to the last leg is logged as a poor
            // connection.
            if (totalTime >= 10) {
                Log.d("SLOW NET CHECK", "VERY POOR CONNECTION");
            }
        }

    }

    @Override
    public void onRoutingCancelled() {
        Log.d("Routing Test", "Route Fetch Canceled");
    }

    /**
     * True only when the whole string parses as an int, so words such as hour or mins are
     * rejected.
     */
    public static boolean isInt(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /**
     * After CALL_PHONE is granted, the call to the driver starts. The permission is checked again
     * before startActivity, and the call is dropped if it is still missing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PHONE_CALL:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + DriverNumber));
                    if (ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * The toolbar's up arrow closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
