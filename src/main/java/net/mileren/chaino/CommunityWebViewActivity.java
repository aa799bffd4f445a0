/*
 * Web-based community creation screen that points the inherited webview at a fixed URL and watches
 * navigations for two marker URLs. One marker hands a community name to HomeActivity_; the other
 * sends the user back to MainActivity_. Back, the home arrow and the close request return to
 * MainActivity_ once the webview has no history left. The menu's first item is relabelled as
 * cancel.
 */
package net.mileren.chaino;

import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CommunityWebViewActivity extends ModalWebViewActivity {

    @Override
    void initContent() {
        // override a url
        url = "https://www.example-app.example/community/new?step2=true";
        // code to intercept redirect to GoToCommunity?communityname
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // For a URL ending in "GoToCommunity?communityname=books", everything after the
                // last '=' gives "books"; with no '=' at all, lastIndexOf is -1 and the whole URL
                // is passed on.
                if (url.contains("GoToCommunity?communityname")) {
                    // extract community name
                    String communityName = url.substring(url.lastIndexOf("=") + 1);
                    // open HomeActivity with the community name
                    HomeActivity_.createBuilder(CommunityWebViewActivity.this).
                            extra("GoToCommunity", communityName)
                            .start();
                    finish();
                    // Returning true stops the webview from loading either marker URL itself.
                    return true;
                } else if (url.contains("JustSkippedCreatingCommunityInNativeApp=1")){
                    returnToMainActivity();
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // url and the client are assigned before the superclass step runs, so it works with both.
        super.initContent();
    }

    @Override
    protected void onCloseRequested() {
        returnToMainActivity();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack())
        {
            webView.goBack();
        } else {
            returnToMainActivity();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        menu.getItem(0).setTitle(getString(R.string.cancel));
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void returnToMainActivity()
    {
        MainActivity_.intentBuilder(this).start();
        finish();
    }
}
