/*
 * Drives the assignment, events-calendar and time-table screens under Robolectric and compares
 * what each screen shows with what the portal's API or seed data gives for the same pupil and
 * date. The helpers turn a LocalDate into the assignment query's date text, fire the
 * CalendarView's date listener directly, and read the colours the Caldroid calendar painted as a
 * date-to-colour map. Each test logs in first, because the screens read the stored session.
 * Answers arrive on background threads, so every check waits through await or settle before it
 * reads views.
 */
package com.school.mtps.schoolparentapp;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.widget.CalendarView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.DateGridFragment;
import com.school.mtps.schoolparentapp.activities.Assignment;
import com.school.mtps.schoolparentapp.activities.AssignmentDetails;
import com.school.mtps.schoolparentapp.activities.Events;
import com.school.mtps.schoolparentapp.activities.EventsDetails;
import com.school.mtps.schoolparentapp.activities.TimeTable;
import com.school.mtps.schoolparentapp.fragment.Friday;
import com.school.mtps.schoolparentapp.fragment.Monday;
import com.school.mtps.schoolparentapp.fragment.Saturday;
import com.school.mtps.schoolparentapp.fragment.Thursday;
import com.school.mtps.schoolparentapp.fragment.Tuesday;
import com.school.mtps.schoolparentapp.fragment.Wednesday;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import hirondelle.date4j.DateTime;
import portal.PortalServer;

import static com.school.mtps.schoolparentapp.AttendanceTest.AARAV;
import static com.school.mtps.schoolparentapp.AttendanceTest.ask;
import static com.school.mtps.schoolparentapp.AttendanceTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Assignments, the events calendar and the time table, and their rules. */
public class CalendarScreensTest extends PortalTest {

    /**
     * There is no zero padding: the fifth day of the third month gives Y-3-5, unlike
     * LocalDate.toString, which gives Y-03-05.
     */
    static String ymd(LocalDate d) {
        return d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth();
    }

    /** A date picked on the CalendarView: what it tells its OnDateChangeListener. */
    static void pick(CalendarView c, LocalDate d) {
        // Reaches the listener through the private mDelegate and mOnDateChangeListener fields by
        // reflection, so this depends on those internal field names of the platform CalendarView.
        CalendarView.OnDateChangeListener l = ReflectionHelpers.getField(ReflectionHelpers.getField(c, "mDelegate"), "mOnDateChangeListener");
        // CalendarView counts months from zero, so LocalDate's 1 to 12 month is lowered by one: a
        // March date is passed as month 2.
        l.onSelectedDayChange(c, d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
    }

    /**
     * Returns only once at least one row is in the list, so it suits only a day that has
     * assignments; on a day with none, await fails after its 15-second limit.
     */
    private Assignment assignments() throws Exception {
        final Assignment a = open(Assignment.class);
        await(() -> ((LinearLayout) a.findViewById(R.id.assignmentList)).getChildCount() > 0);
        return a;
    }

    @Test
    public void assignmentsByDateAndTheirDetails() throws Exception {
        loginAarav();
        LocalDate today = LocalDate.now();
        // Asks the portal directly with the same pupil and date as the screen, so this list's
        // length and first record are the reference the screen is checked against.
        JSONArray list = ask("mtcs", "getAssignmentsAPI", AARAV + "&assignmentDate=" + ymd(today)).getJSONArray("Assignments");
        Assignment a = assignments();
        final LinearLayout rows = a.findViewById(R.id.assignmentList);
        assertEquals(list.length(), rows.getChildCount());
        JSONObject first = list.getJSONObject(0);
        // The attachment path is relative; the screen is expected to show only its last segment
        // and to open it with the full URL.
        String path = first.getJSONArray("attachment").getString(0);
        rows.getChildAt(0).performClick();
        // In Robolectric the row click only records the intent, so the details activity is built
        // from that intent to go on as a user would.
        AssignmentDetails d = open(AssignmentDetails.class, nextStarted());
        settle();
        String shown = screen(d);
        // The assert message is the whole screen text, so a failure shows what was actually
        // displayed.
        for (String k : new String[]{"Subject", "assignment", "date"}) assertTrue(shown, shown.contains(first.getString(k)));
        // lastIndexOf('/') + 1 starts at the file name: for files/sheet.pdf it yields sheet.pdf,
        // and for a path without a slash it yields the whole path.
        assertTrue(shown, shown.contains(path.substring(path.lastIndexOf('/') + 1)));
        d.findViewById(R.id.view_attachment).performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent's data is the portal's parent base URL with the relative path appended
        // unchanged.
        assertEquals("https://school-portal.example/mtcs/parent/" + path, view.getDataString());

        // Fetched before picking the date, and final so the lambda below can read it.
        final JSONArray before = ask("mtcs", "getAssignmentsAPI", AARAV + "&assignmentDate=" + ymd(today.minusDays(1))).getJSONArray("Assignments");
        pick((CalendarView) a.findViewById(R.id.calendarView1), today.minusDays(1));
        // Waits for yesterday's first assignment text instead of a changed row count, since both
        // days could have the same number of rows.
        await(() -> texts(rows).contains(before.getJSONObject(0).getString("assignment")));
        assertEquals(before.length(), rows.getChildCount());
    }

    @Test
    public void dateWithoutAssignmentsSaysNoneFound() throws Exception {
        loginAarav();
        final Assignment a = assignments();
        // The test relies on the seed having no assignments two days back for this pupil; the
        // screen must then empty the list and show the none-found text.
        pick((CalendarView) a.findViewById(R.id.calendarView1), LocalDate.now().minusDays(2));
        await(() -> ((TextView) a.findViewById(R.id.nope)).getText().toString().equals("No Assignment Found For This Date"));
        assertEquals(0, ((LinearLayout) a.findViewById(R.id.assignmentList)).getChildCount());
        // a pupil with none on the day the screen opens
        loginAs("2001", "k2001meera", "gvs", "G1");
        // Opened directly, not through assignments(), which would wait for rows that never come
        // for this pupil.
        final Assignment b = open(Assignment.class);
        await(() -> ((TextView) b.findViewById(R.id.nope)).getText().toString().equals("No Assignment Found For This Date"));
    }

    /** Dates with a background, "YYYY-MM-DD" to colour. */
    static Map<String, Integer> painted(CaldroidFragment cal) {
        // Caldroid's DateTime format gives zero-padded YYYY-MM-DD keys, so they match the seed's
        // ISO date strings; any background that is not a ColorDrawable makes the cast throw.
        Map<String, Integer> r = new HashMap<>();
        for (Map.Entry<DateTime, Drawable> e : cal.getBackgroundForDateTimeMap().entrySet())
            r.put(e.getKey().format("YYYY-MM-DD"), ((ColorDrawable) e.getValue()).getColor());
        return r;
    }

    /** The school's event dates in the month of the given date, with the colour each should have. */
    private Map<String, Integer> expected(LocalDate month) throws Exception {
        Map<String, Integer> r = new HashMap<>();
        // Events are taken from the first school in the seed, which these tests treat as the
        // logged-in pupil's school.
        for (JsonElement e : PortalServer.data().getAsJsonArray("schools").get(0).getAsJsonObject().getAsJsonArray("events")) {
            JsonObject o = e.getAsJsonObject();
            // month.toString() is ISO, so its first eight characters are the year, month and
            // trailing dash (YYYY-MM-), which keeps only events dated in that month; holidays map
            // to red and every other type to blue.
            if (o.get("date").getAsString().startsWith(month.toString().substring(0, 8)))
                r.put(o.get("date").getAsString(), context.getColor(o.get("eventType").getAsString().equals("HOLIDAY") ? R.color.colorRed : R.color.blue));
        }
        return r;
    }

    private static CaldroidFragment calendar(Events e) {
        // The calendar fragment sits in the layout under calendar1, so it is found by id.
        return (CaldroidFragment) e.getSupportFragmentManager().findFragmentById(R.id.calendar1);
    }

    @Test
    public void eventsCalendarPaintsThisMonthAndOpensADay() throws Exception {
        loginAarav();
        Events e = open(Events.class);
        final CaldroidFragment cal = calendar(e);
        final Map<String, Integer> dates = expected(LocalDate.now());
        // This is equality, not containment: a date painted outside this month's events also keeps
        // the wait from ending.
        await(() -> painted(cal).equals(dates));
        JsonObject holiday = null;
        // Keeps the last HOLIDAY event in the list; its date must fall in the current month,
        // because it is searched for among the visible grid's cells.
        for (JsonElement x : PortalServer.data().getAsJsonArray("schools").get(0).getAsJsonObject().getAsJsonArray("events"))
            if (x.getAsJsonObject().get("eventType").getAsString().equals("HOLIDAY")) holiday = x.getAsJsonObject();
        // Caldroid maps an unbounded virtual page position onto a small ring of page fragments;
        // the remainder picks the page on screen, for example position 1001 with 4 pages gives
        // fragment 1.
        DateGridFragment page = cal.getFragments().get(cal.getCurrentVirtualPosition() % CaldroidFragment.NUMBER_OF_PAGES);
        List<DateTime> cells = page.getGridAdapter().getDatetimeList();
        int pos = 0;
        while (!cells.get(pos).format("YYYY-MM-DD").equals(holiday.get("date").getAsString())) pos++;
        GridView grid = page.getGridView();
        // Clicking the cell goes through the grid's item-click path, as a tap would, so the
        // calendar's date listener starts the details screen.
        grid.performItemClick(grid.getChildAt(pos), pos, pos);
        final EventsDetails d = open(EventsDetails.class, nextStarted());
        final String name = holiday.get("eventName").getAsString();
        // The name appears only after the details screen's own request is answered; the type is
        // checked once the name is there.
        await(() -> screen(d).contains(name));
        assertTrue(screen(d), screen(d).contains(holiday.get("eventType").getAsString()));
    }

    @Test
    public void changingMonthPaintsItsDatesOnceTheAnswerArrives() throws Exception {
        // an event next month, set by date
        LocalDate next = LocalDate.now().plusMonths(1).withDayOfMonth(15);
        // The event is added to the seed data and handed back through load before login, so the
        // portal's answers include it when the screen asks.
        JsonObject data = PortalServer.data();
        JsonObject event = new JsonObject();
        event.addProperty("date", next.toString());
        event.addProperty("eventName", "Book Fair");
        event.addProperty("eventType", "EVENT");
        data.getAsJsonArray("schools").get(0).getAsJsonObject().getAsJsonArray("events").add(event);
        PortalServer.load(data);
        loginAarav();
        final CaldroidFragment cal = calendar(open(Events.class));
        // Starts from this month's expected colours; after the month changes, next month's dates
        // are added to the same map, because the earlier painted dates stay.
        final Map<String, Integer> dates = expected(LocalDate.now());
        await(() -> painted(cal).equals(dates));
        // Moving forward makes the screen request that month's events, and the wait below covers
        // the time until that answer is painted.
        cal.nextMonth();
        dates.putAll(expected(next));
        await(() -> painted(cal).equals(dates));
    }

    @Test
    public void timeTableTabsListTheirDaysPeriods() throws Exception {
        loginAarav();
        final TimeTable t = open(TimeTable.class);
        // The test takes the pager's adapter as the sign that the time-table answer has been
        // handled.
        await(() -> ((ViewPager) t.findViewById(R.id.viewpagerDay)).getAdapter() != null);
        JSONArray periods = ask("mtcs", "getTimeTableAPI", AARAV).getJSONArray("timeTable");
        // The fragment class names are the day names the portal uses, so getSimpleName is compared
        // with each period's day field.
        Class<?>[] days = {Monday.class, Tuesday.class, Wednesday.class, Thursday.class, Friday.class, Saturday.class};
        for (int i = 0; i < days.length; i++) {
            ((ViewPager) t.findViewById(R.id.viewpagerDay)).setCurrentItem(i);
            settle();
            StringBuilder want = new StringBuilder();
            for (int p = 0; p < periods.length(); p++) {
                JSONObject o = periods.getJSONObject(p);
                if (o.getString("day").equals(days[i].getSimpleName()))
                    for (String k : new String[]{"Period", "fromTime", "toTime", "subject", "teacher"}) want.append(o.getString(k)).append('\n');
            }
            // fragment comes from AttendanceTest and finds the day's fragment by class; the raw
            // Class cast fits its generic signature.
            assertEquals(days[i].getSimpleName(), want.toString(), texts(fragment(t, (Class) days[i]).getView()));
        }
    }
}
