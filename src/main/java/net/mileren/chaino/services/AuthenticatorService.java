package net.mileren.chaino.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Android service that hands the bound authenticator's binder to the account framework.
 */
public class AuthenticatorService extends Service {

    private Authenticator authenticator;

    @Override
    public IBinder onBind(Intent intent) {
        return this.authenticator.getIBinder();
    }

    @Override
    public void onCreate() {
        this.authenticator = new Authenticator(this);
    }

}
