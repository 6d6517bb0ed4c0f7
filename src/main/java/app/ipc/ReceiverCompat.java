/*
 * Registers a broadcast receiver. On Android 13 (T) and later it passes RECEIVER_EXPORTED, so
 * other apps may send to it. Older versions use the two-argument call, which takes no export flag.
 * The return value is that of registerReceiver: the first matching sticky broadcast, or null.
 */
package app.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gms.common.util.PlatformVersion;
import com.google.errorprone.annotations.ResultIgnorabilityUnspecified;

public final class ReceiverCompat extends androidx.core.content.ContextCompat {

    @ResultIgnorabilityUnspecified
    @Deprecated
    public static Intent registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (PlatformVersion.isAtLeastT()) {
            int flags = PlatformVersion.isAtLeastT()
                    ? Context.RECEIVER_EXPORTED
                    : 0;
            return context.registerReceiver(receiver, filter, flags);
        } else {
            return context.registerReceiver(receiver, filter);
        }
    }
}
