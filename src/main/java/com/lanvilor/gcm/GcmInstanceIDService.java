/*
 * Reacts to the platform's token-refresh callback by overwriting the stored registration token and
 * asking SyncService to register with the push service again.
 */
package com.lanvilor.gcm;

import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.Log;
import com.google.android.gms.iid.InstanceIDListenerService;

import gcm.GcmRegistration;

public class GcmInstanceIDService extends InstanceIDListenerService {

    private static final String TAG = GcmInstanceIDService.class.getName();

    @Override
    public void onTokenRefresh() {
        Log.debug(TAG, "Refresh token");
        GcmRegistration.setToken("");
        SyncService.gcmRegister(true);
    }
}
