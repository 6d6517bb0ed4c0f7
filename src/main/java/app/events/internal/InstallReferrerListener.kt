package app.events.internal

import android.content.Context
import app.core.AppContextHolder
import app.referrer.InstallReferrerFetcher.ReferrerCallback

class InstallReferrerListener internal constructor(): ReferrerCallback {
    /**
     * Each call replaces the stored referrer. apply() writes asynchronously.
     */
    override fun onInstallReferrer(referrer: String) {
        AppContextHolder.context()
            .getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE).edit()
            .putString("install_referrer", referrer)
            .apply()
    }
}
