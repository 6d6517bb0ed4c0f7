/*
 * Supplies one of two values by type: 0 gives a fresh timestamp formatter with millisecond
 * precision, and any other value gives the first external media directory.
 */
package com.lanvilor.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.tasks2.ValueCallable;

public final class DateFormatOrMediaDirProvider implements ValueCallable {
    public static final DateFormatOrMediaDirProvider DATE_FORMAT_PROVIDER = new DateFormatOrMediaDirProvider(0);
    public final int type;

    public DateFormatOrMediaDirProvider(int type) {
        this.type = type;
    }

    @Override
    public final Object call() {
        switch (this.type) {
            case 0:
                int i = Log.ZERO;
                // A new instance on each call, so callers never share one formatter.
                return new SimpleDateFormat("yy.MM.dd HH:mm:ss.SSS", Locale.ENGLISH);
            default:
                String permission = StorageUtils.STORAGE_PERMISSION;
                File[] externalMediaDirs = AppContext.getApplication().getExternalMediaDirs();
                // Only index 0 is used, and an empty array would throw here.
                return externalMediaDirs[0];
        }
    }
}
