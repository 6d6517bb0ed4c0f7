/*
 * Holds PendingIntent.FLAG_MUTABLE on API S and later and 0 before, so it can be OR-ed into flags
 * on any version.
 */
package app.ipc;

import android.app.PendingIntent;
import android.os.Build;

public final class FlagsCompat {

    public final static int MUTABLE_FLAG = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? PendingIntent.FLAG_MUTABLE
            : 0;
}
