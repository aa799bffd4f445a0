package net.mileren.chaino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import net.mileren.chaino.util.NetworkUtils;
import net.mileren.chaino.util.Prefs;
import net.mileren.chaino.webviews.BaseWebView;
import net.mileren.chaino.webviews.BaseWebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The web view rules: BaseWebView's load timeout, BaseWebViewClient's cookie, language
 * and link rules, WebViewChromeClient's file chooser; in the screens that hold them.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewRulesTest {
    /**
     * The site page each modal starts on.
     */
    private static final String PAGE = "https://www.site.example/pulse/9";

    @Before
    public void signIn() {
        SiteStandIn.start();
        TestSupport.signIn("en");
    }

    /**
     * The modal activity, fully set up with PAGE as its urlToLoad extra.
     */
    private static ModalWebViewActivity_ modal() {
        Intent intent = new Intent().putExtra("urlToLoad", PAGE);
        return Robolectric.buildActivity(ModalWebViewActivity_.class, intent).setup().get();
    }

    private static BaseWebViewClient client(BaseWebView webView) {
        return (BaseWebViewClient) shadowOf(webView).getWebViewClient();
    }

    /**
     * The activity finishes and its next started activity is the launcher, MainActivity_.
     */
    private static void assertBackAtLauncher(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadTimeoutRetriesThenGivesUp() {
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        BaseWebView webView = home.pulsesFragment.getWebView();
        BaseWebViewClient client = client(webView);
        View offlinePanel = home.connectionMonitor.container;

        // No progress within LOAD_TIMEOUT (the load began at least that long ago): the same page
        // loads again, with a message.
        client.lastClearedTime = 0;
        // The wait is twice the timeout, so the timer fires at least once. A reloadCount of 1
        // means exactly one retry.
        assertTrue(TestSupport.idleUntil(() -> client.reloadCount == 1, NetworkUtils.LOAD_TIMEOUT * 2));
        assertTrue(ShadowToast.showedToast(home.getString(R.string.slow_connection_retrying)));
        // The retry reloads the client's current URL.
        assertEquals(client.currentUrl, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, offlinePanel.getVisibility());

        // Once the reloads are used up, the load counts as failed: the offline panel, no reload.
        client.reloadCount = NetworkUtils.maxReloads;
        // Zero makes the next timer check treat the load as overdue.
        client.lastClearedTime = 0;
        assertTrue(TestSupport.idleUntil(() -> offlinePanel.getVisibility() == View.VISIBLE, NetworkUtils.LOAD_TIMEOUT * 2));
        // The count stays at the maximum: no further reload.
        assertEquals(NetworkUtils.maxReloads, client.reloadCount);
    }

    @Test
    public void signedOutOrNonAppCookiesLogOutToTheLauncher() {
        ModalWebViewActivity_ signedOut = modal();
        // This overwrites the sign-in value; onPageStarted checks the cookies.
        CookieManager.getInstance().setCookie(TestSupport.COOKIE_URL, "is_logged_in=0");
        client(signedOut.webView).onPageStarted(signedOut.webView, PAGE, null);
        // The logout's posted work runs only when the looper does.
        shadowOf(Looper.getMainLooper()).idle();
        assertBackAtLauncher(signedOut);
        // Logging out removes the site's cookies.
        assertNull(CookieManager.getInstance().getCookie(TestSupport.COOKIE_URL));

        // Signed in again, because the logout removed the cookies.
        TestSupport.signIn("en");
        ModalWebViewActivity_ inBrowser = modal();
        // A cookie value that marks the page as opened outside the app.
        CookieManager.getInstance().setCookie(TestSupport.COOKIE_URL, "is_native_app=false");
        client(inBrowser.webView).onPageStarted(inBrowser.webView, PAGE, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertBackAtLauncher(inBrowser);
    }

    @Test
    public void languageChangedElsewhereAsksThenReturnsToTheLauncher() {
        ModalWebViewActivity_ activity = modal();
        CookieManager.getInstance().setCookie(TestSupport.COOKIE_URL, "user_language=fr");
        // "fr" differs from the "en" set at sign-in, which is what brings up the dialog.
        client(activity.webView).doUpdateVisitedHistory(activity.webView, PAGE, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.language_changed_another_device), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertBackAtLauncher(activity);

        // Changed in the app itself (the more tab's language dialog): straight to the launcher.
        ModalWebViewActivity_ again = modal();
        CookieManager.getInstance().setCookie(TestSupport.COOKIE_URL, "user_language=de");
        // The flag the more tab's language dialog sets; handling the change clears it.
        Prefs.putBoolean("UserChangedLanguage", true);
        client(again.webView).onPageStarted(again.webView, PAGE, null);
        // No looper run is needed here; the return to the launcher happens within onPageStarted.
        assertBackAtLauncher(again);
        assertFalse(Prefs.getBoolean("UserChangedLanguage"));
    }

    @Test
    public void linksLoadInPlaceInTheModalOrInACustomTab() {
        ModalWebViewActivity_ activity = modal();
        BaseWebView webView = activity.webView;
        BaseWebViewClient client = client(webView);
        ShadowActivity started = shadowOf(activity);

        // A Facebook share of a site page is remembered, without its query.
        webView.loadUrl(PAGE + "?ref=feed");
        // True means the web view does not load the link itself. The page is told the navigation
        // was cancelled, and the dialog opens as an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.facebook.com/dialog/feed?link=x"));
        assertEquals(PAGE, Prefs.getString("FacebookSharedUrl"));
        assertEquals("javascript:window.onNavigationCancelled();", shadowOf(webView).getLastLoadedUrl());

        Intent customTab = started.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, customTab.getAction());
        assertEquals("https://www.facebook.com/dialog/feed?link=x", customTab.getDataString());

        // Site links and Google sign-in load in place, and nothing is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.site.example/pulse/10"));
        assertEquals("https://www.site.example/pulse/10", client.currentUrl);
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://accounts.google.com/o/oauth2/auth?client_id=1"));
        assertNull(started.getNextStartedActivity());

        // Facebook OAuth opens in another modal, started for a result.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.facebook.com/dialog/oauth?client_id=1"));
        ShadowActivity.IntentForResult oauth = started.getNextStartedActivityForResult();
        assertEquals(ModalWebViewActivity_.class.getName(), oauth.intent.getComponent().getClassName());
        assertEquals("https://www.facebook.com/dialog/oauth?client_id=1", oauth.intent.getStringExtra("urlToLoad"));

        // Tweet intents are caught at the request level and open in an activity with the URL as
        // urlToLoad.
        client.shouldInterceptRequest(webView, "https://twitter.com/intent/tweet?text=hi");
        assertEquals("https://twitter.com/intent/tweet?text=hi", started.getNextStartedActivity().getStringExtra("urlToLoad"));
    }

    @Test
    public void fileChooserGivesImagesToThePageAndVideosToTheUploadBridge() {
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        BaseWebView webView = home.pulsesFragment.getWebView();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // Arrays serve as holders the lambdas can write to.
        final Uri[][] given = {null};
        ValueCallback<Uri[]> page = value -> given[0] = value;
        Uri picked = Uri.parse("content://media/external/file/5");

        // Permission denied: the page's file input is answered (null), free to open again.
        final boolean[] answered = {false};
        // On denial the callback gets null, which leaves the page free to open the chooser again.
        chrome.onShowFileChooser(webView, value -> answered[0] = value == null, params("image/*"));
        // 999 is the request code the home uses for the storage permission, as asserted below.
        home.onRequestPermissionsResult(999, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(answered[0]);

        // Storage permission first; once granted the chooser opens for the waiting page.
        chrome.onShowFileChooser(webView, page, params("image/*"));
        assertEquals(999, shadowOf(home).getLastRequestedPermission().requestCode);
        // Granted on the shadow application, so the home's permission check sees it.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(999, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
        // The chooser wraps an inner intent carrying the accepted type.
        assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, given[0][0]);

        chrome.onShowFileChooser(webView, page, params("video/*"));
        chooser = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("video/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // For video the page's callback gets null, and the page's upload preview is triggered
        // instead.
        assertNull(given[0]);
        assertEquals("javascript: $(document).trigger('ShowPreviewForUploadingInsideApp');",
                shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * Minimal params: one accepted type, single-file open mode, and nothing else.
     */
    private static WebChromeClient.FileChooserParams params(final String type) {
        return new WebChromeClient.FileChooserParams() {
            @Override public String[] getAcceptTypes() { return new String[]{type}; }
            @Override public int getMode() { return MODE_OPEN; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
    }
}
