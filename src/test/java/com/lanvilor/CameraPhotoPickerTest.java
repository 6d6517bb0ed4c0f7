/*
 * Registers a media-store provider that answers image queries with three rows and opens the photo
 * picker the main screen starts. After waiting for three cells in its grid, it taps the first and
 * third. It then checks the ticks, the upload button's enabled state and the result intent. Cells
 * are found by laying the RecyclerView out at a fixed 320 by 400, and a tick counts only if the
 * check box's first child is shown whole. The window is also rendered to a PNG under
 * target/screens.
 */
package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvilor.activities.SelectCameraPhotoActivity;
import com.lanvilor.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The camera photo picker lists the device's photos by date and returns the two that are chosen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraPhotoPickerTest {

    /** The device's media store with three camera photos of today and no videos. */
    public static class DeviceMedia extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded so queries reach it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's columns and the rows below fill them by position, so
            // the seven values must match the count and order of the picker's projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only image URIs get rows; any other URI, such as a video one, gets an empty cursor
            // with the same columns.
            if (uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
                // Seconds since the epoch; photo i is dated now - i with size 1000 * i, e.g. with
                // now = 5000 the photos get 4999, 4998 and 4997, so photo 1 is the newest.
                long now = System.currentTimeMillis() / 1000;
                for (int i = 1; i <= 3; i++) {
                    cursor.addRow(new Object[]{i, photo(i).getPath(), "IMG_" + i + ".jpg",
                            "image/jpeg", 1000L * i, now - i, now - i});
                }
            }
            return cursor;
        }

        /** The file of the i-th photo, under the device's storage. */
        static File photo(int i) {
            // Only the path is reported in the cursor; no file is written here.
            return new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_" + i + ".jpg");
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void twoChosenPhotosAreReturnedForUpload() throws Exception {
        ProviderInfo info = new ProviderInfo();
        // Registered under MediaStore's authority before the app starts, so media queries through
        // the resolver reach DeviceMedia.
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(DeviceMedia.class).create(info);
        CloudActivity_ main = AppStart.mainScreen();

        // "folder-1" is the folder id the picker must hand back in its result.
        SelectCameraPhotoActivity.start(main, "folder-1");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(202, started.requestCode);
        // The picker is built from the exact intent the main screen started.
        SelectCameraPhotoActivity picker = Robolectric.buildActivity(SelectCameraPhotoActivity.class, started.intent)
                .setup().get();
        RecyclerView list = picker.findViewById(R.id.camera_photos);
        List<View> photos = new ArrayList<>();
        // Up to 200 rounds of 50 ms, about 10 seconds, for the three photos to appear as cells,
        // re-reading the cells after each idle.
        for (int i = 0; i < 200 && photos.size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            photos = photoCells(list);
        }
        assertEquals(3, photos.size());
        // Nothing is chosen yet, so upload must be disabled.
        assertFalse(picker.findViewById(R.id.uploadButton).isEnabled());

        // The first and third cells must be photos 1 and 3, as the returned ids below require.
        photos.get(0).performClick();
        photos.get(2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the check boxes' flip
        // The cells are read again after the relayout in photoCells, since the list may have
        // rebound its views.
        photos = photoCells(list);
        // A full draw of the window also saves the screen as a PNG.
        draw(picker);
        // The chosen photos show their tick; the other shows none.
        assertTrue(ticked(photos.get(0)) && ticked(photos.get(2)));
        assertFalse(ticked(photos.get(1)));
        assertTrue(picker.findViewById(R.id.uploadButton).isEnabled());
        picker.findViewById(R.id.uploadButton).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("folder-1", shadowOf(picker).getResultIntent().getStringExtra("folder_id"));
        // The chosen photos come back as a SelectedItems parcelable under the "source_id" extra.
        SelectedItems chosen = shadowOf(picker).getResultIntent().getParcelableExtra("source_id");
        assertNotNull(chosen);
        assertEquals(2, chosen.getFileSourceIds().size());
        assertTrue(chosen.getFileSourceIds().contains("MEDIA_IMAGE_1"));
        assertTrue(chosen.getFileSourceIds().contains("MEDIA_IMAGE_3"));
    }

    /** The shown photo cells of the grid (the views that hold a selection check box). */
    private static List<View> photoCells(RecyclerView list) {
        List<View> cells = new ArrayList<>();
        // An exact 320 by 400 measure and layout make the list create its children, so
        // getChildCount covers the cells that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Only clickable groups that hold the selection box count, so any other kind of row is
            // skipped.
            if (child instanceof ViewGroup && child.findViewById(R.id.selected) != null && child.isClickable()) {
                cells.add(child);
            }
        }
        return cells;
    }

    /** Whether the cell's check box shows its checked face, drawn with a size. */
    private static boolean ticked(View cell) {
        ViewGroup box = cell.findViewById(R.id.selected);
        // An empty box, or a face that is hidden, unsized or clipped, counts as not ticked.
        return box.getChildCount() > 0 && AppStart.drawn(box.getChildAt(0));
    }

    private static void draw(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The size is at least 1 by 1, since Bitmap.createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/SelectCameraPhotoActivity.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
