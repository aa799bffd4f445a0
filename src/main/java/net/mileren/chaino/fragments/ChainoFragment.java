package net.mileren.chaino.fragments;

import androidx.fragment.app.Fragment;

import net.mileren.chaino.webviews.WebViewCallback;

/**
 * Navigation and title contract shared by the app's top-level fragments.
 */
public abstract class ChainoFragment extends Fragment {

    public abstract void setNavigationListener(WebViewCallback fragmentCallback);

    public abstract boolean canGoBack();

    /**
     * The default title for this fragment. Does not consider any
     * navigation that happened on its view.
     *
     * @return The static title for this fragment.
     */
    public abstract String getFragmentTitle();

    /**
     * Title that takes the navigation in the view into account.
     */
    public abstract String getCurrentTitle();


    public abstract void goBack();

    /**
     * True when the last load stalled.
     */
    public abstract boolean hasLoadError();

    public abstract boolean isLoading();

    public abstract void reload();

    /**
     * Reloads only if the last load failed.
     */
    public abstract void reloadIfError();

    /**
     * Scrolls up a page, or returns to the start of the history
     * when the page is already at the top.
     */
    public abstract void scrollUpOrGoBack();
}
