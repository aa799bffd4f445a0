/*
 * Shows the conversations tab in a web view that normally opens on the conversation list but can
 * open straight onto one conversation. A URL from setUrlToLoad or the intent's "urlToLoad" extra
 * waits in pendingUrl until setupWebView loads it. initialUrlLoading then lets back return to the
 * list, and clearHistoryPending makes the next history update wipe the web history. The stored
 * unread count is cleared at setup and drives a list refresh when the tab is shown.
 */
package net.mileren.chaino.fragments;

import android.text.TextUtils;

import net.mileren.chaino.R;
import net.mileren.chaino.util.Prefs;
import net.mileren.chaino.util.ResultCallback;
import net.mileren.chaino.webviews.BaseWebView;

public class ConversationsBaseFragment extends WebViewFragment {

    BaseWebView webView;

    String pendingUrl = null;

    boolean initialUrlLoading = false;

    boolean clearHistoryPending = false;

    /**
     * An absent or empty extra leaves pendingUrl as it was.
     */
    private void loadUrlFromIntent() {
        String urlToLoad = getActivity().getIntent().getStringExtra("urlToLoad");
        if (!TextUtils.isEmpty(urlToLoad)) {
            Prefs.setConversationsUnreadCount(0);
            setUrlToLoad(urlToLoad);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read only while the user sees the tab; it is read again when shown.
        if (isHidden())
            return;
        refreshUnreadState();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden)
            refreshUnreadState();
    }

    void setUrlToLoad(String urlToLoad) {
        pendingUrl = urlToLoad;
    }

    @Override
    public boolean canGoBack() {
        // A conversation opened directly has no web history to go back through, yet back must
        // still lead to the list.
        if (initialUrlLoading) {
            return true;
        }
        if (getWebView() == null) {
            return false;
        }
        return getWebView().canGoBack();
    }

    @Override
    public String getFragmentTitle() {
        if (getActivity() == null)
            return "";
        return getActivity().getString(R.string.Conversations);
    }

    @Override
    public void goBack() {
        if (getWebView().canGoBack()) {
            getWebView().goBack();
        }
        else if (initialUrlLoading) { // the conv has opened, back will return to the conv list
            // Clearing history on the next update means back from the list does not reopen the
            // conversation.
            webView.loadUrl(getRootUrl());
            initialUrlLoading = false;
            clearHistoryPending = true;
        }
    }

    @Override
    void setupWebView() {
        super.setupWebView();

        webView.setHistoryUpdatedCallback(new ResultCallback() {
            @Override
            public void onResult(Object o) {
                // Runs once per reset, because the flag is cleared after the first history update
                // that follows a root load.
                if (clearHistoryPending) {
                    if (webView != null) {
                        webView.clearHistory();
                    }
                    clearHistoryPending = false;
                }

                navigationListener.onHistoryUpdated(ConversationsFragment.class.getSimpleName());
            }
        });

        markAsRead();
        loadUrlFromIntent();

        // Example: a "urlToLoad" extra loads that conversation and sets initialUrlLoading. Without
        // one, the list at the root URL is loaded.
        if (pendingUrl != null) {
            webView.loadUrl(pendingUrl);
            initialUrlLoading = true;
            pendingUrl = null;
        }
        else {
            webView.loadUrl(getRootUrl());
        }
    }

    @Override
    public BaseWebView getWebView() {
        return webView;
    }

    public int getUnreadCount() {
        return Prefs.getInt("ConversationsUnreadCount");
    }

    public void refreshUnreadState() {
        if (webView == null)
            return;
        // Skips the refresh while the user is inside a conversation, so the page they are reading
        // is not replaced.
        if (canGoBack())
            return;
        if (getUnreadCount() > 0) {
            webView.loadUrl(getRootUrl());
            clearHistoryPending = true;
            markAsRead();
        }
    }

    public void markAsRead() {
        Prefs.setConversationsUnreadCount(0);
    }

    public String getRootUrl() {
        return "https://www.app.example/conversation";
    }
}
