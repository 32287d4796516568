/*
 * Exercises the gallery, marks, profile, notice board, push list and fee screens for the logged-in
 * pupil against the portal server, plus the input checks of the password and marks forms. Small
 * helpers wait for the next started activity and check its class, wait for the latest dialog to
 * close, pick items from AlertDialog lists, fill text fields, wait for toasts and look up what the
 * portal received or stores. A tap that starts a screen only records an intent, so each flow
 * builds the next activity from that intent and goes on from there. Some checks read the portal's
 * data back to confirm what the app changed through its API.
 */
package com.school.mtps.schoolparentapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mukesh.tinydb.TinyDB;
import com.school.mtps.schoolparentapp.activities.*;
import com.school.mtps.schoolparentapp.fragment.ImagePagerFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import portal.PortalServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Gallery, marks, profile, notices, push list and fees, and the input checks of UpdatePassword and Marks. */
public class SchoolScreensTest extends PortalTest {

    /** The next activity started, once a request's answer started it; checks its class. */
    static Intent started(Class<?> type) throws Exception {
        // A one-element array lets the lambda hand back the intent it found, since captured locals
        // must be effectively final.
        final Intent[] i = new Intent[1];
        // Each poll takes the intent it returns off the started-activity queue, so an intent
        // consumed here is not seen again by nextStarted.
        await(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // The class check runs on the first intent found, so an unrelated start still queued from
        // earlier makes this fail.
        assertEquals(type.getName(), i[0].getComponent().getClassName());
        return i[0];
    }

    /** Waits until the progress dialog of the latest request is gone (its answer handled). */
    static void answered() throws Exception {
        // Captured before waiting, so a dialog shown later does not change which one is waited on.
        final Dialog d = ShadowDialog.getLatestDialog();
        await(() -> !d.isShowing());
    }

    /** Taps a field that opens an AlertDialog list and picks an item. */
    static void pick(View field, int item) {
        field.performClick();
        // Takes the latest dialog to be the list the tapped field just opened.
        ListView l = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row view is passed as null because only the position and id reach the list's
        // item-click listener.
        l.performItemClick(null, item, item);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void awaitToast(final String part) throws Exception {
        // The latest toast text is null before any toast, so that is checked before the text is
        // searched.
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(part));
    }

    static boolean asked(String endpoint) throws Exception {
        // True as soon as any recorded request contains the endpoint anywhere in its text.
        for (String r : PortalServer.requests()) if (r.contains(endpoint)) return true;
        return false;
    }

    static JsonObject student(String admNo) throws Exception {
        // Reads the portal's current data, so changes the app made through the API show up;
        // returns null when no student has that number.
        for (JsonElement e : PortalServer.data().getAsJsonArray("students"))
            if (e.getAsJsonObject().get("admNo").getAsString().equals(admNo)) return e.getAsJsonObject();
        return null;
    }

    static View row(Activity a, int list, int index) {
        // The index counts all children of the list's view group, in display order.
        return ((ViewGroup) a.findViewById(list)).getChildAt(index);
    }

    @Test
    public void galleryOpensAlbumImagesGridPagerAndVideos() throws Exception {
        loginAarav();
        final Gallery g = open(Gallery.class);
        await(() -> screen(g).contains("Science Fair"));
        // The seed gives this pupil two albums, one row each.
        assertEquals(2, ((ViewGroup) g.findViewById(R.id.galleryList)).getChildCount());
        // Each album row has separate buttons for images and for videos.
        row(g, R.id.galleryList, 0).findViewById(R.id.images).performClick();
        Intent grid = started(SimpleImageActivity.class);
        // The image screen's URLs are stored as full URLs under imageList in TinyDB by the time it
        // starts.
        assertEquals(Arrays.asList("https://school-portal.example/mtcs/parent/files/annual1.jpg",
                "https://school-portal.example/mtcs/parent/files/annual2.png"), new TinyDB(context).getListString("imageList"));
        SimpleImageActivity s = open(SimpleImageActivity.class, grid);
        // The grid mode shows its Images title as the first visible text.
        assertTrue(screen(s).startsWith("Images\n"));
        GridView cells = s.findViewById(R.id.grid);
        assertEquals(2, cells.getAdapter().getCount());
        // Tapping the second cell starts the same activity again, this time as a pager opened at
        // that image.
        cells.performItemClick(null, 1, 1);
        SimpleImageActivity p = open(SimpleImageActivity.class, started(SimpleImageActivity.class));
        ImagePagerFragment f = (ImagePagerFragment) p.getSupportFragmentManager().findFragmentByTag("ImagePagerFragment");
        // The pager opens at position 1 of the album's two images.
        assertEquals(1, ((ViewPager) f.getView()).getCurrentItem());
        assertEquals(2, ((ViewPager) f.getView()).getAdapter().getCount());

        row(g, R.id.galleryList, 0).findViewById(R.id.videos).performClick();
        final VideoList v = open(VideoList.class, started(VideoList.class));
        await(() -> screen(v).contains("Group dance"));
        row(v, R.id.videoList, 0).findViewById(R.id.l1).performClick();
        VideoViewP play = open(VideoViewP.class, started(VideoViewP.class));
        // The player gets the video's file URL as the video list gave it.
        assertEquals("https://schoolportal.example/mtcs/parent/files/annual.mp4",
                shadowOf((VideoView) play.findViewById(R.id.videoView)).getVideoURIString());
    }

    @Test
    public void marksPickedOpenTheMarkSheet() throws Exception {
        loginAarav();
        Marks m = open(Marks.class);
        // The pickers fill from the first answer, so picking before it is handled would find empty
        // lists.
        answered();
        // These picks are the third class, first term and first test; the intent carries their
        // keys, joined here as class/term/test, which gives 5/T1/UT1.
        pick(m.findViewById(R.id.classname), 2);
        pick(m.findViewById(R.id.termname), 0);
        pick(m.findViewById(R.id.testname), 0);
        m.findViewById(R.id.doFilter).performClick();
        Intent i = started(MarksDetails.class);
        assertEquals("5/T1/UT1", i.getStringExtra("classkey") + "/" + i.getStringExtra("termkey") + "/" + i.getStringExtra("testkey"));
        final MarksDetails d = open(MarksDetails.class, i);
        await(() -> screen(d).contains("Kannada"));
        // Four subject rows, and row 1 must hold Maths with 47 and 50.
        assertEquals(4, ((ViewGroup) d.findViewById(R.id.marksList)).getChildCount());
        String s = texts(row(d, R.id.marksList, 1));
        assertTrue(s, s.contains("Maths") && s.contains("47") && s.contains("50"));
        assertTrue(screen(d).contains("Class 5"));
    }

    @Test
    public void profileShownAndPasswordChangedOnlyWithTheRightOldOne() throws Exception {
        loginAarav();
        final MyProfile p = open(MyProfile.class);
        // Waits for one value that only the profile answer fills in, then checks the rest
        // together.
        await(() -> screen(p).contains("Rajesh Sharma"));
        String s = screen(p);
        for (String v : new String[]{"Aarav Sharma", "Priya Sharma", "14-06-2014", "Class 5", "Route 1 - Lake Road", "9880054321"})
            assertTrue(v, s.contains(v));
        // This is compared exactly, not by containment, unlike the other values.
        assertEquals("c/o Rajesh Sharma", ((TextView) p.findViewById(R.id.address1)).getText().toString());
        p.findViewById(R.id.updatePassword).performClick();
        UpdatePassword u = open(UpdatePassword.class, started(UpdatePassword.class));
        // With the right old password the portal stores the new one and the app moves on to the
        // main screen.
        change(u, "aarav@123", "sunrise2024");
        awaitToast("updated");
        // started also consumes that intent, so later checks see only new starts.
        started(MainActivity.class);
        assertEquals("sunrise2024", student("1001").get("password").getAsString());
        // The old password is now stale, so the portal refuses the change and keeps the stored
        // value.
        change(u, "aarav@123", "another2024");
        awaitToast("Current password is invalid");
        assertEquals("sunrise2024", student("1001").get("password").getAsString());
    }

    static void change(UpdatePassword u, String old, String fresh) {
        // Fills the old password, then the same new value into both the new and confirm fields,
        // then taps update.
        type(u, R.id.passOrg, old);
        type(u, R.id.pass1, fresh);
        type(u, R.id.pass2, fresh);
        u.findViewById(R.id.updateNewPass).performClick();
    }

    @Test
    public void noticeBoardListsNoticesAndOpensOneWithItsAttachment() throws Exception {
        loginAarav();
        final NoticeBoard b = open(NoticeBoard.class);
        await(() -> screen(b).contains("Field trip"));
        // Row 0 is a seen notice with an attachment, row 1 an unseen one without.
        View seen = row(b, R.id.noticeList, 0), unseen = row(b, R.id.noticeList, 1);
        assertEquals(View.VISIBLE, seen.findViewById(R.id.seenIcon).getVisibility());
        assertEquals(View.VISIBLE, unseen.findViewById(R.id.unseenIcon).getVisibility());
        assertEquals(View.GONE, unseen.findViewById(R.id.attachImg).getVisibility());
        assertEquals(View.VISIBLE, seen.findViewById(R.id.attachImg).getVisibility());
        seen.findViewById(R.id.mainLayout).performClick();
        Intent i = started(NoticeDetails.class);
        assertEquals("Annual Day circular", i.getStringExtra("subjectV"));
        // Attachment paths are passed as a string array under this extra's own spelling, relative
        // to the portal's parent base.
        assertArrayEquals(new String[]{"files/circular.pdf"}, i.getStringArrayExtra("atttahmentV"));
        NoticeDetails d = open(NoticeDetails.class, i);
        // settle lets the details screen render before its text is read.
        settle();
        assertTrue(screen(d).contains("programme of the Annual Day") && screen(d).contains("circular.pdf"));
        RecyclerView files = d.findViewById(R.id.attachmentList);
        // The download button queues a request with the download manager, checked below by count
        // and URI.
        files.getChildAt(0).findViewById(R.id.download_attachment).performClick();
        DownloadManager dm = (DownloadManager) d.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        // The download URI is the portal's parent base URL with the relative path appended.
        assertEquals("https://school-portal.example/mtcs/parent/files/circular.pdf", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }

    @Test
    public void notificationListShowsThePupilsPushes() throws Exception {
        loginAarav();
        final NotificationList n = open(NotificationList.class);
        await(() -> screen(n).contains("Fee reminder"));
        // The seed gives this pupil two pushes, and row 0 holds the assignment push text.
        assertEquals(2, ((ViewGroup) n.findViewById(R.id.notificationList)).getChildCount());
        assertTrue(texts(row(n, R.id.notificationList, 0)).contains("New Assignment posted for Maths"));
    }

    @Test
    public void feesShowDetailsAndReceipts() throws Exception {
        loginAarav();
        final Fees f = open(Fees.class);
        // Waits for both a fee head and a receipt number, so both lists are filled before the
        // checks.
        await(() -> screen(f).contains("Tuition Fee") && screen(f).contains("R-5502"));
        assertTrue(((TextView) f.findViewById(R.id.pendingFeeFrag)).getText().toString().contains("6000"));
        TextView unpaid = row(f, R.id.feeDetailsFrg, 0).findViewById(R.id.balAmnt), paid = row(f, R.id.feeDetailsFrg, 1).findViewById(R.id.balAmnt);
        // The balance colour marks state: red for the unpaid row and green for the paid one.
        assertEquals(f.getResources().getColor(R.color.colorRed), unpaid.getCurrentTextColor());
        assertEquals(f.getResources().getColor(R.color.green), paid.getCurrentTextColor());
        assertEquals(2, ((ViewGroup) f.findViewById(R.id.reciptsFrg)).getChildCount());
        // The receipt number travels to the details screen as the reciptNo extra.
        row(f, R.id.reciptsFrg, 0).findViewById(R.id.mainLayout).performClick();
        Intent i = started(ReciptDetails.class);
        assertEquals("R-5501", i.getStringExtra("reciptNo"));
        final ReciptDetails r = open(ReciptDetails.class, i);
        // Waits for a detail that only the receipt answer fills in.
        await(() -> screen(r).contains("Canara Bank"));
        assertEquals(2, ((ViewGroup) r.findViewById(R.id.reciptsDetlFrag)).getChildCount());
        assertTrue(screen(r).contains("12000") && screen(r).contains("Transport Fee"));
    }

    @Test
    public void updatePasswordRefusesShortEmptyOrUnconfirmedPasswords() throws Exception {
        loginAarav();
        UpdatePassword u = open(UpdatePassword.class);
        // A six-character new password is refused locally with a toast that names the
        // eight-character minimum.
        change(u, "aarav@123", "short1");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("8"));
        // The old password stays and the new passwords are long enough but differ from each other.
        type(u, R.id.pass1, "longenough1");
        type(u, R.id.pass2, "longenough2");
        u.findViewById(R.id.updateNewPass).performClick();
        settle();
        // The mismatch message shows in the form's views, not as a toast.
        assertTrue(screen(u).contains("doesn't match"));
        // An empty old password with a valid, matching new one.
        change(u, "", "longenough1");
        settle();
        assertTrue(screen(u).contains("Old password"));
        // None of the three refused attempts reached the change-password endpoint.
        assertFalse(asked("changePasswordAPI"));
    }

    @Test
    public void marksNeedClassTermAndTest() throws Exception {
        loginAarav();
        Marks m = open(Marks.class);
        answered();
        View go = m.findViewById(R.id.doFilter);
        // Nothing is picked yet; the toast then asks for a class, then a term, then a test as each
        // earlier choice is filled.
        go.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Class"));
        pick(m.findViewById(R.id.classname), 0);
        go.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Term"));
        pick(m.findViewById(R.id.termname), 1);
        go.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Test"));
        // An incomplete choice starts no mark sheet.
        assertNull(nextStarted());

        // offline, no answer fills the pickers: they open empty and a class is still asked for
        ActivityController<Marks> c = Robolectric.buildActivity(Marks.class);
        shadowOf((ConnectivityManager) c.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Marks offline = c.setup().get();
        for (int id : new int[]{R.id.classname, R.id.termname, R.id.testname}) {
            offline.findViewById(id).performClick();
            // With no answer, each picker opens a list with no items.
            assertEquals(0, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        }
        offline.findViewById(R.id.doFilter).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Class"));
    }
}
