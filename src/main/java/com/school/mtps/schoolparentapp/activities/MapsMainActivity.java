/*
 * Lets a parent choose an alert zone on a map for bus tracking and saves it for the geofence
 * service. Once the map is ready, a tap sets the zone centre and moves a single marker, and
 * loadMap fetches the school, home and stop locations to mark and frame them. saveZone validates
 * the inputs and writes the zone under keys prefixed with the user id. It then starts
 * BusLocationCheckGeofenceService.
 */
package com.school.mtps.schoolparentapp.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.interpace.OnResponseListener;
import com.school.mtps.schoolparentapp.service.BusLocationCheckGeofenceService;
import com.school.mtps.schoolparentapp.util.OkHttpRequestNoPd;
import com.school.mtps.schoolparentapp.util.SessionManager;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Bus alert zone: a tapped centre, a name and a radius, watched by BusLocationCheckGeofenceService
public class MapsMainActivity extends AppCompatActivity implements OnMapReadyCallback {
    GoogleMap mMap;
    /**
     * The one marker for the chosen centre; it is created on the first tap and moved on later
     * taps.
     */
    Marker zoneMarker;
    /**
     * Stays null until the map is tapped, and saveZone refuses to save while it is null.
     */
    LatLng zoneCentre;
    String mapURL = "", schoolName = "";
    EditText zoneName, zoneRadius;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Used as the request address in loadMap and also saved with the zone in saveZone.
        mapURL = getIntent().getStringExtra("MAP_URL");
        schoolName = getSharedPreferences("school_pref", MODE_PRIVATE).getString("schoolName", "");
        zoneName = (EditText) findViewById(R.id.zoneName);
        zoneRadius = (EditText) findViewById(R.id.zoneRadius);
        findViewById(R.id.saveZone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveZone();
            }
        });
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Each tap replaces the centre, so only the last tapped point is saved.
                zoneCentre = latLng;
                if (zoneMarker == null) {
                    zoneMarker = mMap.addMarker(new MarkerOptions().position(latLng).title("Alert Zone"));
                } else {
                    zoneMarker.setPosition(latLng);
                }
            }
        });
        // Called only from here, after mMap is assigned, because addMarker and animateCamera use
        // it.
        loadMap();
    }

    // school, home and stop markers from MAP_URL, camera fitted to them
    public void loadMap() {
        OkHttpRequestNoPd request = new OkHttpRequestNoPd();
        request.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    // The school object uses the capitalized keys "Latitude"/"Longitude", while
                    // the home and stop objects use lower case, hence the key parameters on
                    // addMarker.
                    addMarker(builder, object.getJSONObject("SCHOOLLOCATION"), "Latitude", "Longitude", schoolName, R.drawable.school);
                    JSONObject home = object.getJSONObject("STUDENTHOME");
                    addMarker(builder, home, "latitude", "longitude", home.optString("locationName"), R.drawable.student_home_loc);
                    JSONArray routes = object.getJSONArray("ROUTES");
                    for (int i = 0; i < routes.length(); i++) {
                        JSONObject stop = routes.getJSONObject(i);
                        // Stops flagged myHome "YES" in any letter case are skipped, since the
                        // home already has its own marker.
                        if (!stop.optString("myHome").equalsIgnoreCase("YES"))
                            addMarker(builder, stop, "latitude", "longitude", stop.optString("locationName"), R.drawable.every_stop_2);
                    }
                    // getJSONObject throws when the school or home object is missing, so build()
                    // always has at least those two points; 50 is the padding in pixels around
                    // them.
                    mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        request.httpPost(this, new Request.Builder().url(mapURL).build());
    }

    void addMarker(LatLngBounds.Builder builder, JSONObject place, String lat, String lng, String title, int icon) {
        // Coordinates are read with optString and then parsed, so the JSON may hold them as
        // numbers or as numeric strings.
        LatLng position = new LatLng(Double.valueOf(place.optString(lat)), Double.valueOf(place.optString(lng)));
        // Each icon is decoded and scaled to 100×100 pixels without filtering, whatever its
        // original size.
        Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), icon), 100, 100, false);
        mMap.addMarker(new MarkerOptions().position(position).title(title).icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
        // Every marked place widens the bounds, so the camera framing covers all markers.
        builder.include(position);
    }

    // stores the zone under the keys BusLocationCheckGeofenceService reads
    public void saveZone() {
        String name = zoneName.getText().toString().trim();
        String radius = zoneRadius.getText().toString().trim();
        if (zoneCentre == null || name.length() == 0 || radius.length() == 0) {
            Toast.makeText(this, "Tap the map for the centre and enter the zone name and radius", Toast.LENGTH_SHORT).show();
            return;
        }
        // Keys are user-scoped: if getUser_ID returns "ABC12", the name is stored as
        // "abc12_GEOFENCE NAME".
        String userID = new SessionManager(this).getUser_ID().toLowerCase() + "_";
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(userID + "GEOFENCE MAP URL", mapURL);
        editor.putString(userID + "GEOFENCE NAME", name);
        // SharedPreferences has no double type, so the raw bits go in a long, and
        // Double.longBitsToDouble gives back the exact value.
        editor.putLong(userID + "GEOFENCE LATITUDE", Double.doubleToRawLongBits(zoneCentre.latitude));
        editor.putLong(userID + "GEOFENCE LONGITUDE", Double.doubleToRawLongBits(zoneCentre.longitude));
        editor.putFloat(userID + "GEOFENCE RADIUS", Float.parseFloat(radius));
        // Removing these three entries means nothing stored for an earlier zone carries over to
        // the new one.
        editor.remove(userID + "GEOFENCE ENTERING");
        editor.remove(userID + "GEOFENCE EXITING");
        editor.remove(userID + "GEOFENCE ACTIVE");
        // commit writes before it returns, so the values are in place before the service is
        // started on the next line.
        editor.commit();
        startService(new Intent(this, BusLocationCheckGeofenceService.class));
        Toast.makeText(this, "Alert zone " + name + " is set", Toast.LENGTH_SHORT).show();
    }
}
