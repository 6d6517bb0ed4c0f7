/*
 * Keeps one shared controller and opens the settings bottom sheet. It inflates the settings
 * layout, attaches a BookSettingsLayoutListener bound to the controller and activity, and shows
 * the dialog. Changes made in the panel come back through broadcastIntent as local broadcasts.
 */
package com.lanvilor.views.booksettings;

import app.async.LazyValue;

import android.content.Intent;
import android.view.LayoutInflater;

import androidx.fragment.app.FragmentActivity;

import com.lanvilor.app.R;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BookSettingsController {

    private static final LazyValue<BookSettingsController> instance = new LazyValue<>(
            () -> new BookSettingsController());

    public static final int defaultValue = 0;

    private BookSettingsController() { }

    public static BookSettingsController getInstance() {
        return instance.getValue();
    }

    /**
     * The layout reads its listener field only when the user acts, so assigning it after inflation
     * is enough.
     */
    public static void showSettingsDialog(BookSettingsController controller, FragmentActivity activity) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity, R.style.ShareFileDialog);
        BookSettingsLayout layout = (BookSettingsLayout) LayoutInflater.from(activity)
                .inflate(R.layout.view_book_settings, null);
        layout.listener = new BookSettingsLayoutListener(controller, activity, layout);
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Every settings change goes out through here with the action
     * "BookSettingsController.SETTINGS_CHANGED" and a single extra naming what changed.
     */
    protected void broadcastIntent(Intent intent) {
        PackageUtils.getLocalBroadcastManager().sendBroadcast(intent);
    }
}
