package net.mileren.chaino.webviews;

import android.view.View;

/**
 * This interface will allow any fragment view's containing activity to
 * communicate with the actual webview.
 *
 */
public interface WebViewCallback {
    /**
     * The view handed over in onViewAttached is done with and is to be removed.
     */
    public void onViewDetached();

    /**
     * This updates the listeners with the current webview's progress.
     * @param progress The progress in percents of the webview's load.
     */
    public void onProgressChanged(int progress, String callerId);

    /**
     * Hands a view to the implementer to attach.
     */
    public void onViewAttached(View view);

    public void onNavigate(String callerId);

    /**
     * This updates the current screen's title.
     * @param title The title to update to.
     */
    public void onTitleChanged(String title, String callerId);

    /**
     * Reports a status code, tagged with the caller.
     */
    public void onErrorCleared(int status, String callerId);

    /**
     * This updates the current screen's URL.
     * @param url The URL to update to.
     */
    public void onPageLoaded(String url, String callerId);

    /**
     * This method is called before URL override so that we can override URL.
     * @return True to short circuit and not continue to url override logic.
     */
    public boolean shouldHandleUrl(String url);

    /**
     * This method is called when the list of items in the view's history has
     * been updated.
     */
    public void onHistoryUpdated(String callerId);

    /**
     * This is called on any error in the webview.
     */
    public void onLoadFailed(String callerId);

    /**
     * Shows a message from a string resource, tagged with the caller.
     */
    public void showMessage(int messageId, String callerId);

}
