package net.mileren.chaino;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.roughike.bottombar.BottomBar;

import b.j.a.d_2;
import g.a.a.a.e_2;
import g.a.a.b.a_2;
import g.a.a.b.b_2;
import g.a.a.b.c_2;

/**
 * Copies extras, views and fragments onto MainActivity fields, and relays alert count broadcasts.
 */
public final class HomeActivity_ extends MainActivity implements a_2, b_2 {

    private final c_2 injectionHelper = new c_2();
    private final IntentFilter intentFilter = new IntentFilter();
    /**
     * Any matching broadcast triggers sendCountUpdatedEvent; the intent contents are not read.
     */
    private final BroadcastReceiver alertsReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent jBintent) {
            HomeActivity_.this.sendCountUpdatedEvent();
        }

    };

    /**
     * Runs before super.onCreate. The extras are in fields and the receiver is registered before
     * the parent's onCreate. It stays registered until onDestroy.
     */
    private void injectDependencies(Bundle savedInstanceState) {
        c_2.a((b_2) this);
        selectInitialTab();
        // Senders must use exactly this action string.
        intentFilter.addAction("net.mileren.chaino.ALERTS_COUNT_UPDATED");
        registerReceiver(alertsReceiver, intentFilter);
    }

    /**
     * Only keys present overwrite fields; null extras change nothing. "GoToCommunity" starts
     * upper-case and must match the key the builder writes.
     */
    private void selectInitialTab() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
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
            if (extras_.containsKey("GoToCommunity")) {
                this.goToCommunity = extras_.getString("GoToCommunity");
            }
            if (extras_.containsKey("profilePicUrl")) {
                this.profilePicUrl = extras_.getString("profilePicUrl");
            }
            if (extras_.containsKey("alertCategory")) {
                extras_.getString("alertCategory");
            }
            if (extras_.containsKey("urlToLoad")) {
                this.urlToLoad = extras_.getString("urlToLoad");
            }
            if (extras_.containsKey("wkpNotification")) {
                this.wkpNotification = extras_.getString("wkpNotification");
            }
            if (extras_.containsKey("wkpNotificationUrl")) {
                extras_.getString("wkpNotificationUrl");
            }
            if (extras_.containsKey("spinnerCategoryId")) {
                this.spinnerCategoryId = extras_.getString("spinnerCategoryId");
            }
        }
    }

    public static HomeActivityIntentBuilder createBuilder(Context context) {
        return new HomeActivityIntentBuilder(context);
    }

    @Override
    public <T extends View>

    T b(int id) {
        // Unchecked cast. The caller's target type must match the view.
        return ((T) (findViewById(id)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The returned value is restored after super.onCreate, which limits the swap to this
        // creation.
        c_2 previousInjectionHelper_ = c_2.a(injectionHelper);
        injectDependencies(savedInstanceState);
        HomeActivity_.super.onCreate(savedInstanceState);
        c_2.a(previousInjectionHelper_);
        // Inflating activity_home makes the setContentView overrides bind every field below.
        setContentView(R.layout.activity_home);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, pairing the one registration made in onCreate.
        unregisterReceiver(alertsReceiver);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injectionHelper.a((a_2) this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replaced intent re-reads the extras. The receiver is not registered again.
        selectInitialTab();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injectionHelper.a((a_2) this);
    }

    private d_2 findFragment(int id) {
        return d().a(id);
    }

    @Override
    public void a(a_2 finder) {
        toolbar = ((Toolbar) finder.b(R.id.toolbar));
        toolbarContainer = ((AppBarLayout) finder.b(R.id.toolbarContainer));
        com.roughike.bottombar.e_2 searchTab = ((com.roughike.bottombar.e_2) finder.b(R.id.bottomBarItemSearch));
        com.roughike.bottombar.e_2 conversationsTab = ((com.roughike.bottombar.e_2) finder.b(R.id.bottomBarItemConversations));
        categorySpinner = ((Spinner) finder.b(R.id.spinner));
        categoryBar = ((LinearLayout) finder.b(R.id.categoriesSpinnerContainer));
        CoordinatorLayout container = ((CoordinatorLayout) finder.b(R.id.container));
        contentFrame = ((FrameLayout) finder.b(R.id.fragmentsContainer));
        tabLayout = ((TabLayout) finder.b(R.id.tabs));
        spreaderFab = ((FloatingActionButton) finder.b(R.id.floatingActionButton));
        bottomBar = ((BottomBar) finder.b(R.id.bottomBar));
        fullScreenContainer = ((RelativeLayout) finder.b(R.id.fullscreenVideoView));
        // Fragments are looked up after the layout is inflated. initAfterViews runs last, once
        // every field is assigned.
        connectionMonitor = ((ConnectivityFragment) findFragment(R.id.offlineFragment));
        emailChangeHandler = ((EmailVerificationFragment) findFragment(R.id.emailConfirmationFragment));
        initAfterViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injectionHelper.a((a_2) this);
    }

    /**
     * Each setter writes under the same key selectInitialTab reads, so a key change must be made
     * in both places.
     */
    public static class HomeActivityIntentBuilder
        extends g.a.a.a.a_2<HomeActivityIntentBuilder> {

        private d_2 fragment;

        public HomeActivityIntentBuilder(Context context) {
            super(context, HomeActivity_.class);
        }

        public HomeActivityIntentBuilder setGoToAddPeople(boolean goToAddPeople) {
            super.a("goToAddPeople", goToAddPeople);
            return this;
        }

        public HomeActivityIntentBuilder setHideEmailConfirmation(boolean hideEmailConfirmation) {
            super.a("hideEmailConfirmation", hideEmailConfirmation);
            return this;
        }

        public HomeActivityIntentBuilder setSpinnerCategoryId(String spinnerCategoryId) {
            super.a("spinnerCategoryId", spinnerCategoryId);
            return this;
        }

        public HomeActivityIntentBuilder setUrlToLoad(String urlToLoad) {
            super.a("urlToLoad", urlToLoad);
            return this;
        }

        public HomeActivityIntentBuilder setWkpNotification(String wkpNotification) {
            super.a("wkpNotification", wkpNotification);
            return this;
        }

        public HomeActivityIntentBuilder setWkpNotificationUrl(String wkpNotificationUrl) {
            super.a("wkpNotificationUrl", wkpNotificationUrl);
            return this;
        }

        public HomeActivityIntentBuilder setGoToCommunity(String goToCommunity) {
            super.a("GoToCommunity", goToCommunity);
            return this;
        }

        public HomeActivityIntentBuilder setProfilePicUrl(String profilePicUrl) {
            super.a("profilePicUrl", profilePicUrl);
            return this;
        }

        public HomeActivityIntentBuilder setGoToConversations(boolean goToConversations) {
            super.a("goToConversations", goToConversations);
            return this;
        }

        public HomeActivityIntentBuilder setAlertCategory(String alertCategory) {
            super.a("alertCategory", alertCategory);
            return this;
        }

        /**
         * Only an Activity context is given the request code and options; any other context just
         * starts the activity.
         */
        @Override
        public e_2 b(int requestCode) {
            if (fragment!= null) {
                fragment.a(b, requestCode);
            } else {
                if (a instanceof Activity) {
                    androidx.core.app.a_2.a(((Activity) a), b, requestCode, c);
                } else {
                    a.startActivity(b);
                }
            }
            return new e_2(a);
        }

    }

}
