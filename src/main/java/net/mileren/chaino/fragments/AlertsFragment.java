/*
 * Builds the alerts screen's view from fragment_alerts when the superclass supplies none, and
 * starts the tab setup once that view exists. onCreate swaps in this fragment's notifier so the
 * fragment registers as a listener, then restores the previous notifier after super.onCreate.
 * onViewCreated fires the notifier, and onViewChanged runs setupWebView. The nested Builder makes
 * instances that carry the builder's arguments.
 */
package net.mileren.chaino.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.mileren.chaino.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AlertsFragment extends AlertsBaseFragment implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier binderHelper = new OnViewChangedNotifier();

    /**
     * Registers this fragment with the current view change notifier.
     */
    private void registerBinder(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Entry point for creating instances that carry arguments.
     */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing rootView makes internalFindViewById return null until a new view is created.
        this.rootView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_alerts, container, false);
        }
        return this.rootView;
    }
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return rootView != null ? rootView.findViewById(id) : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousBinder = OnViewChangedNotifier.replaceNotifier(binderHelper);
        registerBinder(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousBinder);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binderHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Runs on every view creation, so the callbacks and tabs are set up again each time the
        // view is recreated.
        setupWebView();
    }

    public static class Builder extends FragmentBuilder<Builder, AlertsBaseFragment> {
        @Override
        public AlertsBaseFragment build() {
            AlertsFragment fragment = new AlertsFragment();
            // The arguments collected by the builder become the fragment's arguments.
            fragment.setArguments(args);
            return fragment;
        }
    }
}
