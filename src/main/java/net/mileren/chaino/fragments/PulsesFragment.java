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

/**
 * Binds the pulses layout's web view by id once the view exists, then sets it up.
 */
public final class PulsesFragment extends PulsesFragmentBase
        implements HasViews, OnViewChangedListener {

    private View rootView;

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    /*
     * Registers this fragment as a listener for view-change notifications.
     */
    private void injectDependencies(final Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public static PulsesFragmentBuilder builder() {
        return new PulsesFragmentBuilder();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // destroy references to all injected views
        rootView = null;
        // Cleared with the root view so a destroyed view is not held by the fragment.
        webView = null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                  final Bundle savedInstanceState) {
        // let the superclass create the view first
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // inflate the default layout if the superclass provided no view
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_pulses, container, false);
        }

        return rootView;
    }

    @Override
    public <T extends View> T internalFindViewById(final int id) {
        // Lookups before the view is created, or after onDestroyView, return null.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // make the viewHelper the current notifier while creating
        final OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);

        // register for view-change notifications
        injectDependencies(savedInstanceState);

        // call the superclass implementation
        super.onCreate(savedInstanceState);

        // restore the previous notifier
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // notify listeners that the views are available
        viewHelper.notifyViewChanged(this);
    }

    /*
     * Called once the views are available.
     */
    @Override
    public void onViewChanged(final HasViews accessor) {
        webView = accessor.internalFindViewById(R.id.webView);
        setupWebView();
    }

    public static class PulsesFragmentBuilder extends FragmentBuilder<PulsesFragmentBuilder, PulsesFragmentBase> {

        /**
         * Build a Fragment from the arguments set.
         *
         * @return a new PulsesFragment object.
         */
        @Override
        public PulsesFragmentBase build() {
            // Returns the generated subclass so that view binding happens; the builder's arguments
            // are attached before it is handed out.
            final PulsesFragment pulsesFragment = new PulsesFragment();

            pulsesFragment.setArguments(args);

            return pulsesFragment;
        }
    }

}
