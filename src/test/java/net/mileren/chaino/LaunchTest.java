package net.mileren.chaino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;

import com.facebook.FacebookSdk;

import net.mileren.chaino.services.ProfileFetcher;
import net.mileren.chaino.util.Prefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** App start and the launcher's flow, with the site's language kept in step. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    // Prefs keeps its first store for the whole JVM: empty it around each test.
    @Before
    @After
    public void clearPrefs() {
        // Runs both before and after each test.
        Prefs.getPreferences().edit().clear().commit();
    }

    @Test
    public void appStartSetsUpTheLibrariesAndAppliesTheStoredLanguage() {
        ChainoApp app = (ChainoApp) RuntimeEnvironment.getApplication();
        Prefs.putString("UserLanguage", "de");
        // Called again on the running application after the language is stored, so the stored "de"
        // gets applied.
        app.onCreate();

        assertSame(app, ChainoApp.appContext);
        assertTrue(FacebookSdk.isInitialized());
        // Fabric logs under its own tag once set up; any entry there stands for its start.
        assertFalse(ShadowLog.getLogsForTag("Fabric").isEmpty());
        assertEquals("de", language(app.getResources().getConfiguration()));
        // The lifecycle tracker fixes the orientation and hands the language to each new activity.
        Activity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, activity.getRequestedOrientation());
        assertEquals("de", language(activity.getResources().getConfiguration()));
    }

    @Test
    public void signedOutShowsTheSignInPageAndGoesOnOnceSignedIn() {
        SiteStandIn.start();
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // The sign-in load is posted to the main looper, so idle it before reading the URL.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://www.app.example/signin", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(activity.webView.getSettings().getDomStorageEnabled());

        // The sign-in page sets the cookies; its finished load lets the flow go on (the site: done).
        TestSupport.signIn("en");
        // The shadow web view loads nothing, so the finished load is delivered to the client by
        // hand.
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, "https://www.app.example/");
        assertEquals(HomeActivity_.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void signedInWithOnboardingDoneTakesTheSiteLanguageFetchesTheProfileAndOpensHome() {
        SiteStandIn.start();
        Prefs.putBoolean("IsOnboardingDone", true);
        Prefs.putString("UserLanguage", "en");
        // The site's language "fr" wins over the stored "en" and is written back to prefs.
        TestSupport.signIn("fr");
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();

        assertEquals("fr", Prefs.getString("UserLanguage"));
        assertEquals("fr", language(activity.getResources().getConfiguration()));
        assertEquals(HomeActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(1, AccountManager.get(activity).getAccountsByType("chaino.com").length);
        // The profile arrives in the background; wait up to 10 s for its name to be stored.
        assertTrue(TestSupport.idleUntil(() -> "Robin Avery".equals(Prefs.getString("username")), 10000));

        // A caller waiting for the profile hears of it.
        Object[] fetched = {null};
        // A one-element array lets the lambda hand the result out.
        ProfileFetcher.fetchProfile(result -> fetched[0] = result);
        assertTrue(TestSupport.idleUntil(() -> fetched[0] != null, 10000));
    }

    @Test
    public void signedInWithOnboardingNotDoneOnTheSiteOpensOnboarding() {
        SiteStandIn.start(SiteStandIn.DEFAULT_DATA, "src/test/resources/standin/onboarding-not-done.json");
        TestSupport.signIn("en");
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();

        assertEquals(OnboardingActivity_.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(Prefs.getBoolean("hasOnboardingFbFriends"));
    }

    @Test
    public void aFailedStatusShowsTheOfflinePanelAndRetryRunsTheFlowAgain() {
        SiteStandIn.start(SiteStandIn.DEFAULT_DATA, "src/test/resources/standin/onboarding-status-fails.json");
        TestSupport.signIn("en");
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        View panel = activity.verificationOverlay.container;
        assertTrue(TestSupport.idleUntil(() -> panel.getVisibility() == View.VISIBLE, 10000));
        // Counted after the first failure, so the retry can be checked as exactly one more
        // request.
        int asked = statusRequests();

        activity.verificationOverlay.retryButton.performClick();
        // Retry hides the panel at once, before the new request returns.
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(TestSupport.idleUntil(() -> panel.getVisibility() == View.VISIBLE, 10000));
        assertEquals(asked + 1, statusRequests());
        // The status failed again, so no screen was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static Intent nextStarted(Activity activity) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so the lambda keeps the one it
        // got.
        assertTrue(TestSupport.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, 10000));
        return started[0];
    }

    private static int statusRequests() {
        try {
            JSONArray requests = new JSONObject(SiteStandIn.state()).getJSONArray("requests");
            int count = 0;
            for (int i = 0; i < requests.length(); i++) {
                // Only the status GETs to the API host count; "requests" holds one string per
                // request.
                if (requests.getString(i).startsWith("GET www.api-host.example /onboarding/getstatus")) count++;
            }
            return count;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String language(Configuration configuration) {
        // The first locale is the one the app applied.
        return configuration.getLocales().get(0).getLanguage();
    }
}
