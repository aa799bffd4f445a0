package net.mileren.chaino.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.mileren.chaino.R;

/**
 * Binds the search layout's web view by id once the view exists, then sets it up.
 */
public final class SearchFragment extends SearchFragmentBase
        implements g.a.a.b.a_2, g.a.a.b.b_2 {

    private View rootView;

    private final g.a.a.b.c_2 viewHelper = new g.a.a.b.c_2();

    /*
     * Registers this fragment as a listener for view-change notifications.
     */
    private void injectDependencies(final Bundle savedInstanceState) {
        g.a.a.b.c_2.a((g.a.a.b.b_2) this);
    }

    public static SearchFragmentBuilder builder() {
        return new SearchFragmentBuilder();
    }

    @Override
    public void N() {
        super.N();

        // destroy references to all injected views
        rootView = null;
        // Cleared with the root view so a destroyed view is not held by the fragment.
        webView = null;
    }

    @Override
    public View a(final LayoutInflater inflater, final ViewGroup container,
                  final Bundle savedInstanceState) {
        // let the superclass create the view first
        rootView = super.a(inflater, container, savedInstanceState);

        // inflate the default layout if the superclass provided no view
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search, container, false);
        }

        return rootView;
    }

    @Override
    public <T extends View> T b(final int id) {
        // Lookups before the view is created, or after N, return null.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public void c(final Bundle savedInstanceState) {
        // make the viewHelper the current notifier while creating
        final g.a.a.b.c_2 previousViewHelper = g.a.a.b.c_2.a(viewHelper);

        // register for view-change notifications
        injectDependencies(savedInstanceState);

        // call the superclass implementation
        super.c(savedInstanceState);

        // restore the previous notifier
        g.a.a.b.c_2.a(previousViewHelper);
    }

    @Override
    public void a(final View view, final Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        // notify listeners that the views are available
        viewHelper.a((g.a.a.b.a_2) this);
    }

    /*
     * Called once the views are available.
     */
    @Override
    public void a(final g.a.a.b.a_2 accessor) {
        webView = accessor.b(R.id.webView);
        setupWebView();
    }

    public static class SearchFragmentBuilder extends g.a.a.a.c_2<SearchFragmentBuilder, SearchFragmentBase> {

        /**
         * Build a Fragment from the arguments set.
         *
         * @return a new SearchFragment object.
         */
        @Override
        public SearchFragmentBase a() {
            // Returns the generated subclass so that view binding happens; the builder's arguments
            // are attached before it is handed out.
            final SearchFragment searchFragment = new SearchFragment();

            searchFragment.m(a);

            return searchFragment;
        }
    }
}
