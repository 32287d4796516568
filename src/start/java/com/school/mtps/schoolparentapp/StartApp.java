/*
 * Drives the app screen by screen under Robolectric's native graphics. It starts PortalServer,
 * resolves the launcher activity through the package manager, then repeatedly builds the activity
 * named by the last started intent. Each screen gets up to ten rounds of 400 ms of main-looper
 * time plus a real 100 ms sleep, ending early once it is finishing. show then writes its visible
 * texts depth-first and a numbered PNG, and the loop stops when a screen started no further
 * activity.
 */
package com.school.mtps.schoolparentapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import portal.PortalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as its host does, under Robolectric, against the portal stand-in.
 * Launches the manifest's launcher activity and follows the screens the app opens by itself,
 * printing each screen's texts and saving its screenshot under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        PortalServer.start();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match only; with no launcher activity the list is empty and get(0)
        // throws IndexOutOfBoundsException.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Intent next = main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        for (int n = 1; next != null; n++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Lets the screen's timers and requests run for a while, as a person would wait.
            for (int i = 0; i < 10 && !activity.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
                // The real sleep gives work on other threads time to post back to the main looper
                // before the next idle.
                Thread.sleep(100);
            }
            show(n, activity);
            // Robolectric records started activities instead of running them; this takes one
            // recorded intent, and null ends the loop when none was started.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    private static void show(int n, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        String name = activity.getClass().getSimpleName();
        System.out.println("== Screen " + n + ": " + name);
        print(root);
        // A view that was never laid out measures 0 by 0, and createBitmap rejects zero sizes, so
        // each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, n + "-" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // Returning here skips the hidden view's whole subtree, because the recursion below is
        // never reached.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
