package net.mileren.chaino.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.mileren.chaino.R;

/**
 * Binds the notifications layout's web view by id once the view exists, then sets it up.
 */
public final class NotificationsFragment2 extends NotificationsFragment
        implements g.a.a.b.a_2, g.a.a.b.b_2 {

    private View fragmentView;

    private final g.a.a.b.c_2 viewHelper = new g.a.a.b.c_2();

    /*
     * Registers this fragment as a listener for view-change notifications.
     */
    private void injectDependencies(final Bundle savedInstanceState) {
        g.a.a.b.c_2.a((g.a.a.b.b_2) this);
    }

    @Override
    public void N() {
        super.N();

        // destroy references to all injected views
        fragmentView = null;
        // Cleared with the root view so a destroyed view is not held by the fragment.
        webView = null;
    }

    @Override
    public View a(final LayoutInflater inflater, final ViewGroup container,
                  final Bundle savedInstanceState) {
        // let the superclass create the view first
        fragmentView = super.a(inflater, container, savedInstanceState);

        // inflate the default layout if the superclass provided no view
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_notifications, container, false);
        }

        return fragmentView;
    }

    @Override
    public <T extends View> T b(final int id) {
        // Lookups before the view is created, or after N, return null.
        return fragmentView == null ? null : fragmentView.findViewById(id);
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

}
