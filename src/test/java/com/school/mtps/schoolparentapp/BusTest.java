/*
 * Exercises bus routes, live tracking and the alert-zone service against PortalServer's seed,
 * changing route R1 or the school's position before each scenario and reading results back from
 * views, private fields, preferences and the portal's stored alerts. The helpers follow the path a
 * parent takes: the routes screen, its pickup card, live tracking and the zone editor, which
 * starts the watching service. Map markers and traffic state are read by reflection from the map
 * fragment's GoogleMap. The service is driven by advancing the main looper in 20-second steps and
 * counting location requests the portal has received.
 */
package com.school.mtps.schoolparentapp;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.school.mtps.schoolparentapp.activities.MapFeatureAvailableOrNotActivity;
import com.school.mtps.schoolparentapp.activities.MapsActivity;
import com.school.mtps.schoolparentapp.activities.MapsMainActivity;
import com.school.mtps.schoolparentapp.service.BusLocationCheckGeofenceService;
import com.school.mtps.schoolparentapp.util.CustomAdapter;
import com.school.mtps.schoolparentapp.util.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bus routes, live tracking, the alert zone and the service that watches it. */
public class BusTest extends PortalTest {

    // ---- helpers ----

    private static JsonObject mtcs(JsonObject data) {
        return data.getAsJsonArray("schools").get(0).getAsJsonObject();
    }

    private static JsonObject route(JsonObject data) {
        // R1 is the first route of the first school; edits go into the object inside d and take
        // effect only once load is called.
        return mtcs(data).getAsJsonArray("routes").get(0).getAsJsonObject();
    }

    /** Sets route R1's trip times ("HH:mm") and loads the data. */
    private static void trips(String pickupStart, String pickupEnd, String dropStart, String dropEnd) throws Exception {
        JsonObject d = PortalServer.data(), r = route(d);
        r.getAsJsonObject("pickup").addProperty("start", pickupStart);
        r.getAsJsonObject("pickup").addProperty("end", pickupEnd);
        r.getAsJsonObject("drop").addProperty("start", dropStart);
        r.getAsJsonObject("drop").addProperty("end", dropEnd);
        // load makes the portal serve d, so the trip times set here hold for the rest of the test
        // unless changed again.
        PortalServer.load(d);
    }

    /** Puts the school and every stop of R1 on one point, so the bus is there whatever the time. */
    private static void moveRoute(double lat, double lng) throws Exception {
        JsonObject d = PortalServer.data();
        List<JsonElement> places = new ArrayList<>();
        route(d).getAsJsonArray("stops").forEach(places::add);
        // Adding the school object lets one loop move it together with the stops.
        places.add(mtcs(d));
        for (JsonElement p : places) {
            p.getAsJsonObject().addProperty("lat", lat);
            p.getAsJsonObject().addProperty("lng", lng);
        }
        PortalServer.load(d);
    }

    /** The routes screen opened from the dashboard, once its answer is shown. */
    private MapFeatureAvailableOrNotActivity routes() throws Exception {
        MapFeatureAvailableOrNotActivity a = open(MapFeatureAvailableOrNotActivity.class);
        // Either body becoming VISIBLE means the answer was handled, whether or not the pupil has
        // a route.
        await(() -> a.findViewById(R.id.routeDetailsBody).getVisibility() == View.VISIBLE
                || a.findViewById(R.id.errorMessageBody).getVisibility() == View.VISIBLE);
        return a;
    }

    /** The intent the routes screen's pickup card starts (it also stores the trip windows). */
    private Intent pickupIntent() throws Exception {
        routes().findViewById(R.id.pickupDetailsCardView).performClick();
        // Because the click also stores the trip windows, tests that change trips call this again
        // before starting the service.
        return nextStarted();
    }

    private static Object field(Object o, String name) throws Exception {
        // Walks up the class chain so private fields declared in a superclass are found too; the
        // loop ends only by returning, or by rethrowing once the top class has been searched.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    private static GoogleMap map(FragmentActivity a) throws Exception {
        // Reads the private field named map from the fragment at R.id.map, searched through its
        // class chain.
        return (GoogleMap) field(a.getSupportFragmentManager().findFragmentById(R.id.map), "map");
    }

    private static List<String> titles(GoogleMap map) throws Exception {
        List<String> r = new ArrayList<>();
        // Titles come in the order of the map's private markers list.
        for (Object m : (List<?>) field(map, "markers")) r.add((String) field(m, "title"));
        return r;
    }

    /** The stop rows as CustomAdapter draws them, texts joined by "|". */
    private static List<String> rows(MapsActivity a) {
        ListView list = a.findViewById(R.id.stoppageListView);
        List<String> r = new ArrayList<>();
        // Each row view is asked from the adapter directly, so rows off screen are included; with
        // no adapter the list stays empty. A row reads like "2|Market Circle|30 mins away|(10.00
        // km)".
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            r.add(texts(list.getAdapter().getView(i, null, list)).trim().replace('\n', '|'));
        return r;
    }

    /** Opens live tracking with the card's intent, goes to the alert-zone screen as its button does, taps the map's
     *  south-west corner (the seed's first stop, Lake Road), names the zone and saves; returns the service started. */
    private Intent setZone(Intent tracking, String name, String radius) throws Exception {
        ActivityController<MapsActivity> c = Robolectric.buildActivity(MapsActivity.class, tracking).setup();
        c.get().findViewById(R.id.createGeofencing).performClick();
        // Pausing and stopping the tracking screen follows what happens when the button leaves it
        // for the zone screen.
        c.pause().stop();
        MapsMainActivity zone = open(MapsMainActivity.class, nextStarted());
        GoogleMap map = map(zone);
        // Waits for five markers so the touch below lands on a map that has been filled.
        await(() -> titles(map).size() == 5);
        View v = zone.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // The touch is placed 50 pixels in from the left and bottom edges of the map view.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, v.getHeight() - 50, 0));
        v.performClick();
        ((EditText) zone.findViewById(R.id.zoneName)).setText(name);
        ((EditText) zone.findViewById(R.id.zoneRadius)).setText(radius);
        zone.findViewById(R.id.saveZone).performClick();
        // Robolectric records the started service instead of running it, so the tests build the
        // service from this intent themselves.
        return shadowOf(zone.getApplication()).getNextStartedService();
    }

    private static String alerts() throws Exception {
        StringBuilder b = new StringBuilder();
        for (JsonElement e : PortalServer.data().getAsJsonArray("geoAlerts"))
            b.append(e.getAsJsonObject().get("enterExit").getAsString()).append(' ');
        return b.toString().trim();
    }

    private static long polls() throws Exception {
        // A rise of one in this count means the service asked once more for the bus position.
        return PortalServer.requests().stream().filter(r -> r.contains("getCurrentBusLocationAPI")).count();
    }

    /** The service's next 20-second tick. */
    private static void tick(long pollsBefore) throws Exception {
        // Advancing the looper 20 seconds lets one scheduled poll run; waiting for exactly one
        // more request keeps each tick in step with the service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        await(() -> polls() == pollsBefore + 1);
        settle();
    }

    private Notification notification() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private String notificationText() {
        // Text of the notification with id 0; if it has no EXTRA_TEXT, toString throws and the
        // test fails.
        return notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Lets the service's answers still on their way land before the next test resets the portal. */
    @After
    public void letAnswersLand() throws Exception {
        settle();
    }

    @Test
    public void routesAndLiveTracking() throws Exception {
        loginAarav();
        JsonObject r = route(PortalServer.data()), vehicle = r.getAsJsonObject("vehicle");
        MapFeatureAvailableOrNotActivity routes = routes();
        String s = screen(routes);
        assertTrue(s, s.contains(r.get("routeName").getAsString()) && s.contains("Park View"));
        // Splitting with limit -1 keeps a trailing empty part, so two matches give three parts and
        // the count is 2, one per card.
        assertEquals(2, s.split("LIVE NOW", -1).length - 1);
        routes.findViewById(R.id.dropDetailsCardView).performClick();
        // The drop card's URL ends in pickupDrop=D and the pickup card's in P, both for location
        // L3.
        assertTrue(nextStarted().getStringExtra("MAP_URL").endsWith("&locationID=L3&pickupDrop=D"));
        routes.findViewById(R.id.pickupDetailsCardView).performClick();
        Intent intent = nextStarted();
        assertEquals(MapsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://school-server.example/mtcs/parent/getCurrentBusLocationAPI.php?instCode=mtcs&branchCode=B1"
                + "&admNo=1001&locationID=L3&pickupDrop=P", intent.getStringExtra("MAP_URL"));

        MapsActivity maps = open(MapsActivity.class, intent);
        GoogleMap map = map(maps);
        // Waits until the third row shows a distance, not only until four rows exist.
        await(() -> rows(maps).size() == 4 && rows(maps).get(2).contains("km)"));
        // Before the all-stops toggle only the school, the bus and the pupil's own stop are
        // marked.
        assertEquals(Arrays.asList("School", "School Bus", "Park View"), titles(map));
        List<String> rows = rows(maps);
        for (int i = 0; i < 4; i++) {
            String stop = r.getAsJsonArray("stops").get(i).getAsJsonObject().get("name").getAsString();
            assertTrue(rows.get(i), rows.get(i).contains(stop));
            // The first three rows must show minutes and a two-decimal distance, and the fourth,
            // past the pupil's stop, must not.
            assertEquals(rows.get(i), i < 3, rows.get(i).matches(".*\\|\\d+ mins away\\|\\(\\d+\\.\\d\\d km\\)"));
        }
        s = screen(maps);
        for (String k : new String[]{"Route Num", "Vehicle Reg Num", "Driver Name", "Driver Number"})
            assertTrue(k, s.contains(vehicle.get(k).getAsString()));

        maps.findViewById(R.id.liveTrafficLayout).performClick();
        // Traffic state is read from the map's private trafficEnabled field.
        assertTrue((Boolean) field(map, "trafficEnabled"));
        maps.findViewById(R.id.allStopToggleButton).performClick();
        // The toggle adds the three other stops, numbered and named, bringing the markers to six.
        await(() -> titles(map).size() == 6);
        assertTrue(titles(map).containsAll(Arrays.asList("1 - Lake Road", "2 - Market Circle", "3 - Temple Street")));

        // With CALL_PHONE granted beforehand the click calls at once;
        // callDriverAsksPermissionFirst covers the other path.
        shadowOf(maps.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        maps.findViewById(R.id.callDriverButton).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + vehicle.get("Driver Number").getAsString(), call.getDataString());
    }

    @Test
    public void alertZoneSetAndWatched() throws Exception {
        trips("00:00", "23:59", "15:30", "16:30"); // the pickup window holds every minute of the day
        loginAarav();
        Intent tracking = pickupIntent();
        Intent service = setZone(tracking, "Gate", "300");
        assertEquals(BusLocationCheckGeofenceService.class.getName(), service.getComponent().getClassName());
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        // Keys are the admission number, "_GEOFENCE " and a field name, as in "1001_GEOFENCE
        // NAME".
        String k = "1001_GEOFENCE ";
        assertEquals(tracking.getStringExtra("MAP_URL"), p.getString(k + "MAP URL", null));
        assertEquals("Gate", p.getString(k + "NAME", null));
        assertEquals(300f, p.getFloat(k + "RADIUS", 0), 0);
        JsonObject first = route(PortalServer.data()).getAsJsonArray("stops").get(0).getAsJsonObject();
        double lat = first.get("lat").getAsDouble(), lng = first.get("lng").getAsDouble();
        // Coordinates are stored as the raw long bits of the double, so they are read back with
        // longBitsToDouble.
        assertEquals(lat, Double.longBitsToDouble(p.getLong(k + "LATITUDE", 0)), 1e-9);
        assertEquals(lng, Double.longBitsToDouble(p.getLong(k + "LONGITUDE", 0)), 1e-9);

        // Putting the whole route on the zone's centre makes the next poll find the bus inside the
        // 300 m radius.
        moveRoute(lat, lng);
        // Built from the recorded intent, the service reads the zone the screen just saved;
        // startCommand starts the polling.
        Robolectric.buildService(BusLocationCheckGeofenceService.class, service).create().startCommand(0, 1);
        await(() -> alerts().equals("ENTER"));
        JsonObject alert = PortalServer.data().getAsJsonArray("geoAlerts").get(0).getAsJsonObject();
        assertEquals("1001 Gate L3", alert.get("admNo").getAsString() + " " + alert.get("geofenceName").getAsString()
                + " " + alert.get("locationID").getAsString());
        assertTrue(notificationText().contains("entered the alert zone Gate"));
        // Tapping the notification must reopen MapsActivity with the same MAP_URL, so it returns
        // to this tracking.
        Intent opens = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(MapsActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(tracking.getStringExtra("MAP_URL"), opens.getStringExtra("MAP_URL"));

        moveRoute(lat + 0.03, lng); // about 3.3 km north
        // One 20-second step lets the service poll again and find the bus outside.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        await(() -> alerts().equals("ENTER EXIT"));
        assertTrue(notificationText().contains("exited"));
    }

    // ---- rules ----

    @Test
    public void routeCardsFollowTheAnswer() throws Exception {
        JsonObject d = PortalServer.data();
        // Active set to "FALSE" must mark the drop trip INACTIVE and stop its card taking clicks.
        route(d).getAsJsonObject("drop").addProperty("Active", "FALSE");
        PortalServer.load(d);
        loginAarav();
        MapFeatureAvailableOrNotActivity a = routes();
        assertTrue(screen(a).contains("INACTIVE"));
        assertFalse(a.findViewById(R.id.dropDetailsCardView).isClickable());
        assertTrue(a.findViewById(R.id.pickupDetailsCardView).isClickable());

        route(d).getAsJsonObject("pickup").addProperty("start", ""); // a trip time not in HH:mm: both cards are still filled
        PortalServer.load(d);
        a = routes();
        for (int card : new int[]{R.id.pickupDetailsCardView, R.id.dropDetailsCardView})
            assertTrue(texts(a.findViewById(card)).contains(route(d).get("routeName").getAsString()));

        loginAs("1002", "k1002diya", "mtcs", "B1"); // pickup only
        a = routes();
        assertEquals(View.VISIBLE, a.findViewById(R.id.pickupDetailsCardView).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.dropDetailsCardView).getVisibility());

        loginAs("2001", "k2001meera", "gvs", "G1"); // no bus
        a = routes();
        assertEquals(View.VISIBLE, a.findViewById(R.id.errorMessageBody).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.routeDetailsBody).getVisibility());
        // A pupil without a bus must see some message; its wording is not checked.
        assertFalse(texts(a.findViewById(R.id.errorMessageBody)).trim().isEmpty());
    }

    @Test
    public void stopListTakesARouteWithoutStops() {
        ListView stops = new ListView(context);
        // An empty stop list must give an adapter with no rows rather than failing.
        stops.setAdapter(new CustomAdapter(context, new ArrayList<>()));
        assertEquals(0, stops.getCount());
    }

    @Test
    public void runningTotalsAddUpLegByLeg() throws Exception {
        // Stops along one meridian: 0.09 deg (10.0 km, 30 min at the routing's 20 km/h), then 0.135 deg (15.0 km, 45 min)
        // to the home stop. The school sits on the first stop and the trip is out of hours, so the bus waits there.
        JsonObject d = PortalServer.data();
        double[] lat = {12.0, 12.09, 12.225, 12.3};
        for (int i = 0; i < 4; i++) {
            route(d).getAsJsonArray("stops").get(i).getAsJsonObject().addProperty("lat", lat[i]);
            route(d).getAsJsonArray("stops").get(i).getAsJsonObject().addProperty("lng", 77.6);
        }
        mtcs(d).addProperty("lat", 12.0);
        mtcs(d).addProperty("lng", 77.6);
        PortalServer.load(d);
        boolean morning = LocalTime.now().getHour() < 12;
        // The pickup window goes to the far side of the clock from now, 23:00 to 23:30 before noon
        // and 00:30 to 01:00 after, so the trip is out of hours while the drop window stays 15:30
        // to 16:30.
        trips(morning ? "23:00" : "00:30", morning ? "23:30" : "01:00", "15:30", "16:30");
        loginAarav();
        MapsActivity maps = open(MapsActivity.class, pickupIntent());
        await(() -> rows(maps).size() == 4 && rows(maps).get(2).contains("km)"));
        // Totals add leg by leg: 10.00 km gives 30 mins, and 15 km more gives 25.00 km and 45 mins
        // more, so Park View reads 1 Hour 15 mins. The fourth stop lies past the pupil's and shows
        // no estimate.
        assertEquals(Arrays.asList("1|Lake Road|0 mins away|(0.00 km)", "2|Market Circle|30 mins away|(10.00 km)",
                "Park View|1 Hour 15 mins away|(25.00 km)", "4|Temple Street"), rows(maps));
    }

    @Test
    public void callDriverAsksPermissionFirst() throws Exception {
        loginAarav();
        String number = route(PortalServer.data()).getAsJsonObject("vehicle").get("Driver Number").getAsString();
        MapsActivity maps = open(MapsActivity.class, pickupIntent());
        await(() -> screen(maps).contains(number));
        maps.findViewById(R.id.callDriverButton).performClick();
        // The last request holds the request code and permissions that are passed back to
        // onRequestPermissionsResult below.
        ShadowActivity.PermissionsRequest asked = shadowOf(maps).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        assertNotEquals(Intent.ACTION_CALL, nextStarted().getAction()); // the prompt, no call yet
        shadowOf(maps.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Calling the callback directly plays the part of the user accepting the prompt, after the
        // grant so a check inside it passes.
        maps.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getDataString()); // the same number as without the prompt
    }

    @Test
    public void zoneAlertsOncePerEntryAndExitOnlyAfterAnEntry() throws Exception {
        trips("00:00", "23:59", "15:30", "16:30");
        loginAarav();
        Intent service = setZone(pickupIntent(), "Gate", "300");
        JsonObject first = route(PortalServer.data()).getAsJsonArray("stops").get(0).getAsJsonObject();
        double lat = first.get("lat").getAsDouble(), lng = first.get("lng").getAsDouble();
        moveRoute(lat + 0.03, lng); // outside, never inside yet: no exit alert
        long n = polls();
        Robolectric.buildService(BusLocationCheckGeofenceService.class, service).create().startCommand(0, 1);
        // The first poll comes from startCommand itself, before any looper step.
        await(() -> polls() == n + 1);
        settle();
        moveRoute(lat, lng);
        // Five ticks put the bus in, in, out, out and in; one alert per change gives exactly ENTER
        // EXIT ENTER.
        tick(n + 1);
        tick(n + 2); // still inside: no second entry
        moveRoute(lat + 0.03, lng);
        tick(n + 3);
        tick(n + 4); // still outside: no second exit
        moveRoute(lat, lng);
        tick(n + 5);
        await(() -> alerts().equals("ENTER EXIT ENTER"));
    }

    @Test
    public void servicePollsOnlyWithinTripWindows() throws Exception {
        boolean morning = LocalTime.now().getHour() < 12; // both windows lie ahead (before noon) or behind (after)
        // Before noon both windows sit late in the evening and after noon just after midnight, so
        // neither holds the present minute.
        if (morning) trips("23:00", "23:20", "23:30", "23:50");
        else trips("00:00", "00:20", "00:30", "00:50");
        loginAarav();
        Intent service = setZone(pickupIntent(), "Gate", "300");
        long n = polls();
        Robolectric.buildService(BusLocationCheckGeofenceService.class, service).create().startCommand(0, 1);
        settle();
        // Started outside both windows, the service must send no poll at all.
        assertEquals(n, polls());
        trips(morning ? "23:00" : "00:00", morning ? "23:20" : "00:20", "00:00", "23:59"); // now in the drop window
        // Opening the pickup card again stores the new windows, so the service sees the drop
        // window that now holds every minute.
        pickupIntent();
        Robolectric.buildService(BusLocationCheckGeofenceService.class, service).create().startCommand(0, 1);
        // Inside a trip window the service polls once right after starting.
        await(() -> polls() == n + 1);
    }
}
