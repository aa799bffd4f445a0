/*
 * Base for fragments built around one web view, which subclasses supply through getWebView.
 * setNavigationListener wraps the parent's callback so every event carries this fragment's class
 * name. setupWebView installs that wrapper on the web view and registers a JavaScript bridge
 * through which the page can drive navigation locking, sharing, toasts, full-screen images and
 * category refreshes. Back, reload, title and loading queries read the web view and treat a
 * missing one as nothing to do, except goBack, goBackInHistory and setupWebView, which need it.
 */
package net.mileren.chaino.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import net.mileren.chaino.ImageFullscreenActivity_;
import net.mileren.chaino.MainActivity;
import net.mileren.chaino.R;
import net.mileren.chaino.services.CategoryService;
import net.mileren.chaino.util.AppStartup;
import net.mileren.chaino.util.Prefs;
import net.mileren.chaino.util.ResultCallback;
import net.mileren.chaino.webviews.BaseWebView;
import net.mileren.chaino.webviews.WebViewCallback;

import timber.log.Timber;

public abstract class WebViewFragment extends ChainoFragment {


    @SuppressLint("JavascriptInterface")
    private void registerJsBridge() {
        // JavaScriptInterface here can just use the annotation, without
        // the class implementing any inteface
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            return;

        getWebView().addJavascriptInterface(new Object() {

            @JavascriptInterface
            public void openAddMorePeople() {
                ((MainActivity) getActivity()).refreshWithTab(true);
            }

            @JavascriptInterface
            public void enableUrlLoadOverride() {
                // Enabling and disabling the override map to unlocking and locking the web view's
                // navigation.
                getWebView().unlockNavigation();
            }

            @JavascriptInterface
            public void disableUrlLoadOverride() {
                getWebView().lockNavigation();
            }

            @JavascriptInterface
            public void showToast(String message) {
                AppStartup.showToast(message, Toast.LENGTH_SHORT);
            }

            @JavascriptInterface
            public void profilePictureChanged() {
                Prefs.onProfilePictureChanged();
                Timber.d( "java interface called");
            }

            @JavascriptInterface
            public void refreshCategoriesSpinner() {
                ((MainActivity) getActivity()).refreshCategories();
            }

            @JavascriptInterface
            public void shareToFacebook(String photoUrl, String message) {
                Timber.d("sharing to facebook called");
                ShareLinkContent.Builder linkBuilder = new ShareLinkContent.Builder();
                // photoUrl becomes the shared link and message its quote.
                linkBuilder.setContentUrl(Uri.parse(photoUrl));
                linkBuilder.setQuote(message);
                ShareLinkContent content = linkBuilder.build();

                ShareDialog.show(WebViewFragment.this.getActivity(), content);
            }

            @JavascriptInterface
            public void shareUrl(String shareUrl) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                sendIntent.setType("text/plain");
                // The system chooser lets the user pick an app to receive the url as plain text.
                WebViewFragment.this.startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_to)));
            }

            @JavascriptInterface
            public void syncUnseenPulsesCounts() {
                // The cast gives the null argument the ResultCallback type.
                CategoryService.fetchUnseenPulsesCounts((ResultCallback) null);
            }

            @JavascriptInterface
            public void showFullscreenImage(String imageUrl) {
                // The image url is handed to the full-screen image activity, started from this
                // fragment.
                ImageFullscreenActivity_.intentBuilder(WebViewFragment.this).setImageUrl(imageUrl).start();
            }
        }, BaseWebView.JS_INTERFACE_NAME);
    }

    @Override
    public void onDestroyView() {
        Timber.d("App Lifecycle: onDestroyView");
        if (getWebView() != null) {
            Timber.d("detaching current one");
            // The load timer is stopped before the view goes away; with no web view there is
            // nothing to stop.
            getWebView().stopLoadTimer();
        }
        super.onDestroyView();
    }

    @Override
    public void setNavigationListener(final WebViewCallback callback) {
        // Captured once; events from the web view are reported under this class name, whatever
        // callerId they carry.
        final String fragmentId = this.getClass().getSimpleName();
        navigationListener = new WebViewCallback() {
            @Override
            public void onTitleChanged(String title, String callerId) {
                String newTitle = title;
                // At the root page the fragment's own title replaces the page title.
                if (!canGoBack())
                    newTitle = getFragmentTitle();
                callback.onTitleChanged(newTitle, fragmentId);
            }

            @Override
            public boolean shouldHandleUrl(String url) {
                // delegate to parent
                return callback.shouldHandleUrl(url);
            }

            @Override
            public void onHistoryUpdated(String  callerId) {
                callback.onHistoryUpdated(fragmentId);
            }

            @Override
            public void onLoadFailed(String callerId) {
                callback.onLoadFailed(fragmentId);
            }

            @Override
            public void onPageLoaded(String url, String callerId) {
                callback.onPageLoaded(url, fragmentId);
            }

            @Override
            public void onErrorCleared(int errorId, String callerId) {
                callback.onErrorCleared(errorId, fragmentId);
            }

            @Override
            public void onProgressChanged(int progress, String callerId) {
                BaseWebView fragmentWebView = getWebView();
                // progress is only passed on while the load is not stalled
                if (fragmentWebView != null && !fragmentWebView.isLoadStalled()) {
                    callback.onProgressChanged(progress, fragmentId);
                }
            }

            @Override
            public void onViewAttached(View view) {
                callback.onViewAttached(view);
            }

            @Override
            public void onViewDetached() {
                callback.onViewDetached();
            }

            @Override
            public void onNavigate(String callerId) {
                callback.onNavigate(fragmentId);
            }

            @Override
            public void showMessage(int messageId, String callerId) {
                callback.showMessage(messageId, fragmentId);
            }
        };

        // Without a web view yet, setupWebView installs the wrapper later. setupWebView installs
        // whatever this field holds, so this call should come first.
        if (getWebView() != null) {
            getWebView().setNavigationListener(navigationListener);
        }
    }

    @Override
    public boolean canGoBack() {
        if (getWebView() == null)
            return false;

        return getWebView().canGoBack();
    }

    @Override
    public String getCurrentTitle() {
        // The page title is used only when there is web history to go back through.
        if (getWebView() != null && canGoBackInWeb())
            return getWebView().getTitle();
        else
            return getFragmentTitle();

    }

    @Override
    public void goBack() {
        if (getWebView().canGoBack()) {
            getWebView().goBack();
        }
    }

    @Override
    public boolean hasLoadError() {
        if (getWebView() == null)
            return false;
        // A stalled load counts as a load error.
        return getWebView().isLoadStalled();
    }

    @Override
    public boolean isLoading() {
        // True while a web view exists and its page is not yet complete.
        return getWebView() != null && !getWebView().isLoadComplete();
    }

    @Override
    public void reload() {
        if (getWebView() == null)
            return;
        getWebView().reload();
    }

    @Override
    public void reloadIfError() {
        if (getWebView() == null)
            return;

        // Reloads only after a stalled load, so a working page is not reset.
        if (getWebView().isLoadStalled()) {
            getWebView().reload();
        }
    }

    @Override
    public void scrollUpOrGoBack() {
        if (getWebView() == null)
            return;

        // pageUp(true) jumps to the top and returns false when the page did not scroll, such as
        // when it is already at the top; only then does it go back in history.
        boolean didScroll = getWebView().pageUp(true);
        if (!didScroll) {
            goBackInHistory();
        }
    }

    public abstract BaseWebView getWebView();

    @SuppressLint("JavascriptInterface")
    void setupWebView() {
        getWebView().setNavigationListener(navigationListener);
        this.registerJsBridge();
    }

    /**
     * Returns to the first entry of the web history.
     */
    public void goBackInHistory() {
        WebBackForwardList history = getWebView().copyBackForwardList();
        int i = history.getCurrentIndex();
        // Example: at index 3, goBackOrForward(-3) lands on index 0, the first entry; at index 0
        // it moves by 0.
        getWebView().goBackOrForward(-i);
    }

    protected boolean canGoBackInWeb() {
        // Reads the web view directly, so a subclass's canGoBack override, such as the pending-url
        // case in UnreadCountFragmentBase, does not affect it.
        return (getWebView() != null && getWebView().canGoBack());
    }

    /**
     * Wraps the listener passed to setNavigationListener and reports
     * this fragment's class name as the fragment id.
     */
    protected WebViewCallback navigationListener;
}
