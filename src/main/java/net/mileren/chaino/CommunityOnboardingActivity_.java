/*
 * Wires CommunityWebViewActivity to its layout and intent extras. onCreate installs this
 * activity's view-change notifier, registers the activity with it, and copies the extras into url
 * and title. It restores the previous notifier after the parent's onCreate. setContentView then
 * fires onViewChanged, which finds the web view and toolbar and calls initContent. Every
 * setContentView overload repeats that notification, and setIntent reads the extras again.
 * IntentBuilder starts this activity.
 */
package net.mileren.chaino;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommunityOnboardingActivity_ extends CommunityWebViewActivity implements HasViews, OnViewChangedListener {

    /**
     * Each instance has its own notifier, so view lookups go to this activity's views.
     */
    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();

    /**
     * savedInstanceState is not used here.
     */
    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    private void injectExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // Each key is checked before it is read, so an absent extra leaves the field at its
            // current value instead of overwriting it with null.
            if (extras_.containsKey("urlToLoad")) {
                this.url = extras_.getString("urlToLoad");
            }
            if (extras_.containsKey("wkpNotificationUrl")) {
                this.title = extras_.getString("wkpNotificationUrl");
            }
        }
    }

    /**
     * Entry point for callers that build the intent opening this activity.
     */
    public static CommunityOnboardingActivity_.IntentBuilder createBuilder(Context context) {
        return new CommunityOnboardingActivity_.IntentBuilder(context);
    }

    @Override
    public <T extends View>

    T internalFindViewById(int id) {
        // The caller's target type must match the view, or the assignment throws
        // ClassCastException.
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registration inside injectDependencies goes to whichever notifier is
        // current, so this swap must happen first and be undone after super.onCreate.
        OnViewChangedNotifier previousInjectionHelper_ = OnViewChangedNotifier.replaceNotifier(injectionHelper);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjectionHelper_);
        // The views exist only after this call, so initContent cannot run any earlier.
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
        // Reads the extras again so that a new intent updates url and title.
        injectExtras();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        webView = finder.internalFindViewById(R.id.webView);
        toolbar = finder.internalFindViewById(R.id.toolbar);
        initContent();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injectionHelper.notifyViewChanged(this);
    }

    public static class IntentBuilder extends ActivityIntentBuilder<CommunityOnboardingActivity_.IntentBuilder> {

        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, CommunityOnboardingActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // When fragment is set, the activity is started through it, so the result goes to the
            // fragment's onActivityResult.
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    // lastOptions carries any activity options that were set on the builder.
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A context that is not an Activity cannot receive results, so requestCode is
                    // dropped and the activity is started plainly.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
