package net.mileren.chaino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import net.mileren.chaino.services.NotificationsSyncService;
import net.mileren.chaino.services.SyncAccountHelper;
import net.mileren.chaino.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

/** The alerts sync fetches the counts, stores them, broadcasts, and the home badges follow. */
@RunWith(RobolectricTestRunner.class)
public class AlertsSyncTest {

    /**
     * Must match AlertsSyncProvider's sync authority, or the account's sync settings checked below
     * would not apply to it.
     */
    private static final String AUTHORITY = "net.mileren.chaino.notification";

    @Test
    public void syncStoresTheSiteCountsAndTheHomeBadgesShowThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SiteStandIn.start();
        TestSupport.signIn("en");
        // Prefs keeps the first test's SharedPreferences in a static field, so clear what it holds.
        Prefs.getPreferences().edit().clear().commit();
        SyncAccountHelper.createSyncAccount(app);
        // The account type that createSyncAccount uses. Indexing [0] fails if no account was
        // added.
        Account account = AccountManager.get(app).getAccountsByType("chaino.com")[0];
        assertTrue(ContentResolver.getSyncAutomatically(account, AUTHORITY));

        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        assertTrue("home asks for a sync", ShadowContentResolver.getStatus(account, AUTHORITY).syncRequests > 0);

        // The sync manager's part: bind the sync service and start a sync on the account.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // An array, so the anonymous callback can set the result that the wait below polls.
        SyncResult[] finished = new SyncResult[1];
        ISyncAdapter.Stub.asInterface(Robolectric.buildService(NotificationsSyncService.class).create().get()
                .onBind(new Intent("android.content.SyncAdapter"))).startSync(new ISyncContext.Stub() {
                    @Override
                    public void sendHeartbeat() {
                    }

                    @Override
                    public void onFinished(SyncResult result) {
                        finished[0] = result;
                    }
                }, AUTHORITY, account, new Bundle());

        // Waits for both onFinished and the stored count, for up to 20 seconds of idling. The sync
        // may store the count before it reports finishing.
        assertTrue(TestSupport.idleUntil(() -> finished[0] != null && Prefs.getInt("NotificationsUnreadCount") == 3, 20000));
        assertEquals(2, Prefs.getConversationsUnreadCount());
        assertEquals(1, Prefs.getInt("ConnectionsUnreadCount"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "net.mileren.chaino.ALERTS_COUNT_UPDATED".equals(i.getAction())));
        // The conversations badge shows its own count of 2.
        assertEquals("2", badge(home, R.id.bottomBarItemConversations));
        // Alerts badge 4 is the 3 notifications plus the 1 connection.
        assertEquals("4", badge(home, R.id.bottomBarItemAlerts));
    }

    /**
     * Child 1 of the tab is its badge. An invisible badge reads as the empty string, so a hidden
     * badge and a blank one compare the same.
     */
    static String badge(MainActivity home, int tabId) {
        TextView badge = (TextView) home.bottomBar.getTabWithId(tabId).getChildAt(1);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }
}
