/*
 * Binds SpreaderActivity to the modal web view layout using the same flow as the onboarding
 * screen. During onCreate it registers with its own notifier and copies the urlToLoad and
 * wkpNotificationUrl extras into url and title. setContentView then triggers onViewChanged, which
 * finds the web view and toolbar and calls initContent. Unlike the onboarding screen, it offers no
 * intent builder.
 */
package net.mileren.chaino;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConversationSpreaderActivity_ extends SpreaderActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();

    private void injectDependencies(Bundle savedInstanceState) {
        // Must run while this activity's notifier is current, which onCreate arranges before
        // calling it.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    private void injectExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // An absent key leaves url or title unchanged.
            if (extras_.containsKey("urlToLoad")) {
                this.url = extras_.getString("urlToLoad");
            }
            if (extras_.containsKey("wkpNotificationUrl")) {
                this.title = extras_.getString("wkpNotificationUrl");
            }
        }
    }

    @Override
    public <T extends View>

    T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousInjectionHelper_ = OnViewChangedNotifier.replaceNotifier(injectionHelper);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the prior notifier so that listeners registered later elsewhere are not added
        // to this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousInjectionHelper_);
        setContentView(R.layout.activity_modal_webview);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent replaces url and title from its extras, but the views are not bound again.
        injectExtras();
    }

    @Override
    public void onViewChanged(HasViews finder) {
        webView = finder.internalFindViewById(R.id.webView);
        toolbar = finder.internalFindViewById(R.id.toolbar);
        // Runs after the web view and toolbar are assigned; either one is null if the layout lacks
        // that id.
        initContent();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injectionHelper.notifyViewChanged(this);
    }

}
