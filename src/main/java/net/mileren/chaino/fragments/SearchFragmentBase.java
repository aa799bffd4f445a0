/*
 * Shows the site's search page in a web view and titles the screen from a string resource,
 * returning an empty title while the fragment has no activity.
 */
package net.mileren.chaino.fragments;

import net.mileren.chaino.R;
import net.mileren.chaino.webviews.BaseWebView;

public class SearchFragmentBase extends WebViewFragment {

    //<editor-fold desc="binding">
    BaseWebView webView;
    //</editor-fold>

    @Override
    public String getFragmentTitle() {
        if (getActivity() == null)
            return "";

        return getActivity().getString(R.string.search_fragment_title);
    }

    @Override
    void setupWebView() {
        super.setupWebView();
        webView.loadUrl("https://www.app-site.example/search");
    }

    @Override
    public BaseWebView getWebView() {
        return webView;
    }
}
