/*
 * Wires MainActivity to the home layout, its intent extras, two child fragments and an
 * alerts-count broadcast. Before the parent's onCreate runs, onCreate swaps in the activity's
 * notifier, registers the activity, reads nine extras into fields and registers the broadcast
 * receiver. It then restores the notifier and sets activity_home, which triggers onViewChanged to
 * bind the views and fragments and call initAfterViews. The receiver stays registered until
 * onDestroy. HomeActivityIntentBuilder writes the extras that this activity reads.
 */
package net.mileren.chaino;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

public final class HomeActivity_ extends MainActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();
    /**
     * Holds the single action the receiver listens for; it is filled once, in injectDependencies.
     */
    private final IntentFilter intentFilter = new IntentFilter();
    private final BroadcastReceiver alertsReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with the matching action, whatever its extras, leads to
            // sendCountUpdatedEvent; it runs on the main thread because the receiver is registered
            // without a handler.
            HomeActivity_.this.sendCountUpdatedEvent();
        }

    };

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
        intentFilter.addAction("net.mileren.chaino.ALERTS_COUNT_UPDATED");
        // Paired with the unregisterReceiver call in onDestroy; both run once per activity
        // instance.
        registerReceiver(alertsReceiver, intentFilter);
    }

    private void injectExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // Only the keys that are present are copied. For example, an intent carrying only
            // goToConversations true sets that one flag and leaves the other eight fields as the
            // parent initialised them.
            if (extras_.containsKey("showUserOrientation")) {
                this.showUserOrientation = extras_.getBoolean("showUserOrientation");
            }
            if (extras_.containsKey("hideEmailConfirmation")) {
                this.hideEmailConfirmation = extras_.getBoolean("hideEmailConfirmation");
            }
            if (extras_.containsKey("goToAddPeople")) {
                this.goToAddPeople = extras_.getBoolean("goToAddPeople");
            }
            if (extras_.containsKey("goToConversations")) {
                this.goToConversations = extras_.getBoolean("goToConversations");
            }
            // This key is capitalised as GoToCommunity; the builder's setGoToCommunity must use
            // exactly the same spelling, or the value is never read.
            if (extras_.containsKey("GoToCommunity")) {
                this.goToCommunity = extras_.getString("GoToCommunity");
            }
            if (extras_.containsKey("profilePicUrl")) {
                this.profilePicUrl = extras_.getString("profilePicUrl");
            }
            if (extras_.containsKey("urlToLoad")) {
                this.urlToLoad = extras_.getString("urlToLoad");
            }
            if (extras_.containsKey("wkpNotification")) {
                this.wkpNotification = extras_.getString("wkpNotification");
            }
            if (extras_.containsKey("spinnerCategoryId")) {
                this.spinnerCategoryId = extras_.getString("spinnerCategoryId");
            }
        }
    }

    /**
     * Returns a builder; callers chain its setters and then start the activity.
     */
    public static HomeActivityIntentBuilder createBuilder(Context context) {
        return new HomeActivityIntentBuilder(context);
    }

    @Override
    public <T extends View>

    T internalFindViewById(int id) {
        // The caller's target type must match the view.
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousInjectionHelper_ = OnViewChangedNotifier.replaceNotifier(injectionHelper);
        injectDependencies(savedInstanceState);
        // The extras and the receiver are already in place when the parent's onCreate runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjectionHelper_);
        // The views and fragments are bound by the notification this call triggers, so
        // initAfterViews runs after MainActivity's onCreate.
        setContentView(R.layout.activity_home);
    }

    @Override
    public void onDestroy() {
        // Unregistered before the parent's teardown; without this, the receiver would leak with
        // the destroyed activity.
        unregisterReceiver(alertsReceiver);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent updates the nine fields but does not run initAfterViews again.
        injectExtras();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injectionHelper.notifyViewChanged(this);
    }

    private Fragment findFragment(int id) {
        // Searches the support fragment manager by container or tag id, so it finds fragments
        // declared in the layout; it returns null if none is found.
        return getSupportFragmentManager().findFragmentById(id);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        toolbar = finder.internalFindViewById(R.id.toolbar);
        toolbarContainer = finder.internalFindViewById(R.id.toolbarContainer);
        categorySpinner = finder.internalFindViewById(R.id.spinner);
        categoryBar = finder.internalFindViewById(R.id.categoriesSpinnerContainer);
        contentFrame = finder.internalFindViewById(R.id.fragmentsContainer);
        tabLayout = finder.internalFindViewById(R.id.tabs);
        spreaderFab = finder.internalFindViewById(R.id.floatingActionButton);
        bottomBar = finder.internalFindViewById(R.id.bottomBar);
        fullScreenContainer = finder.internalFindViewById(R.id.fullscreenVideoView);
        // These casts throw ClassCastException if the fragment at that id has a different type; an
        // absent fragment leaves the field null.
        connectionMonitor = ((ConnectivityFragment) findFragment(R.id.offlineFragment));
        emailChangeHandler = ((EmailVerificationFragment) findFragment(R.id.emailConfirmationFragment));
        // Called last, once every view and fragment field has been assigned.
        initAfterViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injectionHelper.notifyViewChanged(this);
    }

    /**
     * Each setter writes under the same key injectExtras reads, so a key change must be made
     * in both places.
     */
    public static class HomeActivityIntentBuilder
        extends ActivityIntentBuilder<HomeActivityIntentBuilder> {

        private Fragment fragment;

        public HomeActivityIntentBuilder(Context context) {
            super(context, HomeActivity_.class);
        }

        /**
         * Each setter stores one extra and returns the builder, so calls can be chained.
         */
        public HomeActivityIntentBuilder setGoToAddPeople(boolean goToAddPeople) {
            super.extra("goToAddPeople", goToAddPeople);
            return this;
        }

        public HomeActivityIntentBuilder setHideEmailConfirmation(boolean hideEmailConfirmation) {
            super.extra("hideEmailConfirmation", hideEmailConfirmation);
            return this;
        }

        public HomeActivityIntentBuilder setSpinnerCategoryId(String spinnerCategoryId) {
            super.extra("spinnerCategoryId", spinnerCategoryId);
            return this;
        }

        public HomeActivityIntentBuilder setUrlToLoad(String urlToLoad) {
            super.extra("urlToLoad", urlToLoad);
            return this;
        }

        public HomeActivityIntentBuilder setWkpNotification(String wkpNotification) {
            super.extra("wkpNotification", wkpNotification);
            return this;
        }

        public HomeActivityIntentBuilder setWkpNotificationUrl(String wkpNotificationUrl) {
            // wkpNotificationUrl is the key that the web view activities read into their title
            // field.
            super.extra("wkpNotificationUrl", wkpNotificationUrl);
            return this;
        }

        public HomeActivityIntentBuilder setGoToCommunity(String goToCommunity) {
            super.extra("GoToCommunity", goToCommunity);
            return this;
        }

        public HomeActivityIntentBuilder setProfilePicUrl(String profilePicUrl) {
            super.extra("profilePicUrl", profilePicUrl);
            return this;
        }

        public HomeActivityIntentBuilder setGoToConversations(boolean goToConversations) {
            super.extra("goToConversations", goToConversations);
            return this;
        }

        public HomeActivityIntentBuilder setAlertCategory(String alertCategory) {
            super.extra("alertCategory", alertCategory);
            return this;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Dispatch follows the same order as the onboarding builder: the fragment if set, then
            // an Activity context with options, otherwise a plain start that ignores requestCode.
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
