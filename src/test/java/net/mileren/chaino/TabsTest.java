package net.mileren.chaino;

import static net.mileren.chaino.HomeTest.arrow;
import static net.mileren.chaino.HomeTest.client;
import static net.mileren.chaino.HomeTest.home;
import static net.mileren.chaino.HomeTest.idle;
import static net.mileren.chaino.HomeTest.intent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import net.mileren.chaino.services.dto.Category;
import net.mileren.chaino.util.Prefs;
import net.mileren.chaino.webviews.BaseWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home's tabs: categories (5), pulses (6), search (7), conversations (8), alerts (9), more (10).
 */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * The pulses root; the category bar shows only at this exact URL.
     */
    static final String ROOT = "https://www.app-site.example/";
    /**
     * A day in milliseconds, 86,400,000. It is a long because 29 * DAY, 2,505,600,000, overflows
     * an int.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    @Before
    public void setUp() {
        SiteStandIn.start();
        HomeTest.reset();
    }

    static String url(BaseWebView webView) {
        // The last URL loaded, javascript: calls included.
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Runs the main looper after the tab change, so the tab's fragment is showing before the test
     * checks it.
     */
    static HomeActivity_ tab(int id) {
        HomeActivity_ home = home(intent());
        home.bottomBar.selectTabWithId(id);
        idle();
        return home;
    }

    /**
     * The spinner items' string forms, e.g. "Friends (2)".
     */
    static List<String> labels(HomeActivity_ home) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < home.categorySpinner.getCount(); i++) {
            labels.add(String.valueOf(home.categorySpinner.getItemAtPosition(i)));
        }
        return labels;
    }

    @Test
    public void spinnerListsTheSitesCategoriesWithUnseenCountsAndTheChoiceMovesThePulsesPage() {
        HomeActivity_ home = home(intent());
        // The unseen counts and the four categories arrive separately, so both are waited for.
        assertTrue(TestSupport.idleUntil(() -> !Prefs.getString("UnseenPulsesCounts").isEmpty()
                && home.categorySpinner.getCount() == 4, 10000));
        assertTrue(Prefs.getString("CategoriesString").contains("\"friends\""));
        // Asked again (as the page does) now that the counts are in.
        home.refreshCategories();
        // A category with no unseen pulses shows its name alone, like "Family".
        List<String> expected = Arrays.asList("Public (4)", "Friends (2)", "Family", "Work (1)");
        assertTrue(TestSupport.idleUntil(() -> expected.equals(labels(home)), 10000));

        // Position 1 is Friends, as the labels above show.
        home.categorySpinner.setSelection(1);
        idle();
        assertEquals("friends", Prefs.getString("LastSelectedCategoryId"));
        // The choice reaches the page as a javascript: call carrying the category id.
        assertEquals("javascript:new Category()._categoryViewModel.goToCategory(Category.getModelFromId('friends'))",
                url(home.pulsesFragment.getWebView()));

        // A name with spaces is looked up without them, and keeps them.
        Category spaced = new Category();
        spaced.setName("Connection Requests");
        assertEquals("Connection requests", spaced.toString());
        assertEquals("Connection Requests", spaced.getName());
    }

    @Test
    public void spinnerStartsOnTheCategoryOfTheExtra() {
        // "work" is the fourth category, so the spinner should start at position 3.
        HomeActivity_ home = home(intent().setSpinnerCategoryId("work"));
        assertTrue(TestSupport.idleUntil(() -> home.categorySpinner.getCount() == 4, 10000));
        // One more looper run after the count is reached lets the selection take effect.
        idle();
        assertEquals(3, home.categorySpinner.getSelectedItemPosition());
        assertEquals("work", Prefs.getString("LastSelectedCategoryId"));
    }

    @Test
    public void categoryBarShowsOnlyAtThePulsesRoot() {
        HomeActivity_ home = tab(R.id.bottomBarItemSearch);
        assertEquals(View.GONE, home.categoryBar.getVisibility());
        // Back from search returns to the pulses root, where the bar shows again.
        home.onBackPressed();
        assertEquals(View.VISIBLE, home.categoryBar.getVisibility());

        BaseWebView pulses = home.pulsesFragment.getWebView();
        // The history moves to a post and then back to the root; the bar is visible only at ROOT.
        for (String page : new String[]{ROOT + "post/9", ROOT}) {
            shadowOf(pulses).pushEntryToHistory(page);
            client(pulses).doUpdateVisitedHistory(pulses, page, false);
            idle();
            assertEquals(page.equals(ROOT) ? View.VISIBLE : View.GONE, home.categoryBar.getVisibility());
        }
    }

    /**
     * Two categories, with Friends as the last one chosen; its name becomes the "#Friends" hash on
     * pulses URLs.
     */
    static void friendsChosen() {
        Prefs.putString("CategoriesString", "[{\"id\":\"public\",\"name\":\"Public\",\"userFriendlyName\":\"Public\"},"
                + "{\"id\":\"friends\",\"name\":\"Friends\",\"userFriendlyName\":\"Friends\"}]");
        Prefs.putString("LastSelectedCategoryId", "friends");
    }

    @Test
    public void pulsesOpensTheNotificationsPageWithTheCategoryHashBackGoesToTheRoot() throws Exception {
        friendsChosen();
        // A notification URL on the site loads with the chosen category's hash added.
        HomeActivity_ home = home(intent().setWkpNotificationUrl(ROOT + "post/9"));
        BaseWebView webView = home.pulsesFragment.getWebView();
        assertEquals(ROOT + "post/9#Friends", url(webView));

        // History is pushed so back has an entry to return to: the root with the hash.
        shadowOf(webView).pushEntryToHistory(ROOT + "#Friends");
        shadowOf(webView).pushEntryToHistory(ROOT + "post/9");
        home.onBackPressed();
        assertEquals(ROOT + "#Friends", url(webView));

        // The page reports a new profile picture through its bridge.
        Object bridge = shadowOf(webView).getJavascriptInterface("AndroidApp");
        Method changed = bridge.getClass().getMethod("profilePictureChanged");
        // The bridge's class need not be public, so its method is made accessible before it is
        // invoked.
        changed.setAccessible(true);
        changed.invoke(bridge);
        assertEquals("javascript:$(document).trigger('ProfilePicChanged', []);", url(webView));
    }

    @Test
    public void pulsesOpensTheRootForANotificationUrlOffTheSite() {
        friendsChosen();
        // A notification URL on another host is not loaded; the pulses root opens instead.
        HomeActivity_ home = home(intent().setWkpNotificationUrl("https://www.elsewhere.example/post/9"));
        assertEquals(ROOT + "#Friends", url(home.pulsesFragment.getWebView()));
    }

    @Test
    public void searchTabShowsTheSearchPage() {
        HomeActivity_ home = tab(R.id.bottomBarItemSearch);
        assertTrue(home.searchFragment.isVisible());
        assertEquals(ROOT + "search", url(home.searchFragment.getWebView()));
        // No page renders here, so its progress stays below 100: still loading.
        assertTrue(home.searchFragment.isLoading());
    }

    @Test
    public void conversationsOpensTheIntentsConversationAndBackReturnsToTheList() {
        // Three unread conversations, which opening the tab clears to zero.
        Prefs.putInt("ConversationsUnreadCount", 3);
        String conversation = "https://www.app.example/conversation/42";
        HomeActivity_ home = home(intent().setGoToConversations(true).setUrlToLoad(conversation));
        BaseWebView webView = home.conversationsFragment.getWebView();
        assertEquals(conversation, url(webView));
        assertEquals(0, Prefs.getConversationsUnreadCount());
        client(webView).doUpdateVisitedHistory(webView, conversation, false);
        assertTrue(arrow(home));

        home.onBackPressed();
        // Back from a conversation loads the list's URL.
        assertEquals("https://www.app.example/conversation", url(webView));
        assertFalse(arrow(home));
    }

    @Test
    public void unreadConversationsReloadTheListWhenTheHomeResumes() {
        ActivityController<HomeActivity_> controller =
                Robolectric.buildActivity(HomeActivity_.class, intent().setGoToConversations(true).get()).setup();
        BaseWebView webView = controller.get().conversationsFragment.getWebView();
        // The "#top" hash makes the resume's reload of the plain list URL show up as a change.
        webView.loadUrl("https://www.app.example/conversation#top");
        Prefs.setConversationsUnreadCount(2);
        controller.pause().resume();
        assertEquals("https://www.app.example/conversation", url(webView));
        assertEquals(0, Prefs.getConversationsUnreadCount());
    }

    static TextView badge(TabLayout.Tab tab) {
        return tab.getCustomView().findViewById(R.id.tab_badge);
    }

    @Test
    public void alertsPicksTheInnerTabWithUnreadAndReadingItClearsItsBadge() {
        // Two unread connection requests, so alerts opens on inner tab 1.
        Prefs.setConnectionsUnreadCount(2);
        HomeActivity_ home = tab(R.id.bottomBarItemAlerts);
        TabLayout tabs = home.getTabLayout();
        assertEquals(2, tabs.getTabCount());
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals("https://www.network.example/friendshiprequest", url(home.alertsFragment.getWebView()));
        // Reading the tab clears its count and hides its badge.
        assertEquals(0, Prefs.getInt("ConnectionsUnreadCount"));
        assertEquals(View.GONE, badge(tabs.getTabAt(1)).getVisibility());
    }

    @Test
    public void alertCategoryPicksTheInnerTabAndOnlyASameOriginUrlLoads() {
        // The alert category picks the inner tab, and a URL on that tab's host loads; back returns
        // to the tab's list.
        HomeActivity_ home = home(intent().setAlertCategory("ConnectionRequest")
                .setUrlToLoad("https://www.network.example/friendshiprequest/7"));
        assertEquals(1, home.getTabLayout().getSelectedTabPosition());
        BaseWebView webView = home.alertsFragment.getWebView();
        assertEquals("https://www.network.example/friendshiprequest/7", url(webView));
        home.onBackPressed();
        assertEquals("https://www.network.example/friendshiprequest", url(webView));

        // A URL on another host is ignored, and the Notification tab's list loads instead.
        home = home(intent().setAlertCategory("Notification").setUrlToLoad("https://www.elsewhere.example/notification/3"));
        assertEquals(0, home.getTabLayout().getSelectedTabPosition());
        assertEquals("https://www.app.example/notification", url(home.alertsFragment.getWebView()));
    }

    static void click(HomeActivity_ home, int id) {
        // The click happens on the more tab's own view, and the looper runs afterwards so its
        // effects show.
        home.moreFragment.getView().findViewById(id).performClick();
        idle();
    }

    @Test
    public void moreMenuLinksOpenInItsWebViewAndBackClosesIt() {
        HomeActivity_ home = tab(R.id.bottomBarItemMore);
        BaseWebView webView = home.moreFragment.getWebView();
        click(home, R.id.profileLink);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals("https://www.app.example/profile", url(webView));

        home.onBackPressed();
        assertEquals(View.GONE, webView.getVisibility());
        assertTrue(home.moreFragment.isVisible());
    }

    @Test
    public void moreLanguageDialogLoadsTheChosenLanguage() {
        HomeActivity_ home = tab(R.id.bottomBarItemMore);
        click(home, R.id.changeLanguage);
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        // Item 2 is the language that ends up as language=fr below.
        shadowOf(languages).clickOnItem(2);
        languages.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A second dialog follows, and its positive button confirms the choice.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://www.app.example/category?language=fr", url(home.moreFragment.getWebView()));
        assertTrue(Prefs.getBoolean("UserChangedLanguage"));
    }

    @Test
    public void moreAddPeopleAsksForContactsOnlyThirtyDaysAfterTheLastSync() {
        // 29 days is under the 30-day limit, so no contacts dialog; at 31 days, below, it asks.
        Prefs.putLong("LastContactsSyncTimestamp", System.currentTimeMillis() - 29 * DAY);
        HomeActivity_ home = tab(R.id.bottomBarItemMore);
        click(home, R.id.addPeopleLink);
        View panel = home.moreFragment.getView().findViewById(R.id.addPeopleContainer);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(home.getString(R.string.add_people), home.getSupportActionBar().getTitle());
        assertNull(ShadowDialog.getLatestDialog());

        click(home, R.id.inviteViaContainer);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
        // The user's picture, from the site, replaces the placeholder.
        ImageView picture = panel.findViewById(R.id.profileImage);
        assertTrue(TestSupport.idleUntil(() -> {
            idle();
            // The placeholder is another drawable until the picture arrives from the site.
            return picture.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        }, 10000));

        home.onBackPressed();
        idle();
        assertEquals(View.GONE, panel.getVisibility());
        Prefs.putLong("LastContactsSyncTimestamp", System.currentTimeMillis() - 31 * DAY);
        click(home, R.id.addPeopleLink);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void moreAboutDialogAndFullScreenProfilePicture() {
        HomeActivity_ home = tab(R.id.bottomBarItemMore);
        click(home, R.id.aboutLink);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertTrue(((TextView) about.findViewById(R.id.versionTextView)).getText().toString().endsWith("2.15.8"));

        click(home, R.id.profileImage);
        Intent picture = HomeTest.started(home, ImageFullscreenActivity_.class);
        // The full-screen view asks for the x_large size of the picture.
        assertTrue(picture.getStringExtra("imageUrl").contains("collection=x_large"));
    }
}
