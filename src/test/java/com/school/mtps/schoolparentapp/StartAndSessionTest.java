/*
 * Drives the app's entry screens under Robolectric against the local PortalServer. It covers the
 * splash animation and its offline and logged-out branches, the login form, resuming a stored
 * session, the version-update prompt, the dashboard's tiles and pushed screen, and switching to a
 * sibling's account. Tests judge results by the intents the app starts, the latest dialog or
 * toast, the requests the portal logged and the "school_pref" preferences. Portal replies arrive
 * asynchronously, so the helpers poll with await rather than reading once. The splash helper moves
 * the main looper past the splash timer before anything is expected of it.
 */
package com.school.mtps.schoolparentapp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.school.mtps.schoolparentapp.activities.Assignment;
import com.school.mtps.schoolparentapp.activities.Attendances;
import com.school.mtps.schoolparentapp.activities.Events;
import com.school.mtps.schoolparentapp.activities.Fees;
import com.school.mtps.schoolparentapp.activities.Gallery;
import com.school.mtps.schoolparentapp.activities.MapFeatureAvailableOrNotActivity;
import com.school.mtps.schoolparentapp.activities.Marks;
import com.school.mtps.schoolparentapp.activities.MyProfile;
import com.school.mtps.schoolparentapp.activities.NoticeBoard;
import com.school.mtps.schoolparentapp.activities.NotificationList;
import com.school.mtps.schoolparentapp.activities.SwitchUser;
import com.school.mtps.schoolparentapp.activities.TimeTable;
import com.school.mtps.schoolparentapp.activities.WriteToUs;
import com.school.mtps.schoolparentapp.util.FCMDataHandler;
import com.school.mtps.schoolparentapp.util.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, log in, resume, dashboard and sibling switch, and the splash's branches. */
public class StartAndSessionTest extends PortalTest {

    /**
     * Written inside the await lambda, because a lambda cannot assign a local variable;
     * awaitStarted reads it back once the poll succeeds.
     */
    private Intent started;

    /**
     * Polls nextStarted until it yields an intent and returns that intent, so a screen started
     * only after a portal reply is still caught.
     */
    private Intent awaitStarted() throws Exception {
        // Reset so that each call reports only what its own poll found.
        started = null;
        await(() -> (started = nextStarted()) != null);
        return started;
    }

    /**
     * The preference file whose keys the tests read directly after login, key refusal and sibling
     * switching.
     */
    private SharedPreferences prefs() {
        return context.getSharedPreferences("school_pref", Context.MODE_PRIVATE);
    }

    /** Launches the splash and lets its 3 s timer run out (making it visible already runs the ring's frames past it). */
    private void splash() {
        open(Splasher_Screen.class);
        // Only after 3 s of main-looper time can the splash's delayed step run, so any check,
        // login screen or key validation follows this call.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    /** Waits for a dialog, shown after the one given, that holds the view. */
    private static Dialog awaitDialog(Dialog before, int viewId) throws Exception {
        // The comparison with the earlier dialog stops an already-open dialog with the same view
        // from satisfying the wait. The view id tells the wanted dialog apart from others shown in
        // the meantime.
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Remembers the latest dialog before launching, so that when a test calls this twice the
     * prompt from the first launch is not taken for the second.
     */
    private Dialog updateDialog() throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        splash();
        return awaitDialog(before, R.id.update);
    }

    /**
     * Rewrites the portal's app entry and reloads it, so it must run before the splash whose
     * version check should see these numbers.
     */
    private void setApp(int current, int lowest) throws Exception {
        JsonObject d = PortalServer.data();
        d.getAsJsonObject("app").addProperty("current", current);
        d.getAsJsonObject("app").addProperty("lowest", lowest);
        PortalServer.load(d);
    }

    @Test
    public void startSpinsRingThenOfflineOffersRetryAndLoggedOutGoesToLogin() {
        ShadowChoreographer.setPaused(true); // frames only as the test moves the clock
        Splasher_Screen s = open(Splasher_Screen.class);
        View ring = s.findViewById(R.id.ring);
        // Two half-second steps with frames paused: the ring's Y rotation must grow between them,
        // so the animation follows the clock rather than jumping at once.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        float turned = ring.getRotationY();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(ring.getRotationY() > turned);
        // At 1 s the splash timer has not yet run, so nothing may have been started.
        assertNull(nextStarted());

        ConnectivityManager cm = (ConnectivityManager) s.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The network is dropped before the timer ends, so at the 3 s mark (1 s elapsed plus the 2
        // s below) the splash takes its offline branch.
        shadowOf(cm).setActiveNetworkInfo(null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(s.getString(R.string.alert_network_error_message), ((TextView) d.findViewById(R.id.txtMessage)).getText().toString());
        // The offline branch only shows the error dialog and starts no screen.
        assertNull(nextStarted());

        // The network is restored before the retry click. With no session stored, retrying must
        // then go to Login and close the dialog.
        shadowOf(cm).setActiveNetworkInfo(online);
        d.findViewById(R.id.btnSerErrTrytoConnect).performClick();
        assertEquals(Login_Screen.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(d.isShowing());
    }

    @Test
    public void loginTellsEmptyFieldAndWrongPasswordThenStoresSessionAndOpensDashboard() throws Exception {
        Login_Screen l = open(Login_Screen.class);
        EditText adm = l.findViewById(R.id.admNo), pw = l.findViewById(R.id.password);
        // Only the admission number is filled, so the app itself must stop the first click: a
        // toast appears and the portal logs no request.
        adm.setText("1001");
        l.findViewById(R.id.login).performClick();
        String empty = ShadowToast.getTextOfLatestToast();
        assertTrue(empty.length() > 0);
        assertTrue(PortalServer.requests().isEmpty());

        pw.setText("wrong-pass");
        l.findViewById(R.id.login).performClick();
        // The wrong-password reply is asynchronous, so the wait is for a toast that differs from
        // the empty-field one. That toast must say Invalid, and no session may be stored.
        await(() -> !empty.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Invalid"));
        assertFalse(new SessionManager(context).isLoggedIn());

        pw.setText("aarav@123");
        l.findViewById(R.id.login).performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // The index is 1 because the wrong-password attempt was request 0; the correct login must
        // be the second call, with admNo and password in the query.
        assertTrue(PortalServer.requests().get(1).startsWith("/?admNo=1001&password="));
        // Each field of the login reply is expected under its own preference key. The logo and
        // photo URLs end in the portal's files path under the institution code mtcs.
        SharedPreferences p = prefs();
        assertTrue(p.getBoolean("is_loggedin", false));
        assertEquals("1001", p.getString("admsn_no", ""));
        assertEquals("k1001aarav", p.getString("api_key", ""));
        assertEquals("mtcs", p.getString("inst_code", ""));
        assertEquals("B1", p.getString("branch_code", ""));
        assertEquals("Aarav Sharma", p.getString("studentName", ""));
        assertEquals("Maple Tree Central School", p.getString("schoolName", ""));
        assertEquals("5", p.getString("classS", ""));
        assertEquals("A", p.getString("section", ""));
        assertTrue(p.getString("logoUrl", "").endsWith("/mtcs/parent/files/logo.png"));
        assertTrue(p.getString("imageUrl", "").endsWith("/mtcs/parent/files/aarav.jpg"));
        // The login screen must have finished once the dashboard starts.
        assertTrue(l.isFinishing());
    }

    @Test
    public void resumeValidatesKeyAndOpensDashboard() throws Exception {
        loginAarav();
        // With a session already stored, the splash validates it instead of asking for login.
        splash();
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // Request 0 must be the key validation carrying the stored admission number, the key and
        // appVersion=9.
        String r = PortalServer.requests().get(0);
        assertTrue(r, r.startsWith("/mtcs/parent/validateApiKeyAPI.php?admNo=1001&apiKey=k1001aarav&appVersion=9"));
    }

    @Test
    public void outdatedVersionAsksToUpdateAndOnlyUnforcedUpdateCanBePutOff() throws Exception {
        loginAarav();
        // The resume request sends appVersion 9, so current 10 and lowest 5 leave 9 behind current
        // but not below lowest. The prompt must appear, start nothing and offer the Later button.
        setApp(10, 5);
        Dialog d = updateDialog();
        assertNull(nextStarted());
        View later = d.findViewById(R.id.cancel);
        assertEquals(View.VISIBLE, later.getVisibility());
        // Putting off an unforced update continues to the dashboard, just as a valid key does.
        later.performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Lowest 10 now puts version 9 below the minimum. The Later button is gone and the dialog
        // is not cancelable, so Back cannot dismiss it either.
        setApp(12, 10);
        d = updateDialog();
        assertEquals(View.GONE, d.findViewById(R.id.cancel).getVisibility());
        assertFalse(shadowOf(d).isCancelable());
        d.findViewById(R.id.update).performClick();
        // Update starts a VIEW intent and nothing else, so the dashboard is never reached.
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        assertNull(nextStarted());
    }

    @Test
    public void refusedKeyLogsOutToLogin() throws Exception {
        // The session holds a key the portal does not accept. The splash must go to Login, and the
        // whole preference file must end up empty, not just the logged-in flag.
        loginAs("1001", "not-the-key", "mtcs", "B1");
        splash();
        assertEquals(Login_Screen.class.getName(), awaitStarted().getComponent().getClassName());
        assertTrue(prefs().getAll().isEmpty());
    }

    @Test
    public void dashboardShowsSessionOpensPushedScreenOnceAndEveryEntry() throws Exception {
        // The session is written directly through SessionManager, so no login request precedes the
        // dashboard.
        new SessionManager(context).createLoginSession("1001", "k1001aarav", "mtcs", "B1", "", "Maple Tree Central School",
                "Aarav Sharma", "", "5", "A");
        // A pushed screen name is stored before the dashboard is built. setup() runs create, start
        // and resume, so the dashboard must act on it during startup.
        new FCMDataHandler(context).setFCMData("Marks");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = c.get();
        String shown = screen(m);
        assertTrue(shown, shown.contains("Aarav Sharma") && shown.contains("Maple Tree Central School") && shown.contains("Class : 5"));
        // The dashboard opens Marks and clears the stored name to empty. That is why the pause and
        // resume below must start nothing: a pushed screen opens once.
        assertEquals(Marks.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", new FCMDataHandler(context).getFCMData());
        c.pause().resume();
        assertNull(nextStarted());

        // The two arrays are parallel: tile i must start screens[i]. The bus tile leads to
        // MapFeatureAvailableOrNotActivity.
        int[] ids = {R.id.assignment, R.id.attendance, R.id.events, R.id.gallery, R.id.marks, R.id.noticeBoard,
                R.id.notifications, R.id.timeTable, R.id.fees, R.id.bus, R.id.writeToUs, R.id.myProfile, R.id.switchUser};
        Class<?>[] screens = {Assignment.class, Attendances.class, Events.class, Gallery.class, Marks.class, NoticeBoard.class,
                NotificationList.class, TimeTable.class, Fees.class, MapFeatureAvailableOrNotActivity.class, WriteToUs.class,
                MyProfile.class, SwitchUser.class};
        // Each click's intent is taken at once, so a tile that started two screens or none would
        // throw the pairing off for the remaining tiles.
        for (int i = 0; i < ids.length; i++) {
            m.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    /** Opens SwitchUser as the dashboard does and waits for the family list. */
    private ViewGroup siblings(SwitchUser s) throws Exception {
        // The list fills only after the portal's family reply, so its child count is polled rather
        // than read once.
        ViewGroup list = s.findViewById(R.id.select_patient_layout);
        await(() -> list.getChildCount() > 0);
        return list;
    }

    /**
     * Clicks the select button of every row whose text contains the name. With distinct names this
     * is one row; a name not shown clicks nothing.
     */
    private static void select(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(name)) list.getChildAt(i).findViewById(R.id.select).performClick();
    }

    @Test
    public void switchListsSiblingsAndSwitchesWhenPasswordsMatch() throws Exception {
        loginAarav();
        SwitchUser s = open(SwitchUser.class);
        ViewGroup list = siblings(s);
        // The logged-in student is left out of the list, so only the two siblings appear.
        assertEquals(2, list.getChildCount());
        String shown = texts(list);
        assertTrue(shown, shown.contains("Diya Sharma") && shown.contains("Kabir Sharma") && !shown.contains("Aarav"));

        // Kabir's password matches Aarav's, so selecting him switches at once. The splash restarts
        // with CLEAR_TOP, and the preferences must hold Kabir's number, key, name, class and
        // photo.
        select(list, "Kabir Sharma");
        Intent i = awaitStarted();
        assertEquals(Splasher_Screen.class.getName(), i.getComponent().getClassName());
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        SharedPreferences p = prefs();
        assertEquals("1003", p.getString("admsn_no", ""));
        assertEquals("k1003kabir", p.getString("api_key", ""));
        assertEquals("Kabir Sharma", p.getString("studentName", ""));
        assertEquals("1", p.getString("classS", ""));
        assertTrue(p.getString("imageUrl", "").endsWith("/kabir.jpg"));
        // The branch stays B1, while the school name becomes the one in the sibling's record.
        assertEquals("B1", p.getString("branch_code", ""));
        assertEquals("School", p.getString("schoolName", ""));
        assertTrue(s.isFinishing());
    }

    @Test
    public void differentPasswordIsPromptedAndOnlyTheRightOneSwitches() throws Exception {
        loginAarav();
        SwitchUser s = open(SwitchUser.class);
        ViewGroup list = siblings(s);
        // The dialog from before the click is kept, so the wait below can tell the new password
        // prompt apart from any earlier dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        select(list, "Diya Sharma");
        // The prompt is the dialog with the password field, and its heading must name Diya's
        // admission number 1002.
        Dialog d = awaitDialog(before, R.id.headtext);
        assertTrue(((TextView) d.findViewById(R.id.head)).getText().toString().contains("1002"));
        EditText typed = d.findViewById(R.id.headtext);

        // the portal, not the app, checks the typed password; the right one in other letters is refused too
        for (String wrong : new String[]{"aarav@123", "DIYA@2024"}) {
            // Reset so that each attempt waits for its own Incorrect toast instead of matching the
            // previous one.
            ShadowToast.reset();
            typed.setText(wrong);
            d.findViewById(R.id.done).performClick();
            await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Incorrect"));
        }
        // After both refusals the session is still Aarav's, and no screen was started.
        assertEquals("1001", prefs().getString("admsn_no", ""));
        assertNull(nextStarted());

        // The exact password switches: the splash starts, and Diya's number, key and name are
        // stored.
        typed.setText("diya@2024");
        d.findViewById(R.id.done).performClick();
        assertEquals(Splasher_Screen.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals("1002", prefs().getString("admsn_no", ""));
        assertEquals("k1002diya", prefs().getString("api_key", ""));
        assertEquals("Diya Sharma", prefs().getString("studentName", ""));
    }
}
