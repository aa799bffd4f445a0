package net.mileren.chaino.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Android sync service; every instance shares one adapter, which is created under a lock.
 */
public class NotificationsSyncService extends Service {

    private static final Object syncAdapterLock = new Object();
    private static AlertsSyncAdapter syncAdapter = null;

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        // The lock keeps concurrent onCreate calls from creating two adapters.
        synchronized (syncAdapterLock) {
            if (syncAdapter == null) {
                syncAdapter = new AlertsSyncAdapter(
                        getApplicationContext(),
                        true);
            }
        }
    }

}
