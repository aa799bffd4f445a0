package net.mileren.chaino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;

import net.mileren.chaino.util.Prefs;
import net.mileren.chaino.webviews.BaseWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/**
 * The page bridge as the pulses page in the home calls it, and the root check of the
 * pulses tab that goes through AppStartup.normalizeUrl.
 */
@RunWith(RobolectricTestRunner.class)
public class PageBridgeTest {
    private HomeActivity_ home;
    private BaseWebView webView;

    @Before
    public void startHome() {
        SiteStandIn.start();
        TestSupport.signIn("en");
        home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        // Lets the fragments built by setup attach before their web view is read.
        shadowOf(Looper.getMainLooper()).idle();
        webView = home.pulsesFragment.getWebView();
    }

    /**
     * Calls a bridge method as the page does: on the web view's own thread, not the main one (the
     * bridge object is of an anonymous class).
     */
    private void page(String method, Object... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface(BaseWebView.JS_INTERFACE_NAME);
        final Exception[] failed = {null};
        // Every public method with that name gets the same arguments, so the name must be unique
        // on the bridge.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                // Needed because the anonymous class is not public, and reflective calls into it
                // would fail otherwise.
                m.setAccessible(true);
                Thread javaBridge = new Thread(() -> {
                    try {
                        m.invoke(bridge, args);
                    } catch (Exception e) {
                        failed[0] = e;
                    }
                });
                javaBridge.start();
                // Waits at most 10 s; a call still running after that is not reported.
                javaBridge.join(10000);
            }
        }
        // Rethrown on the test thread; a failure inside the method arrives wrapped in
        // InvocationTargetException.
        if (failed[0] != null) throw failed[0];
        // Runs whatever the bridge posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int requests(String path) {
        // The path is read as a regular expression; limit -1 keeps trailing empties, so "a/pb/p"
        // split on "/p" gives 3 pieces, which is 2 hits.
        return SiteStandIn.state().split(path, -1).length - 1;
    }

    @Test
    public void bridgeOpensScreensAndShares() throws Exception {
        page("showFullscreenImage", "https://www.app.example/profileimage/get?ProfileOwnerId=1001");
        Intent image = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageFullscreenActivity_.class.getName(), image.getComponent().getClassName());
        assertEquals("https://www.app.example/profileimage/get?ProfileOwnerId=1001", image.getStringExtra("imageUrl"));

        page("shareUrl", "https://www.site.example/pulse/7");
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.site.example/pulse/7", send.getStringExtra(Intent.EXTRA_TEXT));

        // Facebook's share needs the INTERNET permission granted.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        page("shareToFacebook", "https://www.site.example/photo/3", "Look");
        Intent facebook = shadowOf(home).getNextStartedActivity();
        assertTrue(facebook.getComponent().getClassName().startsWith("com.facebook."));

        page("openAddMorePeople");
        assertSame(home.moreFragment, home.currentFragment);
        assertTrue(home.getSupportActionBar().getTitle().toString().startsWith("Invite to "));
        assertEquals(View.VISIBLE, home.moreFragment.getView().findViewById(R.id.addPeopleContainer).getVisibility());
    }

    @Test
    public void bridgeRefreshesCountsCategoriesPictureAndToasts() throws Exception {
        // Waits out the first load so that the counts below cover only the bridge's own requests.
        assertTrue(TestSupport.idleUntil(() -> home.categorySpinner.getCount() == 4
                && !Prefs.getString("UnseenPulsesCounts").isEmpty(), 10000));
        int counts = requests("/post/getUnseenPulsesCounts");
        int categories = requests("GET www.social.example /category");
        // Removed, so the wait below sees only the value the sync writes.
        Prefs.removePreference("UnseenPulsesCounts");

        page("syncUnseenPulsesCounts");
        assertTrue(TestSupport.idleUntil(() -> Prefs.getString("UnseenPulsesCounts").contains("\"friends\":2"), 10000));
        assertEquals(counts + 1, requests("/post/getUnseenPulsesCounts"));

        page("refreshCategoriesSpinner");
        assertTrue(TestSupport.idleUntil(() -> requests("GET www.social.example /category") == categories + 1, 10000));
        // "(2)" is the friends count that the sync above brought.
        assertEquals("Friends (2)", home.categorySpinner.getAdapter().getItem(1));

        page("profilePictureChanged");
        // One change brings the stored version to 1, and the page is told through a script URL.
        assertEquals(1, Prefs.getInt("ProfilePictureVersion"));
        assertEquals("javascript:$(document).trigger('ProfilePicChanged', []);", shadowOf(webView).getLastLoadedUrl());

        page("showToast", "Saved");
        assertTrue(ShadowToast.showedToast("Saved"));
    }

    @Test
    public void pageTurnsUrlOverrideOffAndOn() throws Exception {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        page("disableUrlLoadOverride");
        // With the override off, the web view keeps the link and nothing is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://elsewhere.example/a"));
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        page("enableUrlLoadOverride");
        // With it on, the link goes out as a view intent carrying the URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://elsewhere.example/a"));
        assertEquals("https://elsewhere.example/a", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void categoryBarAndBackArrowShowOnlyAtTheRootWhateverItsHash() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        webView.loadUrl("https://www.app-site.example/#Friends");
        // The shadow doesn't report history on load, so the update is fed to the client by hand.
        client.doUpdateVisitedHistory(webView, "https://www.app-site.example/#Friends", false);
        shadowOf(Looper.getMainLooper()).idle();
        // The root still counts as root with a hash, so the bar shows and there is no back.
        assertEquals(View.VISIBLE, home.categoryBar.getVisibility());
        assertFalse(home.pulsesFragment.canGoBack());

        // Any other path hides the bar and allows going back, whatever its hash.
        webView.loadUrl("https://www.app-site.example/pulse/7#comments");
        client.doUpdateVisitedHistory(webView, "https://www.app-site.example/pulse/7#comments", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, home.categoryBar.getVisibility());
        assertTrue(home.pulsesFragment.canGoBack());
    }
}
