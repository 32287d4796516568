/*
 * Checks the shared request helper against two failures, with a login screen as the host activity.
 * Each request gets a listener that adds answers to a synchronized list, and error dialogs are
 * counted as shown dialogs that carry an ok view. An empty answer is expected to show an error
 * dialog, be sent five times in all and then be handed on as an empty string. With no network, the
 * helper is expected to send nothing and show one error dialog.
 */
package com.school.mtps.schoolparentapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.school.mtps.schoolparentapp.util.OkHttpRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Request;
import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The request helper every screen uses: empty answers and no network. */
public class OkHttpRequestTest extends PortalTest {

    /**
     * The path of a file the portal serves; PortalServer.requests() records this path, without the
     * host, for each attempt.
     */
    private static final String LOGO = "/mtcs/parent/files/logo.png";

    /**
     * Synchronized because the listener can run off the main thread while the test reads the list.
     */
    private final List<String> answers = Collections.synchronizedList(new ArrayList<>());

    private void request(Login_Screen host, Request r) {
        OkHttpRequest h = new OkHttpRequest();
        h.setOnResponseListener(answers::add);
        h.httpPost(host, r);
    }

    private static int errorDialogs() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.ok) != null) n++;
        return n;
    }

    @Test
    public void emptyAnswerShowsErrorDialogRetriesFiveAttemptsThenHandsEmpty() throws Exception {
        Login_Screen host = open(Login_Screen.class);
        // A byte range past the end of a portal file: 416 with an empty body.
        request(host, new Request.Builder().url("https://school-portal.example" + LOGO).header("Range", "bytes=100000-").build());
        await(() -> !answers.isEmpty());
        settle();
        assertEquals(Collections.singletonList(""), answers);
        // Exactly five identical requests, and one error dialog for each attempt.
        assertEquals(Collections.nCopies(5, LOGO), PortalServer.requests());
        assertEquals(5, errorDialogs());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Every progress dialog opened across the attempts must be dismissed by the end.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog) assertFalse(d.isShowing());
    }

    @Test
    public void offlineSendsNothingAndShowsErrorDialog() throws Exception {
        Login_Screen host = open(Login_Screen.class);
        // Clearing the active network before sending makes the helper see no connection.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        request(host, new Request.Builder().url("https://school-api.example/?admNo=1001&password=aarav%40123").build());
        settle();
        assertEquals(1, errorDialogs());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(answers.isEmpty());
        // The portal recorded nothing, so the connectivity check happens before any request goes
        // out.
        assertTrue(PortalServer.requests().isEmpty());
    }
}
