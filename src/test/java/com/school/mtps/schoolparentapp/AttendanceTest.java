/*
 * Checks the attendance screens against the portal's own answers: each test logs a pupil in, opens
 * a screen and compares what its views show with JSON fetched separately through ask. Because the
 * expected values come from the same portal, the checks hold whatever the seed contains. Pager
 * tabs are reached through tabs and looked up by fragment type, and pie contents are read from the
 * chart's private data field. Some tests first edit PortalServer's data or the answer the app
 * cached in SharedPreferences, and only then let the screen read it.
 */
package com.school.mtps.schoolparentapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.google.gson.JsonObject;
import com.school.mtps.schoolparentapp.activities.AttendanceDetails;
import com.school.mtps.schoolparentapp.activities.Attendances;
import com.school.mtps.schoolparentapp.activities.MonthlyAttendance;
import com.school.mtps.schoolparentapp.activities.YearlyDetails;
import com.school.mtps.schoolparentapp.fragment.Monthly;
import com.school.mtps.schoolparentapp.fragment.Todays;
import com.school.mtps.schoolparentapp.fragment.Yearly;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Attendance tabs, monthly attendance with its day list, yearly details, and their rules. */
public class AttendanceTest extends PortalTest {

    /**
     * Query prefixes for the two pupils the tests log in as; MEERA must match the loginAs("2001",
     * ..., "gvs", "G1") call below.
     */
    static final String AARAV = "admNo=1001&instCode=mtcs&branchCode=B1", MEERA = "admNo=2001&instCode=gvs&branchCode=G1";

    /** The portal's answer to a request of the test's own (not a replay of the app's). */
    static JSONObject ask(String inst, String endpoint, String query) throws Exception {
        Request r = new Request.Builder().url("https://portal.example/" + inst + "/parent/" + endpoint + ".php?" + query).build();
        // The call runs synchronously on the test thread; a body that is not a JSON object makes
        // the constructor throw JSONException.
        return new JSONObject(new OkHttpClient().newCall(r).execute().body().string());
    }

    static <T extends Fragment> T fragment(AppCompatActivity a, Class<T> type) {
        // Gives the first attached fragment of that type, or null while the pager has not created
        // it yet, which is what tabs waits on.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /** The first slice of a pie (the present share) as the chart holds it: its value and the label of its x index. */
    static String firstSlice(View chart) {
        // The chart's data is read by reflection; for a chart that was never given data it is null
        // and the next line throws NullPointerException.
        PieData pie = ReflectionHelpers.getField(chart, "data");
        Entry e = pie.getDataSet().getYVals().get(0);
        // Example: a value of 92.0 at an x index labelled "% Present" gives "92 % Present"; the
        // int cast drops any fraction.
        return (int) e.getVal() + " " + pie.getXVals().get(e.getXIndex());
    }

    private Attendances tabs(int page) throws Exception {
        final Attendances a = open(Attendances.class);
        // Waiting until Todays exists makes sure the pager adapter has run before setCurrentItem
        // is called.
        await(() -> fragment(a, Todays.class) != null);
        ((ViewPager) a.findViewById(R.id.viewpagerDay)).setCurrentItem(page);
        settle();
        return a;
    }

    private static void choose(Spinner s, String item) {
        // Every position whose item equals the text is selected in turn, so with duplicates the
        // last one wins and with no match the spinner is left as it was.
        for (int i = 0; i < s.getCount(); i++) if (s.getItemAtPosition(i).equals(item)) s.setSelection(i, false);
    }

    /** Chooses a month and year on MonthlyAttendance and taps "Show Attendance". */
    private static void request(MonthlyAttendance m, int year, int month) throws Exception {
        // The year is matched by text while the month is chosen by position, so month 3 selects
        // index 2 and the month spinner must list January to December in order.
        choose((Spinner) m.findViewById(R.id.yearSpinner), String.valueOf(year));
        ((Spinner) m.findViewById(R.id.monthSpinner)).setSelection(month - 1, false);
        settle();
        m.findViewById(R.id.requestAttendance).performClick();
    }

    @Test
    public void tabsShowTodayMonthAndYear() throws Exception {
        loginAarav();
        Attendances a = tabs(0);
        // Empty month and year ask for the current period, the answer the tabs are expected to
        // show; r feeds the Todays, Monthly and Yearly checks below.
        JSONObject r = ask("mtcs", "getAttendanceAPI", AARAV + "&month=&year="), t = r.getJSONObject("todayAttendance");
        JSONObject m = r.getJSONObject("attendanceSummary"), y = r.getJSONObject("yearSummary");
        String today = texts(fragment(a, Todays.class).getView()), month = texts(fragment(a, Monthly.class).getView());
        assertTrue(today, today.contains("Morning Session : " + t.getString("morningAttendance")));
        assertTrue(today, today.contains("Afternoon Session : " + t.getString("afternoonAttendance")));
        assertTrue(month, month.contains("Total Attendance Taken : " + m.getString("totalClasses")));
        assertTrue(month, month.contains("No. of Days Absent : " + m.getString("totalAbsent")));
        assertEquals(m.getInt("percentagePresent") + " % Present", firstSlice(fragment(a, Monthly.class).getView().findViewById(R.id.monthlyChart)));
        ((ViewPager) a.findViewById(R.id.viewpagerDay)).setCurrentItem(2);
        settle();
        String year = texts(fragment(a, Yearly.class).getView());
        assertTrue(year, year.contains("Total Attendance Taken : " + y.getString("totalClasses")));
        assertTrue(year, year.contains("No. of Days Present : " + y.getString("totalPresent")));
        assertEquals(y.getInt("percentagePresent") + " % Present", firstSlice(fragment(a, Yearly.class).getView().findViewById(R.id.monthlyChart)));
    }

    @Test
    public void decimalPercentagesLeaveOutThePieWithoutStoppingTheTabs() throws Exception {
        loginAarav();
        Attendances a = tabs(0);
        SharedPreferences p = context.getSharedPreferences("school_pref", Context.MODE_PRIVATE);
        // attendanceDataNew in school_pref holds the answer the tabs were built from; rewriting
        // both percentages to "92.5" gives the tabs a decimal answer without touching the portal.
        JSONObject cached = new JSONObject(p.getString("attendanceDataNew", ""));
        cached.getJSONObject("attendanceSummary").put("percentagePresent", "92.5");
        cached.getJSONObject("yearSummary").put("percentagePresent", "92.5");
        p.edit().putString("attendanceDataNew", cached.toString()).commit();
        // setData makes the already-built Monthly page reread the edited cache.
        fragment(a, Monthly.class).setData();
        ((ViewPager) a.findViewById(R.id.viewpagerDay)).setCurrentItem(2); // the yearly page is made now, from the cached answer
        settle();
        String year = texts(fragment(a, Yearly.class).getView());
        assertTrue(year, year.contains("Total Attendance Taken : " + cached.getJSONObject("yearSummary").getString("totalClasses")));
        // A chart given no data keeps its data field null, so this shows the pie was left out
        // while the yearly text above still appeared.
        assertNull(ReflectionHelpers.getField(fragment(a, Yearly.class).getView().findViewById(R.id.monthlyChart), "data"));
    }

    @Test
    public void monthlyAttendanceShowsChosenMonthPieAndDays() throws Exception {
        loginAarav();
        final MonthlyAttendance m = open(MonthlyAttendance.class);
        await(() -> ((Spinner) m.findViewById(R.id.yearSpinner)).getCount() > 0);
        LocalDate now = LocalDate.now();
        request(m, now.getYear(), now.getMonthValue());
        final JSONObject sum = ask("mtcs", "getAttendanceAPI", AARAV + "&month=&year=").getJSONObject("attendanceSummary");
        // The current-period summary fits here because the month and year requested are this
        // month's.
        await(() -> screen(m).contains("Total Attendance Taken : " + sum.getString("totalClasses")));
        assertTrue(screen(m).contains("No. of Days Absent : " + sum.getString("totalAbsent")));
        assertEquals(View.VISIBLE, m.findViewById(R.id.chart_monthly).getVisibility());
        assertEquals(sum.getInt("percentagePresent") + " % Present", firstSlice(m.findViewById(R.id.chart_monthly)));

        m.findViewById(R.id.getDetails).performClick();
        AttendanceDetails d = open(AttendanceDetails.class, nextStarted());
        final JSONArray days = ask("mtcs", "getAttendanceDetailsAPI", AARAV + "&month=" + now.getMonthValue() + "&year=" + now.getYear())
                .getJSONArray("attendanceDetails");
        final LinearLayout list = d.findViewById(R.id.attdetails);
        // The list gets one child per day in the answer, so this waits until every row has been
        // added.
        await(() -> list.getChildCount() == days.length());
        JSONObject last = days.getJSONObject(days.length() - 1);
        // Each row's texts, in view order and newline-terminated, are date, morning mark,
        // afternoon mark and teacher code.
        assertEquals(last.getString("date") + "\n" + last.getString("morningAttendance") + "\n" + last.getString("afternoonAttendance")
                + "\n" + last.getString("teacherCode") + "\n", texts(list.getChildAt(days.length() - 1)));
    }

    @Test
    public void yearlyDetailsListEachMonth() throws Exception {
        loginAarav();
        Attendances a = tabs(2);
        fragment(a, Yearly.class).getView().findViewById(R.id.getDetails).performClick();
        YearlyDetails d = open(YearlyDetails.class, nextStarted());
        final JSONArray months = ask("mtcs", "getAttendanceYearDetailsAPI", AARAV + "&year=" + LocalDate.now().getYear())
                .getJSONArray("attendanceDetails");
        final LinearLayout list = d.findViewById(R.id.yearlyDetails);
        await(() -> list.getChildCount() == months.length());
        JSONObject last = months.getJSONObject(months.length() - 1);
        // The percentage is followed by a percent sign, so a presentPercentage of 95 reads "95%".
        assertEquals(last.getString("month") + "\n" + last.getString("totalTaken") + "\n" + last.getString("totalPresent") + "\n"
                + last.getString("presentPercentage") + "%\n", texts(list.getChildAt(months.length() - 1)));
    }

    @Test
    public void oneSessionShowsOneColumnAndNoMarkShowsNotAvailable() throws Exception {
        loginAs("2001", "k2001meera", "gvs", "G1");
        Attendances a = tabs(0);
        // Only the morning mark is read, since this pupil's screen is expected to show a single
        // session.
        String mark = ask("gvs", "getAttendanceAPI", MEERA + "&month=&year=").getJSONObject("todayAttendance").getString("morningAttendance");
        // Comparing the whole text, not a substring, also shows that no afternoon line is present.
        assertEquals("Today's Attendance : " + mark + "\n", texts(fragment(a, Todays.class).getView()));
        fragment(a, Monthly.class).getView().findViewById(R.id.getDetails).performClick();
        AttendanceDetails d = open(AttendanceDetails.class, nextStarted());
        final LinearLayout list = d.findViewById(R.id.attdetails);
        await(() -> list.getChildCount() > 0);
        // Both the header and each row's evening column must be INVISIBLE; GONE or VISIBLE fails
        // the check.
        assertEquals(View.INVISIBLE, d.findViewById(R.id.aftrnoon).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.evening).getVisibility());

        // a two-session pupil with no mark today
        JsonObject data = PortalServer.data();
        data.getAsJsonArray("students").get(0).getAsJsonObject().getAsJsonObject("attendance").getAsJsonObject("except").addProperty("0", "NN");
        // Changes to data() reach the portal only through load, which comes before logging in
        // again so the answer fetched is the edited one.
        PortalServer.load(data);
        loginAarav();
        View today = fragment(tabs(0), Todays.class).getView();
        assertTrue(texts(today), texts(today).contains("Not Available"));
        ImageView icon = today.findViewById(R.id.imgPresent);
        // getCreatedFromResId tells which drawable resource the icon was set from, so the
        // na_icon_new check is exact.
        assertEquals(R.drawable.na_icon_new, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anEarlierYearStaysChosenAfterItsAnswer() throws Exception {
        JsonObject data = PortalServer.data();
        // Fifteen months of records reach back into last year, and the test then expects the year
        // spinner to offer at least two years.
        data.getAsJsonArray("students").get(0).getAsJsonObject().getAsJsonObject("attendance").addProperty("months", 15);
        PortalServer.load(data);
        loginAarav();
        final MonthlyAttendance m = open(MonthlyAttendance.class);
        final Spinner years = m.findViewById(R.id.yearSpinner);
        await(() -> years.getCount() >= 2);
        LocalDate now = LocalDate.now();
        final String last = String.valueOf(now.getYear() - 1);
        request(m, now.getYear() - 1, now.getMonthValue());
        // Expected totals come from the same month of the previous year.
        final JSONObject sum = ask("mtcs", "getAttendanceAPI", AARAV + "&month=" + now.getMonthValue() + "&year=" + last).getJSONObject("attendanceSummary");
        await(() -> screen(m).contains("Total Attendance Taken : " + sum.getString("totalClasses")));
        settle();
        // After its answer has arrived the spinner must still show last year rather than going
        // back to the current one.
        assertEquals(last, years.getSelectedItem());
        m.findViewById(R.id.requestAttendance).performClick(); // asked again: still that year
        // The trailing & keeps the match to the whole year value; a count of two means both the
        // first request and the repeated one asked for last year.
        await(() -> PortalServer.requests().stream().filter(r -> r.contains("getAttendanceAPI") && r.contains("&year=" + last + "&")).count() == 2);
    }

    @Test
    public void monthWithoutRecordsSaysNotFound() throws Exception {
        loginAarav();
        final MonthlyAttendance m = open(MonthlyAttendance.class);
        await(() -> ((Spinner) m.findViewById(R.id.yearSpinner)).getCount() > 0);
        LocalDate now = LocalDate.now();
        request(m, now.getYear(), now.getMonthValue());
        // Waiting for the summary of the first answer makes the GONE checks below reflect the
        // second answer, not the screen's initial state.
        await(() -> m.findViewById(R.id.relativeLayout).getVisibility() == View.VISIBLE);
        // the month after this one (January when this is December): no records yet, and this year is offered
        request(m, now.getYear(), now.getMonthValue() % 12 + 1);
        await(() -> m.findViewById(R.id.nope).getVisibility() == View.VISIBLE);
        assertTrue(screen(m), screen(m).contains("not found for this month"));
        // A month without records hides both the chart and the summary block with GONE.
        assertEquals(View.GONE, m.findViewById(R.id.chart_monthly).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.relativeLayout).getVisibility());
    }
}
