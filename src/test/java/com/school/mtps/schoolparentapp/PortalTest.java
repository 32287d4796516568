package com.school.mtps.schoolparentapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.school.mtps.schoolparentapp.util.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import portal.PortalServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the portal stand-in running and reset, the JVM pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTest {

    protected Context context;

    @Before
    public void startPortal() throws Exception {
        PortalServer.start();
        PortalServer.reset();
        context = RuntimeEnvironment.getApplication();
        // The image loader is a singleton that outlives each test's application, and its client was made before the
        // portal's certificate was trusted: set it up anew, empty, as this application does.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        UILApplication.initImageLoader(context);
    }

    /** The app reached the portal over TLS alone: no request of the test came in plain http. */
    @After
    public void nothingInPlainHttp() throws Exception {
        for (String r : PortalServer.requests()) assertFalse(r, r.startsWith("http:"));
    }

    /** Stores a session as the login screen does, for a pupil of the seed (stubs/school-portal/seed.json). */
    protected void loginAs(String admNo, String apiKey, String instCode, String branchCode) {
        new SessionManager(context).createLoginSession(admNo, apiKey, instCode, branchCode,
                "https://school-portal.example/" + instCode + "/parent/files/logo.png", "School", "Pupil",
                "", "5", "A");
    }

    /** Aarav (1001, school mtcs, two sessions a day, with a bus). */
    protected void loginAarav() {
        loginAs("1001", "k1001aarav", "mtcs", "B1");
    }

    /** Runs the main looper until the condition holds (requests run on background threads). */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("condition not reached in time");
    }

    /** Lets pending requests finish and their answers reach the main thread. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
        }
        ShadowLooper.idleMainLooper();
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(context, type));
    }

    /** All texts shown in the view tree, one per line. */
    protected static String texts(View view) {
        StringBuilder b = new StringBuilder();
        collect(view, b);
        return b.toString();
    }

    private static void collect(View view, StringBuilder b) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) b.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), b);
        }
    }

    protected static String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    protected Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
