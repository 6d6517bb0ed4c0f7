/*
 * Shows storage use in a settings row: it binds a custom layout, then fills a used-of-total text
 * and a progress bar from two UserUtils values read again on every bind.
 */
package com.lanvilor.preference;

import android.content.Context;
import android.preference.Preference;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvilor.app.R;
import com.lanvilor.utils.UserUtils;

public class StoragePreference extends Preference {

    public StoragePreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // The layout must contain textViewStorageInfo and progressBar, because onBindView casts
        // and uses both without a null check.
        setLayoutResource(R.layout.storage_preference);
    }

    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);

        final Context context = getContext();
        final long totalSpace = UserUtils.getTotalSpace();
        final long usedSpace = UserUtils.getFreeSpace();

        final TextView textViewStorageInfo = (TextView) view.findViewById(R.id.textViewStorageInfo);
        final String totalSize = Formatter.formatShortFileSize(context, totalSpace);
        // The used figure is totalSpace minus the value returned by getFreeSpace, which is held
        // here in usedSpace.
        final String usedSize = Formatter.formatShortFileSize(context, totalSpace - usedSpace);
        textViewStorageInfo.setText(context.getString(R.string.settings_add_storage_info, usedSize, totalSize));

        // progress values are in megabytes
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setMax((int) Math.round(totalSpace / 1048576.0));
        final int progress = (int) Math.round((totalSpace - usedSpace) / 1048576.0);
        // Both values are rounded to whole units of 1048576 bytes. For example, a total of
        // 17179869184 and a free value of 4294967296 give a max of 16384 and a progress of 12288.
        // A progress that is negative or above max is shown as a full bar.
        progressBar.setProgress(progress < 0 || progress > progressBar.getMax() ? progressBar.getMax() : progress);
    }
}
