package net.mileren.chaino.webviews;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.mileren.chaino.MainActivity_;
import net.mileren.chaino.ModalWebViewActivity_;
import net.mileren.chaino.R;
import net.mileren.chaino.util.CookieUtils;
import net.mileren.chaino.util.DialogUtils;
import net.mileren.chaino.util.NetworkUtils;
import net.mileren.chaino.util.Prefs;
import net.mileren.chaino.util.ResultCallback;

import timber.log.Timber;

/**
 * This is the base client for webviews.
 *
 */
public class BaseWebViewClient extends WebViewClient
{
    private ResultCallback pageFinishedListener;
    private WebViewCallback webViewListener;
    private ResultCallback historyListener;
    private ResultCallback timeoutListener;
    private Context context;
    private String fallbackTitle = "";
    private boolean clearHistoryPending = false;

    public String currentUrl = "";
    public boolean historyUpdated = false;
    // The timeout checker reads these on its own thread, so they are volatile.
    public volatile long lastClearedTime = 0;
    public volatile int progress = 0;
    public boolean initialLoad = true;
    public boolean errorPending = false;
    public volatile boolean timedOut = false;
    public volatile boolean navigationCancelled = false;
    public boolean errorOccurred = false;
    public int reloadCount = 0;

    ScheduledExecutorService executor;

    private boolean bypassUrlOverride = false;
    private boolean navigationLocked = false;

    /**
     * Sets the base client for any webview.
     * @param context The context the webview runs in.
     */
    public BaseWebViewClient(Context context) {
        super();
        this.context = context;
        // The timer starts at construction, so the executor runs until removeTimeoutHandlers is
        // called; an unused client keeps its thread alive.
        startTimeoutTimer();
    }

    /**
     * Return to the home page (MainActivity), finishing the current activity.
     */
    private void returnToMainActivity() {
        // Finish the current activity, since it should no longer be accessible
        ((Activity) context).finish();

        // Restart the MainActivity
        MainActivity_.intentBuilder(context).start();
    }

    /**
     * Checks whether the user language has changed.
     *
     * If so, a dialog is shown informing the user that they will need to return
     * home (MainActivity) to view translated elements on the page.
     *
     */
    private void checkLanguageChange() {
        // Get the current user language
        String lang = CookieUtils.getCookieValue("user_language");
        String uLang = Prefs.getString("UserLanguage");

        // Check if the language changed
        if(lang != null && !lang.isEmpty() && !lang.equals(uLang)) {
            // Check if we were asked to suppress dialogs for this change
            if(Prefs.getBoolean("UserChangedLanguage")) {
                // Remove the preference
                Prefs.removePreference("UserChangedLanguage");

                // Return home (MainActivity)
                returnToMainActivity();

            } else {

                // Show a dialog
                DialogUtils.showDialog(null, context.getString(R.string.language_changed_another_device),
                    context,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Return home (MainActivity)
                            returnToMainActivity();
                        }
                    });
            }
        }
    }

    public void startTimeoutTimer() {
        executor = Executors.newSingleThreadScheduledExecutor();
        // First check fires after one full LOAD_TIMEOUT, then every half of it; with a timeout of
        // 10000 ms, checks run at 10 s, 15 s, 20 s and so on.
        executor.scheduleWithFixedDelay(timeoutChecker,
                NetworkUtils.LOAD_TIMEOUT, NetworkUtils.LOAD_TIMEOUT / 2,
                TimeUnit.MILLISECONDS);
    }

    /**
     * Runs on the executor thread, not the UI thread, and reads the public volatile flags.
     */
    private Runnable timeoutChecker = new Runnable() {
        @Override
        public void run() {
            // No timeout is reported while offline or after a cancelled navigation, so those cases
            // are left to other handling.
            if (!NetworkUtils.isConnected(context)) {
				return;
			}

			if (navigationCancelled) {
				return;
			}

			boolean progressBroken = progress < 100;

			// This local shadows the field of the same name; the field is read below through
			// BaseWebViewClient.this.
			boolean timedOut = (System.currentTimeMillis() - lastClearedTime)
                    >= NetworkUtils.LOAD_TIMEOUT;

            // If progress is still broken and the timeout period has passed
            // or we've entered a full timeout scenario, this load has become
            // a full timeout (normally because there is an error loading a
            // certain resource)
            if ((progressBroken && timedOut)
                    || BaseWebViewClient.this.timedOut) {
                // Nothing clears the condition here, so the listener keeps firing on every tick
                // until resetLoadState or shutdown.
                notifyTimeout();
            }
        }
    };

    /**
     * This will notify the listener that there was an error in the webview.
     */
    private void notifyTimeout() {
        // A missing listener makes the timeout silent rather than failing.
        if(timeoutListener == null)
            return;

        timeoutListener.onResult(null);
    }

    ////////////////
    // Overrides
    ////////////////

    /**
     * This method notifies the listeners about a history update.
     */
    @Override
    public void doUpdateVisitedHistory(WebView view, String url,
                                       boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);

        // Logs with a printf-style format through an external logger.
        Timber.d("webview lifecycle: doUpdateVisitedHistory, isReload: %s, url: %s",
                isReload, url);

        // Check for a language change
        checkLanguageChange();

        // Cleared again by resetLoadState, so this marks a history update since the last fresh
        // load.
        historyUpdated = true;

        // Update the listener
        if (historyListener != null)
            historyListener.onResult(url);

        // Notify the web view listener about the history change, if one is
        // defined
        if (webViewListener != null)
            webViewListener.onHistoryUpdated("BaseWebViewClient");

        // Clearing only after the history update ensures the new entry exists first, leaving it as
        // the sole entry; the flag is one-shot.
        if (clearHistoryPending) {
            view.clearHistory();
            clearHistoryPending = false;
        }
    }

    /**
     * This method takes care of showing the page loaded to the user.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Handling an Arabic-specific bug with a simple Javascript update
        String lang = Prefs.getString("UserLanguage");
        // Throws if the stored language is null, since equals is called on it.
        if(lang.equals("ar")) {
            // Scrolls away and back to force a repaint when the page sits at the top.
            view.loadUrl("javascript:if(typeof document.body != 'undefined' " +
                " && document.body != null && document.body.scrollTop == 0)" +
                " {if(typeof $ != 'undefined') $('body').height('101%');window." +
                    "scrollTo(0, 1);window.scrollTo(0, 0);}");
        }

        Timber.d("webview lifecycle: onPageFinished, url: %s", url);

        // If the page had an error, we don't want to switch off the progress
        if (errorPending) {
            // A page that errored during the initial load keeps initialLoad true for one finish,
            // so the error's own about:blank or retry does not end it.
            errorPending = false;
        } else {
            // Otherwise the initial load is over
            if (!url.equals("about:blank"))
                initialLoad = false;
        }

        Timber.d("ROBIN :: FINISHED!!");

        if (webViewListener != null) {
            // After an error or on a blank page, the fallback text stands in for the title.
            if (!url.equals("about:blank") && !errorOccurred)
                webViewListener.onTitleChanged(view.getTitle(), "BaseWebViewClient");
            else
                webViewListener.onTitleChanged(fallbackTitle, "BaseWebViewClient");

            // The URL is not reported after an error, so listeners keep the last good URL.
            if (!errorOccurred)
                webViewListener.onPageLoaded(url, "BaseWebViewClient");
        }

        // Call the page finished listener
        if(pageFinishedListener != null) {
            pageFinishedListener.onResult(url);
        }
    }

    /**
     * This method checks the login state and the language as soon as the
     * page load begins.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // Cookies are flushed before the login and native-app cookie checks read them.
        CookieUtils.flushCookies();

        Timber.d("webview lifecycle: onPageStarted, url: %s", url);

        // Check if the user is logged in
        if (!CookieUtils.isLoggedIn()) {
            Prefs.logout(new ResultCallback() {
                public void onResult(Object result) {
                    // Return home (MainActivity)
                    returnToMainActivity();
                }
            });
            // Returning stops the language check and title update once logout has begun.
            return;
        }

        // Check if the user is visiting in a native app
        if (!CookieUtils.isNativeApp()) {

            // If not, log them out and send them back to the home page
            Prefs.logout(new ResultCallback() {
                public void onResult(Object result) {
                    // Return home (MainActivity)
                    returnToMainActivity();
                }
            });

            return;
        }

        // Check for a language change (may be due to a variety of reasons)
        checkLanguageChange();

        // Show the fallback title while the new page loads
        if(view.canGoBack()) {
            // Assumes a web view listener is set; a null listener throws here.
            webViewListener.onTitleChanged(fallbackTitle, "BaseWebViewClient");
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        Timber.d("webview lifecycle: onReceivedError, errorCode: %s, description: %s, failingUrl: %s",
                errorCode, description, failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);

        // Stays set until resetLoadState; onPageFinished reads it to pick the fallback title.
        errorOccurred = true;

        // Notify the listener
        webViewListener.onLoadFailed("BaseWebViewClient");

        // If this error was a timeout error
        if (errorCode == ERROR_TIMEOUT) {
            // A timeout error sets the field the checker polls, so the next tick notifies
            // regardless of progress.
            timedOut = true;
        }

        // Defer flag clearing if this error happened while on the initial
        // load page
        if (initialLoad) {
            // Only errors during the initial load defer the flag clearing in onPageFinished.
            errorPending = true;
        }
    }

    /**
     * Opens Twitter tweet intents in a modal webview.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

        // Uses the non-short-circuit &, so both sides are always evaluated; the result matches &&.
        if(url.startsWith("https://twitter.com/intent/tweet") & !bypassUrlOverride)
        {
            // This runs on a background thread of the web view, and returning null still lets the
            // request load in place.
            ModalWebViewActivity_.intentBuilder(context).setUrlToLoad(url).startForResult(1);
            return null;
        }

        return super.shouldInterceptRequest(view, url);
    }

    /**
     * When a user clicks on a link to a different page, we catch the
     * event using this method.
     *
     * If this event is for a native part of the app (including OAuth pages)
     * then we load the page in the same webview. Otherwise, we launch a
     * Custom Tab to load the new page in an external browser.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Timber.d("webview lifecycle: shouldOverrideUrlLoading, url: %s", url);
        Timber.d("webview lifecycle: shouldOverrideUrlLoading, view's url: %s",
                view.getUrl());

        // The listener gets first say and must be set; a true result cancels before any tracking
        // or routing.
        if(webViewListener.shouldHandleUrl(url)) {
            // Cancel navigation
            cancelNavigation(view);
            return true;
        }

        // Check if we should track this attempt to share a URL
        trackSharedUrl(url, view.getUrl());

        // Check if the URL should not or cannot be loaded in a custom tab
        if (bypassUrlOverride || url.startsWith("https://www.site.example/") ||
                isOAuthUrl(url) || navigationLocked) {

            // Set the internal URL
            setCurrentUrl(url);

            // Continue loading the page
            return false;
        }
        // If this is an external OAuth URL, we load the page in a modal
        // webview; otherwise we try to load the webpage in a Custom Tab
        else if (url.contains("https://www.facebook.com/dialog/oauth") ||
                url.contains("https://api.twitter.com/oauth/authorize")) {
            // Facebook and Twitter OAuth open in a modal web view with request code 1.
            ModalWebViewActivity_.intentBuilder(context).setUrlToLoad(url).startForResult(1);
        } else {
            openInCustomTab(url);
        }

        // Cancel navigation
        cancelNavigation(view);

        // Navigation cancelled
        return true;
    }

    /**
     * Cancels navigation on the webview about to load a new URL.
     * @param view The webview.
     */
    public void cancelNavigation(WebView view) {
        // Tell the page that the navigation was cancelled
        view.loadUrl("javascript:window.onNavigationCancelled();");
    }

    /**
     * Sets a listener for the onPageFinished callback.
     * @param listener The ResultCallback listener to call.
     */
    public void setPageFinishedListener(ResultCallback listener) {
        pageFinishedListener = listener;
    }

    ////////////////
    // Helper methods
    ////////////////

    /**
     * This removes the handlers from ticking any further.
     */
    public void removeTimeoutHandlers() {
        Timber.d("removing timeout handlers");

        // shutdownNow is final; the timer cannot be restarted on this client.
        if(executor != null)
            executor.shutdownNow();
    }

    /**
     * This tracks an attempt to share an app URL using Facebook Share.
     * @param url The passed in URL.
     * @param viewUrl The webview's current URL.
     */
    private void trackSharedUrl(String url, String viewUrl) {
        // Make sure the passed in URL and view URL are not empty
        if(TextUtils.isEmpty(url) || TextUtils.isEmpty(viewUrl)) {
            return;
        }

        // Check if we're sharing a webview URL -- if so, we store it
        // without its query string
        if(viewUrl.startsWith("https://www.site.example/") &&
                url.startsWith("https://www.facebook.com/dialog/feed")) {
            Prefs.putString("FacebookSharedUrl", viewUrl.split("\\?")[0]);
        }
    }

    /**
     * This opens the current URL in a Chrome Custom Tab.
     * @param url The url to open.
     */
    private void openInCustomTab(String url) {
        CustomTabsIntent.Builder tabIntentBuilder = new CustomTabsIntent.Builder();
        tabIntentBuilder.setToolbarColor(ContextCompat.getColor(context,
                R.color.brand_color));
        CustomTabsIntent customTabsIntent = tabIntentBuilder.build();

        try {
            // If no activity can handle the intent, the modal web view is used instead.
            customTabsIntent.launchUrl(context, Uri.parse(url));
        } catch (ActivityNotFoundException e) {
            // No native apps or Custom Tabs possible, so try loading the page in
            // a modal dialog
            ModalWebViewActivity_.intentBuilder(context).setUrlToLoad(url).startForResult(1);
        }
    }

    /**
     * This sets the fallback title used when the page has no usable title.
     * @param title The fallback title.
     */
    public void setFallbackTitle(String title) {
        fallbackTitle = title;
    }

    /**
     * This sets a flag which can bypass the URL override logic.
     * @param bypassUrlOverride True to bypass URL overriding.
     */
    public void setBypassUrlOverride(boolean bypassUrlOverride) {
        this.bypassUrlOverride =
                bypassUrlOverride;
    }

    /**
     * Checks if the URL is for an OAuth page (such as yahoo.com).
     * @param url The URL to check.
     * @return True if the URL belongs to an OAuth page.
     */
    private boolean isOAuthUrl(String url) {
        return url.contains("https://accounts.google.com/o/oauth2/auth") ||
               url.contains("https://api.login.yahoo.com/oauth") ||
               url.contains("https://login.yahoo.com/") ||
               url.contains("https://login.live.com/oauth20_authorize.srf");
    }

    /**
     * This unlocks navigation.
     */
    public void unlockNavigation() {
        navigationLocked = false;
    }

    /**
     * This sets the listener for a history update.
     * @param historyListener The listener passed in to set.
     */
    public void setHistoryListener(ResultCallback historyListener) {
        this.historyListener = historyListener;
    }

    /**
     * This sets the webview callback.
     * @param webViewListener The webview callback object.
     */
    public void setWebViewListener(WebViewCallback webViewListener) {
        this.webViewListener = webViewListener;
    }
    /**
     * This sets the current URL for the purposes of keeping track of which
     * webview we're looking at.
     * @param url The URL to show once we're past all other cases.
     */
    public void setCurrentUrl(String url) {
        // If we're using a Javascript URL, then we're not actually
        // changing the main view, so don't change the current URL
        if( url.startsWith("javascript"))
            return;

        // Set the current URL
        currentUrl = url;

        // Consider this new load as fresh
        resetLoadState(false);
    }

    /**
     * This sets the timeout listener.
     * @param timeoutListener The timeout listener.
     */
    public void setTimeoutListener(ResultCallback timeoutListener) {
        this.timeoutListener = timeoutListener;
    }

    /**
     * This sets the clear history flag for the current view.
     * @param clearHistoryPending True if we are to clear the history in the
     *                            webview after the next history update.
     */
    public void setClearHistoryPending(boolean clearHistoryPending) {
        this.clearHistoryPending = clearHistoryPending;
    }

    /**
     * This resets all the contextual flags we use.
     * @param isReload True if the page is going to reload, false otherwise.
     */
    public void resetLoadState(boolean isReload) {
        // If we're using a Javascript URL, then we're not actually
        // changing the main view, so don't reset the state
        if(this.currentUrl.startsWith("javascript"))
            return;

        Timber.d("ROBIN :: CLEARING FLAGS!!");

        // Reset the flags
        progress = 0;
        // Restarts the timeout window that the checker measures from.
        lastClearedTime = System.currentTimeMillis();
        historyUpdated = false;
        timedOut = false;
        navigationCancelled = false;
        errorOccurred = false;

        // Increment the reload count if necessary
        if(isReload) {
            // A reload counts up; any new navigation resets the count to zero.
            reloadCount++;
        } else {
            reloadCount = 0;
        }
    }

    /**
     * A webview is in the process of redirecting somewhere else, and we need
     * to nullify all validation logic and just load a page.
     */
    public void lockNavigation() {
        // While locked, every URL loads in place after the listener's check, until
        // unlockNavigation is called.
        navigationLocked = true;
    }
}
