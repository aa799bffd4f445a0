package net.mileren.chaino.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.mileren.chaino.R;

/**
 * Concrete alerts fragment that inflates its layout and binds views through binderHelper.
 */
public final class AlertsFragment extends AlertsBaseFragment implements g.a.a.b.a_2, g.a.a.b.b_2 {

    private View rootView;
    private final g.a.a.b.c_2 binderHelper = new g.a.a.b.c_2();

    /**
     * Registers this fragment with the current view change notifier.
     */
    private void registerBinder(Bundle savedInstanceState) {
        g.a.a.b.c_2.a((g.a.a.b.b_2) this);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void N() {
        super.N();
        this.rootView = null;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = super.a(inflater, container, savedInstanceState);
        if (rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_alerts, container, false);
        }
        return this.rootView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T b(int id) {
        return rootView != null ? (T) rootView.findViewById(id) : null;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        // Swaps in this fragment's binderHelper during creation and restores the previous one
        // afterwards, so nested creations keep their own helper.
        g.a.a.b.c_2 previousBinder = g.a.a.b.c_2.a(binderHelper);
        registerBinder(savedInstanceState);
        super.c(savedInstanceState);
        g.a.a.b.c_2.a(previousBinder);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        binderHelper.a((g.a.a.b.a_2) this);
    }

    /**
     * Tabs and web callbacks are set up only once views are bound, because switchTab needs the
     * fragment container.
     */
    @Override
    public void a(g.a.a.b.a_2 finder) {
        FrameLayout fragmentsContainer = (FrameLayout) finder.b(R.id.alertsFragmentsContainer);
        setupWebView();
    }

    /**
     * Builds the fragment and passes the builder's arguments bundle to it.
     */
    public static class Builder extends g.a.a.a.c_2<Builder, AlertsBaseFragment> {
        @Override
        public AlertsBaseFragment a() {
            AlertsFragment fragment = new AlertsFragment();
            fragment.m(a);
            return fragment;
        }
    }
}
