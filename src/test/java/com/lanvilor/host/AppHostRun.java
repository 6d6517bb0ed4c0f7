package com.lanvilor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lanvilor.CloudHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Starts the app with Robolectric as its host, as the README's start command: the Application from
 * the manifest, then the launcher activity, then each activity that the shown one starts. Writes a
 * PNG of each screen to target/screens and prints a line naming its activity. Not part of the test
 * run (its name ends in neither Test nor Tests); run it with {@code mvn -B test -Dtest=AppHostRun}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CloudHost.SyncRequests.class)
public class AppHostRun {

    private static final int MAX_SCREENS = 8;
    private static final long WAIT_MILLIS = 10_000;

    @Test
    public void start() throws Exception {
        // The cloud API stand-in, and the device's part: bound services, requested syncs run.
        System.err.println("cloud API stand-in on " + CloudHost.install().getAddress());
        File dir = new File("target/screens");
        dir.mkdirs();
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Set<String> shown = new HashSet<>();
        for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            Intent next = waitForNextActivity(activity);
            File png = new File(dir, screen + "-" + type.getSimpleName() + ".png");
            draw(activity, png);
            // System.err: the app's own Log sends System.out to nowhere once it is loaded.
            System.err.println("screen " + screen + ": " + type.getName() + " -> " + png.getPath());
            if (next == null || next.getComponent() == null || !shown.add(type.getName())) {
                break;
            }
            intent = next;
        }
    }

    /** Lets the main looper and the app's background threads run until the activity starts another. */
    private static Intent waitForNextActivity(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(50);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    private static void draw(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
