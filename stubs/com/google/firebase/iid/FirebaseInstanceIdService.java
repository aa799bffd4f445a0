// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService of the old firebase-iid
// (com.google.firebase:firebase-iid), gone from the version served here.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs onTokenRefresh() each time the service is started, then stops.
 */
public class FirebaseInstanceIdService extends Service {

    /**
     * Called when the instance ID token may have changed.
     */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
