/*
 * Exercises the WriteToUs hub and the screens it opens against the local PortalServer: feedback
 * threads and replies, new feedback, leave requests and the reach-us contacts. It also checks the
 * form rules that must stop a request before it is sent. Positive tests submit through the UI,
 * then read what the portal stored through PortalServer.data(). Negative tests check the toast and
 * that the named API was never asked. entry logs in and opens the hub, so tests using it need no
 * separate login.
 */
package com.school.mtps.schoolparentapp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.school.mtps.schoolparentapp.activities.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import portal.PortalServer;

import static com.school.mtps.schoolparentapp.SchoolScreensTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Write to us (feedback threads, leave request, reach us) and the input checks of its forms. */
public class WriteToUsTest extends PortalTest {

    /** Opens WriteToUs and taps one of its entries; returns the started screen. */
    <T extends Activity> T entry(int id, Class<T> type) throws Exception {
        loginAarav();
        open(WriteToUs.class).findViewById(id).performClick();
        // The intent that WriteToUs fired for the class is launched as it is, so the screen
        // receives the same extras the app passes.
        return open(type, started(type));
    }

    static void date(Activity a, int field, LocalDate d) {
        // Taps the date field, sets the picker it opens and confirms.
        a.findViewById(field).performClick();
        // The click must leave a DatePickerDialog as the latest dialog; any other dialog fails
        // this cast.
        DatePickerDialog p = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, so a LocalDate in March (month 3) goes in as 2.
        p.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        p.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date listener update the form before the caller reads or submits it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static JsonArray kept(String key) throws Exception {
        // Reads the portal's data anew on every call, so the result reflects whatever the app's
        // requests have changed.
        return PortalServer.data().getAsJsonArray(key);
    }

    static JsonObject thread(int index) throws Exception {
        // Threads are kept in stored order: index 0 is the seed thread FB1, and a newly posted
        // thread lands at 1.
        return kept("feedback").get(index).getAsJsonObject();
    }

    @Test
    public void feedbackThreadIsListedAndAReplyIsAppended() throws Exception {
        final FeedbackNew list = entry(R.id.feedback, FeedbackNew.class);
        // Waits for the seed thread's subject; exactly one row must be listed.
        await(() -> screen(list).contains("Homework load in week #3"));
        assertEquals(1, ((ViewGroup) list.findViewById(R.id.feedbacklist)).getChildCount());
        // Tapping the row must hand the thread id FB1 to the reply screen as parentID.
        row(list, R.id.feedbacklist, 0).findViewById(R.id.mainlayout).performClick();
        Intent i = started(ReplyToFeedBack.class);
        assertEquals("FB1", i.getStringExtra("parentID"));
        final ReplyToFeedBack r = open(ReplyToFeedBack.class, i);
        await(() -> screen(r).contains("please submit it by Friday"));
        type(r, R.id.replyText, "Thanks, we will send it");
        r.findViewById(R.id.sendReply).performClick();
        ViewGroup rows = (ViewGroup) r.findViewById(R.id.feedbacklist);
        // The seed thread holds two messages, so the sent reply becomes the third row (index 2),
        // both on screen and in the stored messages.
        await(() -> rows.getChildCount() == 3);
        assertTrue(texts(rows.getChildAt(2)).contains("Thanks, we will send it"));
        assertEquals("Thanks, we will send it", thread(0).getAsJsonArray("messages").get(2).getAsJsonObject().get("message").getAsString());
    }

    @Test
    public void newFeedbackIsKeptByThePortal() throws Exception {
        FeedbackNew list = entry(R.id.feedback, FeedbackNew.class);
        // The first floating-menu item opens the form with key Feedback, which is stored as
        // reqType below.
        list.findViewById(R.id.material_design_floating_action_menu_item1).performClick();
        Intent i = started(FeedbackNew2.class);
        assertEquals("Feedback", i.getStringExtra("key"));
        FeedbackNew2 f = open(FeedbackNew2.class, i);
        answered();
        // Assignee option 1 is expected to be stored as assignedTo PR.
        pick(f.findViewById(R.id.toEd), 1);
        type(f, R.id.subjectEd, "Bus timing");
        // The ampersand must reach the portal unchanged, so the request has to encode the message
        // text.
        type(f, R.id.contentEd, "The bus comes early & leaves fast");
        f.findViewById(R.id.request).performClick();
        // The form finishes only once the post is done; thread(1) is then the new thread after the
        // seed.
        await(f::isFinishing);
        JsonObject t = thread(1);
        assertEquals("Feedback/PR/Bus timing", t.get("reqType").getAsString() + "/" + t.get("assignedTo").getAsString() + "/" + t.get("subject").getAsString());
        assertEquals("The bus comes early & leaves fast", t.getAsJsonArray("messages").get(0).getAsJsonObject().get("message").getAsString());
    }

    @Test
    public void leaveRequestIsKeptAndItsScreenCloses() throws Exception {
        LeaveRequest host = entry(R.id.leave_req, LeaveRequest.class);
        // The range runs from tomorrow to two days later, so it lies in the future and in order.
        LocalDate from = LocalDate.now().plusDays(1), to = from.plusDays(2);
        fillLeave(host, from, to);
        type(host, R.id.reason, "Family function");
        host.findViewById(R.id.request).performClick();
        await(host::isFinishing);
        JsonObject l = kept("leaveRequests").get(0).getAsJsonObject();
        // fillLeave picks session option 0 for the start, stored as F, and option 1 for the end,
        // stored as M.
        assertEquals(from + "/F/" + to + "/M/Family function", l.get("fromDate").getAsString() + "/" + l.get("fromSession").getAsString() + "/"
                + l.get("toDate").getAsString() + "/" + l.get("toSession").getAsString() + "/" + l.get("reason").getAsString());
    }

    /**
     * Fills both dates and both sessions but not the reason, so each caller decides whether the
     * form is complete.
     */
    static void fillLeave(Activity a, LocalDate from, LocalDate to) {
        date(a, R.id.fromDate, from);
        date(a, R.id.toDate, to);
        pick(a.findViewById(R.id.fromSession), 0);
        pick(a.findViewById(R.id.toSession), 1);
    }

    @Test
    public void reachUsShowsTheSchoolsAddressAndContacts() throws Exception {
        final ReachUs r = entry(R.id.reachToUs, ReachUs.class);
        await(() -> screen(r).contains("Dr. Anita Menon"));
        String s = screen(r);
        for (String v : new String[]{"12 Lake Road, Indiranagar", "office@mtcs.example", "080-41234567", "Mr. Joseph D'Souza", "9845098450"})
            assertTrue(v, s.contains(v));
        // The second contact has no email, and its email view must be hidden rather than left
        // empty.
        assertEquals(View.GONE, row(r, R.id.addDetails, 1).findViewById(R.id.email).getVisibility());
        // Twitter only shows a toast, while Facebook starts a VIEW intent with the school's page
        // address.
        r.findViewById(R.id.twitter).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Soon"));
        r.findViewById(R.id.facebook).performClick();
        Intent fb = nextStarted();
        assertEquals(Intent.ACTION_VIEW + " http://facebook.example/mtcs", fb.getAction() + " " + fb.getDataString());
    }

    @Test
    public void newFeedbackNeedsAssigneeSubjectAndMessage() throws Exception {
        loginAarav();
        // Opened directly with key Queries, the extra the form expects from the floating menu.
        FeedbackNew2 f = open(FeedbackNew2.class, new Intent(context, FeedbackNew2.class).putExtra("key", "Queries"));
        answered();
        View send = f.findViewById(R.id.request);
        // Missing fields are reported in order To, Subject, Content; filling one field moves the
        // toast on to the next.
        send.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("To"));
        pick(f.findViewById(R.id.toEd), 0);
        send.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Subject"));
        type(f, R.id.subjectEd, "Books");
        send.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Content"));
        // Pending work is let finish before checking that postStudFeedbackAPI was never asked.
        settle();
        assertFalse(asked("postStudFeedbackAPI"));
    }

    @Test
    public void leaveRequestNeedsEveryFieldAndATimeOrderedRange() throws Exception {
        loginAarav();
        LeaveRequest host = open(LeaveRequest.class);
        View send = host.findViewById(R.id.request);
        // An empty form gets a toast naming all the fields.
        send.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("all the"));
        LocalDate from = LocalDate.now().plusDays(3);
        // From day +3 to day +1 gives a reversed range, and the reason is still empty. The same
        // toast must come back, and leaveRequestAPI is not asked.
        fillLeave(host, from, from.minusDays(2));
        ShadowToast.reset();
        send.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("all the"));
        assertFalse(asked("leaveRequestAPI"));
        // With a reason the form passes the field check, but the reversed range must end in a
        // Failed toast. The screen stays open and nothing is stored.
        type(host, R.id.reason, "Travel");
        send.performClick();
        awaitToast("Failed");
        assertFalse(host.isFinishing());
        assertEquals(0, kept("leaveRequests").size());
    }

    /** The extras FeedbackNew gives for the seed's thread FB1, with the given subject. */
    ReplyToFeedBack reply(String subject) {
        return open(ReplyToFeedBack.class, new Intent(context, ReplyToFeedBack.class).putExtra("parentID", "FB1")
                .putExtra("requestType", "Queries").putExtra("subject", subject).putExtra("to", "Class Teacher").putExtra("toKey", "CT"));
    }

    @Test
    public void replyNeedsAtLeastTwoCharacters() throws Exception {
        loginAarav();
        ReplyToFeedBack r = reply("Homework load");
        // An empty text and a single letter padded to three characters are both refused, so the
        // length is counted without the surrounding spaces.
        for (String text : new String[]{"", " a "}) {
            ShadowToast.reset();
            type(r, R.id.replyText, text);
            r.findViewById(R.id.sendReply).performClick();
            assertTrue(text, ShadowToast.getTextOfLatestToast().contains("valid text"));
        }
        settle();
        assertFalse(asked("postStudFeedbackAPI"));
        // The seed thread must still hold only its original two messages.
        assertEquals(2, thread(0).getAsJsonArray("messages").size());
    }

}
