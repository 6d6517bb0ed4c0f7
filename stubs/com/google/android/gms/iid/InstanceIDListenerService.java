package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the instance-id listener service of Google Play services (legacy GCM is not
 * served). Written from its callers: subclasses override onTokenRefresh, which nothing calls here.
 */
public class InstanceIDListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
