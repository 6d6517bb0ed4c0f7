/*
 * Supplies one of two values by type: 0 gives a new empty StringBuilder on each call, and any
 * other value gives the external storage directory as an absolute File.
 */
package com.lanvilor.utils;

import android.os.Environment;

import app.tasks2.ValueCallable;

public final class StringBuilderOrStorageProvider implements ValueCallable {
    public static final StringBuilderOrStorageProvider STORAGE_DIR_PROVIDER = new StringBuilderOrStorageProvider(1);
    public static final StringBuilderOrStorageProvider STRING_BUILDER_PROVIDER = new StringBuilderOrStorageProvider(0);
    public final int type;

    public StringBuilderOrStorageProvider(int type) {
        this.type = type;
    }

    @Override
    public final Object call() {
        switch (this.type) {
            case 0:
                // Never shared between calls, so each caller may append to it freely.
                return new StringBuilder();
            default:
                String permission = StorageUtils.STORAGE_PERMISSION;
                return Environment.getExternalStorageDirectory().getAbsoluteFile();
        }
    }
}
