package net.mileren.chaino;

import static net.mileren.chaino.AlertsSyncTest.badge;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;

import net.mileren.chaino.util.Prefs;
import net.mileren.chaino.webviews.BaseWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The home screen and its e-mail banner. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        SiteStandIn.start();
        reset();
    }

    static void reset() {
        TestSupport.signIn("en");
        // Prefs keeps one SharedPreferences object for the whole JVM: empty it.
        Prefs.getPreferences().edit().clear().commit();
        // Set after the clear above, which would otherwise remove it.
        Prefs.putString("UserLanguage", "en");
        // Chosen before, so the spinner sends the page nothing at start (a javascript: load
        // counts as a navigation in Robolectric's web view).
        Prefs.putString("LastSelectedCategoryId", "public");
    }

    static HomeActivity_.HomeActivityIntentBuilder intent() {
        return HomeActivity_.createBuilder(ChainoApp.appContext);
    }

    static HomeActivity_ home(HomeActivity_.HomeActivityIntentBuilder builder) {
        // setup() runs the activity through create, start and resume. idle() then runs the work
        // posted during those steps.
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class, builder.get()).setup().get();
        idle();
        return home;
    }

    static void idle() {
        // Advances the main looper by 300 ms, running every task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static boolean arrow(HomeActivity_ home) {
        // The up arrow shows when DISPLAY_HOME_AS_UP is set in the action bar's display options.
        return (home.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    static WebViewClient client(BaseWebView webView) {
        return shadowOf(webView).getWebViewClient();
    }

    static Intent started(HomeActivity_ home, Class<?> screen) {
        // Takes the next started intent off the queue, so successive calls check successive
        // starts.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void tabsSwitchFromTheBarTheToolbarFollowsAndBackUnwinds() {
        HomeActivity_ home = home(intent());
        assertEquals(home.getString(R.string.pulses_fragment_title), home.getSupportActionBar().getTitle());
        home.bottomBar.selectTabWithId(R.id.bottomBarItemConversations);
        idle();
        assertTrue(home.conversationsFragment.isVisible());
        assertEquals(home.getString(R.string.Conversations), home.getSupportActionBar().getTitle());
        assertFalse(arrow(home));

        // The page opens a conversation: the arrow shows.
        BaseWebView webView = home.conversationsFragment.getWebView();
        // Two history entries, so the web view has a page to go back to.
        shadowOf(webView).pushEntryToHistory("https://www.app.example/conversation");
        shadowOf(webView).pushEntryToHistory("https://www.app.example/conversation/7");
        // Reports the navigation to the client. The toolbar arrow follows this callback.
        client(webView).doUpdateVisitedHistory(webView, "https://www.app.example/conversation/7", false);
        assertTrue(arrow(home));

        // The first back goes back in the page's history and stays on the conversations tab.
        home.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(arrow(home));
        // The second back returns to the pulses tab. Only the third, made from pulses, finishes
        // the home.
        home.onBackPressed();
        idle();
        assertTrue(home.pulsesFragment.isVisible());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void extrasPickTheFirstTabAndANewIntentPicksAgain() {
        HomeActivity_ home = home(intent().setGoToConversations(true));
        assertSame(home.conversationsFragment, home.currentFragment);
        assertEquals(R.id.bottomBarItemConversations, home.bottomBar.getCurrentTabId());
        // A second home built from a new intent. The alert category selects the alerts tab.
        home = home(intent().setAlertCategory("ConnectionRequest"));
        assertSame(home.alertsFragment, home.currentFragment);

        ActivityController<HomeActivity_> controller = Robolectric.buildActivity(HomeActivity_.class,
                intent().setGoToCommunity("community/5").get()).setup();
        home = controller.get();
        assertSame(home.moreFragment, home.currentFragment);
        // An intent without extras brings the existing home back to pulses.
        controller.newIntent(intent().get());
        idle();
        assertTrue(home.pulsesFragment.isVisible());
    }

    @Test
    public void countsOfTabsNotYetOpenedKeepTheirBadgesUntilTheTabIsOpened() {
        Prefs.setConversationsUnreadCount(5);
        Prefs.putInt("NotificationsUnreadCount", 6);
        Prefs.setConnectionsUnreadCount(2);
        ActivityController<HomeActivity_> controller =
                Robolectric.buildActivity(HomeActivity_.class, intent().get()).setup();
        HomeActivity_ home = controller.get();
        // Pause and resume make the home read the stored counts again.
        controller.pause().resume();
        idle();
        assertEquals("5", badge(home, R.id.bottomBarItemConversations));
        // Alerts badge 8 is the 6 notifications plus the 2 connections.
        assertEquals("8", badge(home, R.id.bottomBarItemAlerts));

        home.bottomBar.selectTabWithId(R.id.bottomBarItemConversations);
        idle();
        assertEquals("", badge(home, R.id.bottomBarItemConversations));
        // The notifications are read; the connections wait for their inner tab.
        home.bottomBar.selectTabWithId(R.id.bottomBarItemAlerts);
        idle();
        // Only the 6 notifications are cleared, which leaves the 2 connections.
        assertEquals("2", badge(home, R.id.bottomBarItemAlerts));

        // Back on pulses, a new message keeps its badge when the home resumes.
        home.bottomBar.selectTabWithId(R.id.bottomBarItemPulses);
        Prefs.setConversationsUnreadCount(1);
        controller.pause().resume();
        // The new count shows after resume, although the conversations tab was opened earlier.
        assertEquals("1", badge(home, R.id.bottomBarItemConversations));
    }

    @Test
    public void fabOpensTheSpreader() {
        HomeActivity_ home = home(intent());
        home.spreaderFab.performClick();
        assertTrue(started(home, SpreaderActivity_.class).getBooleanExtra("fromFloatingButton", false));
    }

    @Test
    public void aFailedLoadInTheVisibleTabShowsTheOfflinePanelAndRetryReloads() {
        HomeActivity_ home = home(intent());
        home.bottomBar.selectTabWithId(R.id.bottomBarItemSearch);
        // Back from search returns to pulses, so the search tab is now hidden.
        home.onBackPressed();
        View panel = home.connectionMonitor.getView();
        BaseWebView search = home.searchFragment.getWebView();
        // An error in a hidden tab leaves the offline panel hidden.
        client(search).onReceivedError(search, WebViewClient.ERROR_CONNECT, "down", "https://www.app-site.example/search");
        assertEquals(View.GONE, panel.getVisibility());

        BaseWebView pulses = home.pulsesFragment.getWebView();
        client(pulses).onReceivedError(pulses, WebViewClient.ERROR_CONNECT, "down", "https://www.app-site.example/");
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(pulses.isLoadStalled());
        // Retry clears the stalled state at once. The panel hides only when the page finishes
        // loading.
        home.findViewById(R.id.retryButton).performClick();
        assertFalse(pulses.isLoadStalled());
        client(pulses).onPageFinished(pulses, "https://www.app-site.example/");
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void thePagesFullScreenViewCoversTheHomeUntilItEnds() {
        HomeActivity_ home = home(intent());
        WebChromeClient chrome = shadowOf(home.pulsesFragment.getWebView()).getWebChromeClient();
        View video = new View(home);
        // The callback does nothing here. The test leaves full screen through onHideCustomView
        // instead.
        chrome.onShowCustomView(video, () -> { });
        assertSame(video, home.fullScreenContainer.getChildAt(0));
        assertEquals(View.VISIBLE, home.fullScreenContainer.getVisibility());
        chrome.onHideCustomView();
        assertEquals(0, home.fullScreenContainer.getChildCount());
        assertEquals(View.GONE, home.fullScreenContainer.getVisibility());
    }

    @Test
    public void pageLinksToNativeScreensOpenThem() {
        HomeActivity_ home = home(intent());
        BaseWebView pulses = home.pulsesFragment.getWebView();
        // True means the app opens the link itself, so the web view does not load it.
        assertTrue(client(pulses).shouldOverrideUrlLoading(pulses, "https://www.example-app.example/community/new?step=1"));
        started(home, CommunityOnboardingActivity_.class);

        home.bottomBar.selectTabWithId(R.id.bottomBarItemConversations);
        BaseWebView conversations = home.conversationsFragment.getWebView();
        String spreader = "https://www.webapp.example/spreader?conversation=7";
        assertTrue(client(conversations).shouldOverrideUrlLoading(conversations, spreader));
        // The full URL, query included, is passed on as wkpNotificationUrl.
        assertEquals(spreader,
                started(home, ConversationSpreaderActivity_.class).getStringExtra("wkpNotificationUrl"));
    }

    static int resent() throws Exception {
        return new JSONObject(SiteStandIn.state()).getInt("resendVerificationEmail");
    }

    @Test
    public void unverifiedAddressShowsTheBannerToResendChangeOrClose() throws Exception {
        ActivityController<HomeActivity_> controller =
                Robolectric.buildActivity(HomeActivity_.class, intent().get()).setup();
        HomeActivity_ home = controller.get();
        EmailVerificationFragment banner = home.emailChangeHandler;
        // Polled for up to 10 seconds of idling, because the banner is not visible right after
        // setup.
        assertTrue(TestSupport.idleUntil(() -> banner.container.getVisibility() == View.VISIBLE, 10000));
        assertTrue(banner.messageText.getText().toString().contains("robin.avery@mail.example"));

        int before = resent();
        banner.resendButton.performClick();
        String sent = home.getString(R.string.confirmation_email_sent);
        // Both must hold: the count rises by exactly one, and the confirmation toast was shown.
        assertTrue(TestSupport.idleUntil(() -> resent() == before + 1 && ShadowToast.showedToast(sent), 10000));

        banner.changeEmailButton.performClick();
        // Change email hides the banner and opens the profile page in a modal web view.
        assertEquals(View.GONE, banner.container.getVisibility());
        assertEquals("https://www.app.example/profile",
                started(home, ModalWebViewActivity_.class).getStringExtra("urlToLoad"));

        // Back in the home, it asks again; the close icon hides it.
        controller.pause().resume();
        assertTrue(TestSupport.idleUntil(() -> banner.container.getVisibility() == View.VISIBLE, 10000));
        banner.closeButton.performClick();
        assertEquals(View.GONE, banner.container.getVisibility());
    }

    @Test
    public void verifiedAddressShowsNoBanner() {
        // A data file with a verified address replaces the default one for this test.
        SiteStandIn.start(SiteStandIn.DEFAULT_DATA, "src/test/resources/standin/email-verified.json");
        HomeActivity_ home = home(intent());
        // Waits for the verified flag first, so the banner check runs only after the address has
        // been checked.
        assertTrue(TestSupport.idleUntil(Prefs::isEmailVerified, 10000));
        assertEquals(View.GONE, home.emailChangeHandler.container.getVisibility());
    }

    @Test
    public void hideExtraHidesTheBanner() {
        HomeActivity_ home = home(intent().setHideEmailConfirmation(true));
        // With the hide extra set, the banner fragment is hidden and its view is gone.
        assertTrue(home.emailChangeHandler.isHidden());
        assertEquals(View.GONE, home.emailChangeHandler.getView().getVisibility());
    }
}
