/*
 * Runs a tab whose web view shows a root url, or a pending url once, and keeps the tab fresh using
 * an unread count that subclasses store. setupWebView loads the pending or root url and clears the
 * count. onResume and loadIfHasUnread reload the root only while the tab is at its root and has
 * unread items. After such reloads, and after backing out of a pending url, the next history
 * update clears the web history so back navigation stays within the new root page.
 */
package net.mileren.chaino.fragments;

import net.mileren.chaino.util.ResultCallback;
import net.mileren.chaino.webviews.BaseWebView;

public abstract class UnreadCountFragmentBase extends WebViewFragment {

    BaseWebView webView;

    /**
     * Url to load instead of the root url when the web view is set up.
     */
    String pendingUrl = null;
    /**
     * While true, canGoBack reports true, so going back returns from the pending page to the root
     * url.
     */
    boolean showingPendingUrl = false;

    /**
     * When set, the web history is cleared on the next history update.
     */
    boolean clearHistoryOnLoad = false;

    @Override
    public void onResume() {
        super.onResume();

        loadIfHasUnread();
    }

    void setPendingUrl(String pendingUrl) {
        this.pendingUrl = pendingUrl;
    }

    public abstract String getRootUrl();

    public abstract int getUnreadCount();

    public abstract void resetUnreadCount();

    @Override
    public boolean canGoBack() {
        if (showingPendingUrl)
            return true;

        if (getWebView() == null)
            return false;

        return getWebView().canGoBack();
    }

    @Override
    public void goBack() {
        if (getWebView().canGoBack()) {
            getWebView().goBack();
        } else if (showingPendingUrl) {
            // back to root url
            webView.loadUrl(getRootUrl());
            showingPendingUrl = false;
            // The pending page stays in history until the next history update clears it.
            clearHistoryOnLoad = true;
        }
    }

    @Override
    public String getFragmentTitle() {
        return "";
    }

    @Override
    void setupWebView() {
        super.setupWebView();

        webView.setHistoryUpdatedCallback(new ResultCallback() {

            @Override
            public void onResult(Object message) {
                if (clearHistoryOnLoad) {
                    if (webView != null) {
                        webView.clearHistory();
                    }
                    clearHistoryOnLoad = false;
                }
                navigationListener.onHistoryUpdated(getClass().getSimpleName());
            }
        });

        if (pendingUrl != null) {
            webView.loadUrl(pendingUrl);
            showingPendingUrl = true;
            pendingUrl = null;
        } else {
            webView.loadUrl(getRootUrl());
        }

        // The page was just loaded, so its items count as read.
        resetUnreadCount();
    }

    @Override
    public BaseWebView getWebView() {
        return webView;
    }

    public void refreshTab() {
        navigationListener.onHistoryUpdated(getClass().getSimpleName());
        navigationListener.onTitleChanged(getCurrentTitle(), getClass().getSimpleName());
        reloadIfError();
    }

    public void loadIfHasUnread() {
        if (webView == null)
            return;

        // A tab away from its root page is left as it is, so the user's page is not replaced.
        if (canGoBack())
            return;

        if (getUnreadCount() > 0) {
            webView.loadUrl(getRootUrl());
            clearHistoryOnLoad = true;
            resetUnreadCount();
        }
    }
}
