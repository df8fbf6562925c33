/*
 * Launches the app under Robolectric as a phone would, outside the normal test run: it grants the
 * permissions the manifest requests, starts the launcher activity, and follows the chain of
 * activities that finish themselves and start others. It can also click views named in the
 * launch.clicks property, following again after each click. It then prints the view tree of the
 * screen left showing and writes a PNG of it. Progress goes to standard output with a [launch]
 * prefix.
 */
package com.zenrelix.call.blocker.caller.id.callmaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: under Robolectric (the app's host here) it creates the manifest's
 * Application, starts the LAUNCHER activity, follows each activity the running one starts until
 * one stays, prints the shown screen's views and texts and writes target/screenshots/launch.png.
 * Not a *Test class, so `mvn test` skips it:
 *   mvn -q test -Dtest=LaunchApp [-Dlaunch.clicks=id1,id2]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        System.out.println("[launch] application=" + ctx.getClass().getName());
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // the runtime permissions the manifest asks for, granted as a user would in the system dialog
        String[] asked = ctx.getPackageManager()
                .getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // requestedPermissions is null when the manifest asks for none.
        if (asked != null) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        ActivityController<? extends Activity> c = follow(start(intent));
        String clicks = System.getProperty("launch.clicks", "");
        // An empty property splits into one empty name, which the check below skips.
        for (String name : clicks.split(",")) {
            if (name.isEmpty()) continue;
            Activity a = c.get();
            // getIdentifier returns 0 for an unknown name, so the click is reported as false and
            // nothing happens.
            int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
            View v = id == 0 ? null : a.findViewById(id);
            System.out.println("[launch] click " + name + " -> " + (v != null && v.performClick()));
            shadowOf(Looper.getMainLooper()).idle();
            // A click may open another activity, so the chain is followed again.
            c = follow(c);
        }
        Activity a = c.get();
        System.out.println("[launch] shown: " + a.getClass().getName());
        View root = a.getWindow().getDecorView();
        dump(root, "");
        // With the w360dp-h640dp-xhdpi qualifiers and xhdpi's 2x scale, the screen is 720x1280
        // pixels.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File png = new File("target/screenshots/launch.png");
        // Creates target/screenshots if it is missing, so the stream can open the file.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[launch] screenshot " + png.getAbsolutePath());
    }

    /** Follows each activity the shown one starts while it finishes itself, until one stays. */
    private static ActivityController<? extends Activity> follow(ActivityController<? extends Activity> c)
            throws Exception {
        // At most 10 hops, so a loop of activities that keep restarting each other still ends.
        for (int hops = 0; hops < 10; hops++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(c.get()).getNextStartedActivity();
            // An intent with no component, or one for another package, is treated as a system
            // screen and answered with RESULT_CANCELED until an intent from the app comes up.
            while (next != null && (next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(c.get().getPackageName()))) {
                // a system screen: the user comes back from it with Back
                System.out.println("[launch] " + c.get().getClass().getSimpleName() + " opened " + next
                        + "; back from it");
                shadowOf(c.get()).receiveResult(next, Activity.RESULT_CANCELED, null);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(c.get()).getNextStartedActivity();
            }
            // Stops when nothing was started or when the current activity stays open. Otherwise
            // the started activity takes its place.
            if (next == null || !c.get().isFinishing()) {
                if (next != null) System.out.println("[launch] also started " + next.getComponent().getShortClassName());
                break;
            }
            System.out.println("[launch] " + c.get().getClass().getSimpleName() + " finished and started "
                    + next.getComponent().getShortClassName());
            c = start(next);
        }
        return c;
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        // Needs an explicit component. An intent without one would fail at getComponent.
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("[launch] start " + cls.getName());
        // setup takes the activity through create, start and resume until it is visible, and
        // idling then runs the work it posted.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static void dump(View v, String indent) {
        // A view that is not visible is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        int vid = v.getId();
        // Ids whose top byte is zero, such as generated ones, are not resource ids, so no name is
        // printed for them.
        String id = (vid == View.NO_ID || (vid >>> 24) == 0) ? "" : " #" + name(v);
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println("[launch] " + indent + v.getClass().getSimpleName() + id + text
                + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    private static String name(View v) {
        try {
            // Falls back to the hex id when the resources have no entry name for it.
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return Integer.toHexString(v.getId());
        }
    }
}
