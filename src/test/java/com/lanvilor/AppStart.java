package com.lanvilor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.lanvilor.app.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** Test helper: starts the app from its launcher intent, as the device does, up to the main screen. */
public final class AppStart {

    private AppStart() {
    }

    /** Launcher -> SplashActivity -> the CloudActivity_ that the splash starts, set up and idle. */
    public static CloudActivity_ mainScreen() throws InterruptedException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        CloudActivity_ main = Robolectric.buildActivity(CloudActivity_.class, nextStarted(splash)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Lets the main looper and the app's background threads run until the activity starts another one. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(50);
            }
        }
        return next;
    }

    /**
     * Under the host a background looper runs its delayed messages only when it is itself idled, so
     * Picasso's dispatcher would hold decoded pictures in its half-batched state: this lets it hand
     * them to the main thread, which then draws them.
     */
    public static void deliverPictures() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("Picasso-Dispatcher".equals(looper.getThread().getName())) {
                shadowOf(looper).idleFor(Duration.ofMillis(300));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The class name of the fragment that the main screen shows in its master pane. */
    public static String shownFragment(CloudActivity_ activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_master);
        return fragment == null ? null : fragment.getClass().getName();
    }

    /** The part of the view that its window shows (empty when nothing of it is shown). */
    public static Rect onScreen(View view) {
        Rect shown = new Rect();
        if (!view.isShown() || !view.getGlobalVisibleRect(shown)) {
            shown.setEmpty();
        }
        return shown;
    }

    /** Whether the view is shown whole: laid out with a size, and neither its window nor its parents cut it. */
    public static boolean drawn(View view) {
        Rect shown = onScreen(view);
        return !shown.isEmpty() && shown.width() == view.getWidth() && shown.height() == view.getHeight();
    }

    /** The view's saved state as a process that ends keeps it: written to a parcel and read back. */
    static SparseArray<Parcelable> throughParcel(View view) {
        SparseArray<Parcelable> state = new SparseArray<>();
        view.saveHierarchyState(state);
        Bundle saved = new Bundle();
        saved.putSparseParcelableArray("views", state);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(saved);
        parcel.setDataPosition(0);
        SparseArray<Parcelable> read = parcel.readBundle(view.getClass().getClassLoader()).getSparseParcelableArray("views");
        parcel.recycle();
        return read;
    }
}
