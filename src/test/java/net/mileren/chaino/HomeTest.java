package net.mileren.chaino;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.appcompat.app.ActionBar;

import net.mileren.chaino.util.Prefs;
import net.mileren.chaino.webviews.BaseWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The home screen (job 4), its category spinner (job 5) and its e-mail banner (job 18). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        SiteStandIn.start();
        TestSupport.signIn("en");
        // Prefs keeps one SharedPreferences object for the whole JVM: empty it.
        Prefs.getPreferences().edit().clear().commit();
        Prefs.putString("UserLanguage", "en");
        // Chosen before, so the spinner sends the page nothing at start (a javascript: load would
        // count as a navigation in Robolectric's web view).
        Prefs.putString("LastSelectedCategoryId", "public");
    }

    static HomeActivity_.HomeActivityIntentBuilder intent() {
        return HomeActivity_.createBuilder(ChainoApp.appContext);
    }

    static HomeActivity_ home(HomeActivity_.HomeActivityIntentBuilder builder) {
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class, builder.get()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    static boolean arrow(HomeActivity_ home) {
        return (home.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    static WebViewClient client(BaseWebView webView) {
        return shadowOf(webView).getWebViewClient();
    }

    @Test
    public void tabsSwitchFromTheBarTheToolbarFollowsAndBackUnwinds() {
        HomeActivity_ home = home(intent());
        assertEquals(home.getString(R.string.pulses_fragment_title), home.getSupportActionBar().getTitle());

        home.bottomBar.selectTabWithId(R.id.bottomBarItemConversations);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.conversationsFragment.isVisible());
        assertFalse(home.pulsesFragment.isVisible());
        assertEquals(home.getString(R.string.Conversations), home.getSupportActionBar().getTitle());
        assertFalse(arrow(home));

        // The page opens a conversation: the arrow shows.
        BaseWebView webView = home.conversationsFragment.getWebView();
        shadowOf(webView).pushEntryToHistory("https://www.app.example/conversation");
        shadowOf(webView).pushEntryToHistory("https://www.app.example/conversation/7");
        client(webView).doUpdateVisitedHistory(webView, "https://www.app.example/conversation/7", false);
        assertTrue(arrow(home));

        home.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(arrow(home));
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.pulsesFragment.isVisible());
        assertEquals(R.id.bottomBarItemPulses, home.bottomBar.getCurrentTabId());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void extrasPickTheFirstTabAndANewIntentPicksAgain() {
        HomeActivity_ home = home(intent().setGoToConversations(true));
        assertSame(home.conversationsFragment, home.currentFragment);
        assertEquals(R.id.bottomBarItemConversations, home.bottomBar.getCurrentTabId());
        home = home(intent().setAlertCategory("ConnectionRequest"));
        assertSame(home.alertsFragment, home.currentFragment);

        ActivityController<HomeActivity_> controller = Robolectric.buildActivity(HomeActivity_.class,
                intent().setGoToCommunity("community/5").get()).setup();
        home = controller.get();
        assertSame(home.moreFragment, home.currentFragment);
        controller.newIntent(intent().get());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(home.pulsesFragment, home.currentFragment);
        assertTrue(home.pulsesFragment.isVisible());
    }

    @Test
    public void fabOpensTheSpreader() {
        HomeActivity_ home = home(intent());
        home.spreaderFab.performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SpreaderActivity_.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("fromFloatingButton", false));
    }

    @Test
    public void aFailedLoadInTheVisibleTabShowsTheOfflinePanelAndRetryReloads() {
        HomeActivity_ home = home(intent());
        View panel = home.connectionMonitor.getView();
        BaseWebView search = home.searchFragment.getWebView();
        client(search).onReceivedError(search, WebViewClient.ERROR_CONNECT, "down", "https://www.app-site.example/search");
        assertEquals(View.GONE, panel.getVisibility());

        BaseWebView pulses = home.pulsesFragment.getWebView();
        client(pulses).onReceivedError(pulses, WebViewClient.ERROR_CONNECT, "down", "https://www.app-site.example/");
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(pulses.isLoadStalled());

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
        final boolean[] hidden = {false};
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(video, home.fullScreenContainer.getChildAt(0));
        assertEquals(View.VISIBLE, home.fullScreenContainer.getVisibility());

        chrome.onHideCustomView();
        assertEquals(0, home.fullScreenContainer.getChildCount());
        assertEquals(View.GONE, home.fullScreenContainer.getVisibility());
        assertTrue(hidden[0]);
    }

    @Test
    public void pageLinksToNativeScreensOpenThem() {
        HomeActivity_ home = home(intent());
        BaseWebView pulses = home.pulsesFragment.getWebView();
        assertTrue(client(pulses).shouldOverrideUrlLoading(pulses, "https://www.example-app.example/community/new?step=1"));
        assertEquals(CommunityOnboardingActivity_.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.bottomBar.selectTabWithId(R.id.bottomBarItemConversations);
        BaseWebView conversations = home.conversationsFragment.getWebView();
        String spreader = "https://www.webapp.example/spreader?conversation=7";
        assertTrue(client(conversations).shouldOverrideUrlLoading(conversations, spreader));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ConversationSpreaderActivity_.class.getName(), started.getComponent().getClassName());
        assertEquals(spreader, started.getStringExtra("wkpNotificationUrl"));
    }

    static List<String> labels(HomeActivity_ home) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < home.categorySpinner.getCount(); i++) {
            labels.add(String.valueOf(home.categorySpinner.getItemAtPosition(i)));
        }
        return labels;
    }

    @Test
    public void spinnerListsTheSitesCategoriesWithUnseenCountsAndTheChoiceMovesThePulsesPage() {
        final HomeActivity_ home = home(intent());
        assertTrue(TestSupport.idleUntil(() -> !Prefs.getString("UnseenPulsesCounts").isEmpty()
                && home.categorySpinner.getCount() == 4, 10000));
        assertTrue(Prefs.getString("CategoriesString").contains("\"friends\""));
        // Asked again (as the page does) now that the counts are in.
        home.refreshCategories();
        final List<String> expected = Arrays.asList("Public (4)", "Friends (2)", "Family", "Work (1)");
        assertTrue(TestSupport.idleUntil(() -> expected.equals(labels(home)), 10000));

        home.categorySpinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("friends", Prefs.getString("LastSelectedCategoryId"));
        assertEquals("javascript:new Category()._categoryViewModel.goToCategory(Category.getModelFromId('friends'))",
                shadowOf(home.pulsesFragment.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void spinnerStartsOnTheCategoryOfTheExtra() {
        final HomeActivity_ home = home(intent().setSpinnerCategoryId("work"));
        assertTrue(TestSupport.idleUntil(() -> home.categorySpinner.getCount() == 4, 10000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, home.categorySpinner.getSelectedItemPosition());
        assertEquals("work", Prefs.getString("LastSelectedCategoryId"));
    }

    @Test
    public void categoryBarShowsOnlyAtThePulsesRoot() {
        HomeActivity_ home = home(intent());
        assertEquals(View.VISIBLE, home.categoryBar.getVisibility());
        home.bottomBar.selectTabWithId(R.id.bottomBarItemSearch);
        assertEquals(View.GONE, home.categoryBar.getVisibility());
        home.onBackPressed();
        assertEquals(View.VISIBLE, home.categoryBar.getVisibility());

        BaseWebView pulses = home.pulsesFragment.getWebView();
        shadowOf(pulses).pushEntryToHistory("https://www.app-site.example/post/9");
        client(pulses).doUpdateVisitedHistory(pulses, "https://www.app-site.example/post/9", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, home.categoryBar.getVisibility());
        shadowOf(pulses).pushEntryToHistory("https://www.app-site.example/");
        client(pulses).doUpdateVisitedHistory(pulses, "https://www.app-site.example/", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.categoryBar.getVisibility());
    }
}
