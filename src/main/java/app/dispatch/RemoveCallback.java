package app.dispatch;

import android.content.ContentValues;
import android.net.Uri;

import com.lanvilor.platform.BatchOperation;

import java.util.HashSet;

/**
 * Batch callback that adds no URIs of its own, so only the rows the batch changed are notified;
 * also builds one-pair ContentValues for batch updates.
 */
public final class RemoveCallback implements BatchOperation.BatchCallback {
    public static final RemoveCallback INSTANCE = new RemoveCallback();

    private RemoveCallback() {
    }

    public static ContentValues contentValuesOf(String key, String value) {
        ContentValues values = new ContentValues(1);
        values.put(key, value);
        return values;
    }

    @Override
    public void onChanged(HashSet<Uri> uris) {
        // Nothing to add: the batch has already collected the URIs it changed.
    }
}
