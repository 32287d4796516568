/*
 * Tests push handling, push-token storage and the home-screen widget against the portal server. A
 * push is simulated by starting the messaging service with an intent whose extras carry the body
 * and data pairs; the test then reads notification 0 and the badge-count broadcasts the app sent.
 * The badge tests first register a receiver for the badge action. The rules checked are that a
 * screen name or unread count in the data is stored or broadcast only when present, and that with
 * no screen name the notification's target follows the body.
 */
package com.school.mtps.schoolparentapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.school.mtps.schoolparentapp.activities.Assignment;
import com.school.mtps.schoolparentapp.service.MyFirebaseInstanceIDService;
import com.school.mtps.schoolparentapp.service.MyFirebaseMessagingService;
import com.school.mtps.schoolparentapp.util.FCMDataHandler;
import com.school.mtps.schoolparentapp.widget.UILWidgetProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages, the push token, and the home-screen widget. */
public class PushAndWidgetTest extends PortalTest {

    /**
     * The action of the badge-count broadcast; the count travels in its int extra badge_count.
     */
    private static final String BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

    /** Aarav's pushes as the portal keeps them (stubs/school-portal/seed.json). */
    private static String pushMessage(int i) throws Exception {
        // The seed's first student holds the logged-in pupil's pushes; the index picks one message
        // text.
        JsonArray pushes = PortalServer.data().getAsJsonArray("students").get(0).getAsJsonObject().getAsJsonArray("pushes");
        return pushes.get(i).getAsJsonObject().get("message").getAsString();
    }

    /** A launcher that takes badge counts, as ShortcutBadger's default badger looks for one. */
    private void badgeLauncher() {
        // A resolvable receiver in a made-up launcher package, registered for the badge intent so
        // that lookups for it find a match.
        ResolveInfo r = new ResolveInfo();
        r.activityInfo = new ActivityInfo();
        r.activityInfo.packageName = "launcher.example";
        r.activityInfo.name = "launcher.example.BadgeReceiver";
        r.activityInfo.applicationInfo = new ApplicationInfo();
        r.activityInfo.applicationInfo.packageName = "launcher.example";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(BADGE), r);
    }

    private List<Intent> badges() {
        // Keeps every broadcast the application sent, in order, so the last badge intent carries
        // the newest count.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> BADGE.equals(i.getAction())).collect(Collectors.toList());
    }

    /** A push as the push server delivers it: the messaging service started with the message in its extras. */
    private Notification push(String body, String... data) {
        // The extras follow a delivered message: a sender plus the body under the
        // notification-body key; the tests pass a null body for a data-only message.
        Intent i = new Intent(context, MyFirebaseMessagingService.class).putExtra("from", "school-portal")
                .putExtra("gcm.notification.body", body);
        // The remaining arguments are key-value pairs, so they must come in twos or the value
        // lookup runs past the end.
        for (int k = 0; k < data.length; k += 2) i.putExtra(data[k], data[k + 1]);
        // create then startCommand runs the service once, as for one delivered message.
        Robolectric.buildService(MyFirebaseMessagingService.class, i).create().startCommand(0, 1);
        // Reads whatever the app posted under notification id 0.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private static String opens(Notification n) {
        // The class the notification's pending intent would start, read from the intent saved
        // inside it.
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void pushNotifiesKeepsScreenAndSetsBadge() throws Exception {
        loginAarav();
        badgeLauncher();
        String body = pushMessage(1);
        // The data asks for NoticeBoard with 3 unread, yet the notification opens MainActivity
        // while the screen name is stored for later.
        Notification n = push(body, "showScreen", "NoticeBoard", "unreadMessageCount", "3");
        assertEquals(body, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), opens(n));
        assertEquals("NoticeBoard", new FCMDataHandler(context).getFCMData());
        List<Intent> badges = badges();
        assertTrue(badges.size() > 0);
        // A value of -1 would mean the newest badge broadcast lacked the count extra.
        assertEquals(3, badges.get(badges.size() - 1).getIntExtra("badge_count", -1));
    }

    @Test
    public void pushTokenKeptAndSentAsDeviceId() throws Exception {
        loginAarav();
        // Running the token service stores the current token under regId in the schooltoken_pref
        // preferences.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, context.getSharedPreferences("schooltoken_pref", Context.MODE_PRIVATE).getString("regId", null));
        open(Splasher_Screen.class);
        // Advances the main looper's clock by three seconds so delayed posts on the splash screen
        // run before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Bracketing the token with the parameter name and a trailing ampersand makes sure the
        // whole token is sent as deviceID.
        await(() -> PortalServer.requests().stream().anyMatch(r -> r.contains("validateApiKeyAPI.php") && r.contains("&deviceID=" + token + "&")));
    }

    @Test
    public void widgetShowsBothImages() throws Exception {
        // Creating the widget instance runs the provider for it, which starts the image loads.
        int id = shadowOf(AppWidgetManager.getInstance(context)).createWidget(UILWidgetProvider.class, R.layout.widget);
        // Both images load asynchronously, so the wait ends only when both views have a drawable.
        await(() -> image(id, R.id.image_left) != null && image(id, R.id.image_right) != null);
        List<String> got = PortalServer.requests();
        // The IMAGES entries are full URLs while the portal records paths, so each is cut to start
        // at /mtcs/ before the lookup.
        for (String url : Constants.IMAGES) assertTrue(url, got.contains(url.substring(url.indexOf("/mtcs/"))));
        // A nonzero width shows that a decoded bitmap, not an empty placeholder, reached the view.
        assertTrue(((BitmapDrawable) image(id, R.id.image_left)).getBitmap().getWidth() > 0);
    }

    private Object image(int widgetId, int imageId) {
        View v = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId);
        // The drawable stays null until the image loader sets one.
        return ((ImageView) v.findViewById(imageId)).getDrawable();
    }

    // ---- rules ----

    @Test
    public void pushRoutingByBodyAndBadgeOnlyWithCount() throws Exception {
        loginAarav();
        badgeLauncher();
        // This first push stores Events as the screen name and has no unread count.
        push(pushMessage(1), "showScreen", "Events");
        String body = pushMessage(0); // names an assignment
        // No data at all: the target screen is chosen from the body text.
        Notification n = push(body);
        assertEquals(Assignment.class.getName(), opens(n));
        assertEquals(body, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Events", new FCMDataHandler(context).getFCMData()); // no screen name: the last one stays
        assertTrue(badges().isEmpty()); // no unread count: no badge

        // data only, no notification: the screen name and count are kept, and nothing new is posted
        push(null, "showScreen", "TimeTable", "unreadMessageCount", "2");
        assertEquals("TimeTable", new FCMDataHandler(context).getFCMData());
        // The count of 2 comes from the data-only push, the only one with a count.
        assertEquals(2, badges().get(badges().size() - 1).getIntExtra("badge_count", -1));
        // The pushes with a body both posted under id 0, so the later one replaced the earlier one
        // and the data-only push added none.
        assertEquals(1, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
