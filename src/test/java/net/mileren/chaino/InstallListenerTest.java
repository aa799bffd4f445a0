package net.mileren.chaino;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import net.mileren.chaino.events.MessageEvent;
import net.mileren.chaino.util.Prefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The install referrer: only an "inviter_" referrer names the inviter, and the sign-in
 * page takes it.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallListenerTest {

    /**
     * Collects the message of every MessageEvent posted on the default bus while registered, in
     * posting order.
     */
    public static class Inviters {
        final List<String> posted = new ArrayList<>();

        @Subscribe
        public void onInviter(MessageEvent event) {
            posted.add(event.message);
        }
    }

    private final Inviters inviters = new Inviters();

    @Before
    public void listen() {
        // Starts from empty prefs, so "InstallReferrer" reads "" until an inviter referrer
        // arrives.
        Prefs.getPreferences().edit().clear().commit();
        EventBus.getDefault().register(inviters);
    }

    @After
    public void stopListening() {
        // The default bus outlives the test; unregistering keeps this instance from hearing the
        // next test's posts.
        EventBus.getDefault().unregister(inviters);
        Prefs.getPreferences().edit().clear().commit();
    }

    @Test
    public void anInviterReferrerIsStoredAndPostedAndOthersAreIgnored() {
        // A referrer without the "inviter_" prefix leaves the stored value empty and posts
        // nothing.
        referrer("utm_source=ads");
        assertEquals("", Prefs.getString("InstallReferrer"));
        assertEquals(0, inviters.posted.size());

        // The prefix is stripped: "inviter_ann" is stored and posted as "ann".
        referrer("inviter_ann");
        assertEquals("ann", Prefs.getString("InstallReferrer"));
        assertEquals(Arrays.asList("ann"), inviters.posted);
    }

    @Test
    public void theInviterReachesTheSignInPageBeforeOrWhileItShows() {
        SiteStandIn.start();
        referrer("inviter_ann");
        ActivityController<MainActivity_> launcher = Robolectric.buildActivity(MainActivity_.class).setup();
        // Lets the sign-in load queued on the main looper run before the URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://www.app.example/signin?inviter=ann", signInPage(launcher));

        // A referrer arriving while the sign-in page shows reloads it with the new inviter.
        referrer("inviter_bob");
        assertEquals("https://www.app.example/signin?inviter=bob", signInPage(launcher));
        launcher.pause().stop();
    }

    private static String signInPage(ActivityController<MainActivity_> launcher) {
        return shadowOf(launcher.get().webView).getLastLoadedUrl();
    }

    private static void referrer(String referrer) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        // The receiver runs on the main looper, so idle it before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
