package net.mileren.chaino.services;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

public class SyncAccountHelper {

    /**
     * Both the account name and type must match what the authenticator and sync adapter declare.
     */
    private static Account getChainoAccount() {
        String accountName = "Chaino";
        String accountType = "chaino.com";

        return new Account(accountName, accountType);
    }

    public static void requestImmediateSync() {

        Bundle bundle = new Bundle();
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        // Marks this as a manual sync so it runs even when automatic sync is turned off.
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);

        ContentResolver.requestSync(
                SyncAccountHelper.getChainoAccount(),
                "net.mileren.chaino.notification",
                bundle);
    }

    public static void createSyncAccount(Context context) {
        // Create account, if it's missing.
        Account account = SyncAccountHelper.getChainoAccount();

        AccountManager manager = (AccountManager)
                context.getSystemService(Context.ACCOUNT_SERVICE);

        try {
            // If the account already exists this returns false and does not throw, so sync is
            // still enabled.
            manager.addAccountExplicitly(account, null, null);
            // Inform the system that this account supports sync
            ContentResolver.setSyncAutomatically(
                    account,
                    "net.mileren.chaino.notification",
                    true);
        } catch (SecurityException se) {
            /*
             * The calling package doesn't have
             * the correct permissions.
             */
        }
    }

}
