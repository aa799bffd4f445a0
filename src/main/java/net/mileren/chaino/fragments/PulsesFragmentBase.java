/*
 * Drives the pulses screen's web view. setupWebView loads either a notification link from the
 * launching intent or the site root, each followed by a #category hash built from saved
 * preferences. It also watches history to show or hide the activity's category bar. Back
 * navigation and selectCategory steer the page through loadUrl, and the chosen category is kept in
 * Prefs so later hashes follow it. The subclass fills webView before setupWebView runs, and
 * EventBus events arrive only between onStart and onStop.
 */
package net.mileren.chaino.fragments;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebBackForwardList;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import net.mileren.chaino.MainActivity;
import net.mileren.chaino.R;
import net.mileren.chaino.events.Marker;
import net.mileren.chaino.services.CategoryService;
import net.mileren.chaino.services.dto.Category;
import net.mileren.chaino.util.AppStartup;
import net.mileren.chaino.util.Prefs;
import net.mileren.chaino.util.ResultCallback;
import net.mileren.chaino.webviews.BaseWebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class PulsesFragmentBase extends WebViewFragment {

    //<editor-fold desc="binding">
    BaseWebView webView;
    //</editor-fold>

    private String getCategoryHash() {

        // Falls back to the public category when nothing is saved or nothing matches; for example,
        // saved ids 3 and 7 with a last selection of 7 give # plus the friendly name of category
        // 7.
        String userCategoriesJsonString = Prefs.getString("CategoriesString");

        if (TextUtils.isEmpty(userCategoriesJsonString))
            return "#" + CategoryService.getPublicCategoryName();

        Gson gson = new Gson();
        List<Category> userCategories = Arrays.asList(gson.fromJson(userCategoriesJsonString, Category[].class));

        // If no selection was ever saved, equals never matches and the public category is used.
        String lastSelectedCategoryId = Prefs.getString("LastSelectedCategoryId");
        for (int i = 0; i < userCategories.size(); i++) {
            if (userCategories.get(i).getId().equals(lastSelectedCategoryId))
                return "#" + userCategories.get(i).getUserFriendlyName();
        }

        return "#" + CategoryService.getPublicCategoryName();
    }

    /**
     * Only scheme and host are compared, ignoring case, so any path on the site passes while
     * another host or plain http does not.
     */
    private static boolean isAppSiteUrl(String url) {
        Uri uri = Uri.parse(url);
        Uri site = Uri.parse("https://www.app-site.example/");
        return site.getScheme().equalsIgnoreCase(uri.getScheme())
                && site.getHost().equalsIgnoreCase(uri.getHost());
    }

    private boolean isAtHistoryStart() {
        WebBackForwardList history = webView.copyBackForwardList();

        return history.getCurrentIndex() == 1;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop so events only reach this fragment
        // between the two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void selectCategory(String categoryId) {
        if (webView == null)
            return;

        String lastSelectedCategoryId = Prefs.getString("LastSelectedCategoryId");

        // Reselecting the current category does nothing, so the page is not told to navigate
        // again.
        if (categoryId == null || categoryId.equals(lastSelectedCategoryId))
            return;

        Prefs.putString("LastSelectedCategoryId", categoryId);
        // escape the id so it stays inside the JS string literal
        String escapedCategoryId = categoryId.replace("\\", "\\\\").replace("'", "\\'");
        // Backslashes are escaped before quotes, so the backslash added before a quote is not
        // doubled; an id a'b reaches the script as a\'b.
        webView.loadUrl("javascript:new Category()._categoryViewModel.goToCategory(Category.getModelFromId('" + escapedCategoryId + "'))");
    }

    @Override
    public boolean canGoBack() {
        if (webView != null && webView.getOriginalUrl() != null) {
            // Back is offered everywhere except the site root, compared after normalizeUrl.
            return !"https://www.app-site.example/".equals(AppStartup.normalizeUrl(webView.getOriginalUrl()));
        }

        return false;
    }

    @Override
    public String getFragmentTitle() {
        if (getActivity() == null)
            return "";

        return getActivity().getString(R.string.pulses_fragment_title);
    }

    @Override
    public void goBack() {
        // At the start of history the root is reloaded with the current category hash instead of
        // stepping back, and the old history is dropped once that load finishes.
        if (isAtHistoryStart()) {
            webView.clearHistoryAfterNextLoad();
            webView.loadUrl("https://www.app-site.example/" + getCategoryHash());

        } else {
            super.goBack();
        }
    }

    @Override
    void setupWebView() {
        super.setupWebView();

        Intent intent = getActivity().getIntent();
        String notificationUrl = intent.getStringExtra("wkpNotificationUrl");
        // A notification link is followed only when it points at the app site, and the category
        // hash is appended to it too.
        if (!TextUtils.isEmpty(notificationUrl) && isAppSiteUrl(notificationUrl)) {
            webView.loadUrl(notificationUrl + getCategoryHash());
        } else {
            webView.loadUrl("https://www.app-site.example/" + getCategoryHash());
        }

        webView.setHistoryUpdatedCallback(new ResultCallback() {
            @Override
            public void onResult(Object data) {

                // The callback can fire after onDestroyView has cleared webView, so it stops then.
                if (webView == null)
                    return;

                if ("https://www.app-site.example/".equals(AppStartup.normalizeUrl(webView.getOriginalUrl())))
                    ((MainActivity) getActivity()).refreshCategoryBar(true);
                else
                    ((MainActivity) getActivity()).hideCategoryBar();
            }
        });

        CategoryService.fetchUnseenPulsesCounts(new ResultCallback() {
            @Override
            public void onResult(Object unseenCommentsCount) {
            }
        });
    }

    @Override
    public BaseWebView getWebView() {
        return webView;
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, where loadUrl is called; the page
     * reacts to the ProfilePicChanged jQuery event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeProfilePictureEvent(Marker marker) {
        webView.loadUrl("javascript:$(document).trigger('ProfilePicChanged', []);");
        Timber.d("profile picture version updated EventBus");
    }

    @Override
    public void goBackInHistory() {
        // Unlike goBack, this always resets to the root with the current category.
        webView.clearHistoryAfterNextLoad();
        webView.loadUrl("https://www.app-site.example/" + getCategoryHash());
    }
}
