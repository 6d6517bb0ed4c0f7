/*
 * Handles the install referrer callback by storing the referrer under "install_referrer" in the
 * app-event shared preferences, written asynchronously through apply(); a null referrer removes
 * the entry.
 */
package app.events.internal

import android.content.Context
import com.facebook.internal.InstallReferrerUtil
import com.lanvilor.utils.AppContext

class InstallReferrerListener internal constructor(): InstallReferrerUtil.Callback {
    override fun onReceiveReferrerUrl(referrer: String?) {
        AppContext.getContext()
            .getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE).edit()
            .putString("install_referrer", referrer)
            .apply()
    }
}
