/*
 * Hosts the alerts screen as two child web-view tabs, notifications and connection requests, in
 * the tab bar owned by HomeActivity_. setupWebView wires the children's callbacks, builds the tabs
 * and selects one, either from an intent extra or by unread counts. switchTab swaps the visible
 * child through a child fragment transaction. Child callbacks reach navigationCallback under this
 * fragment's class name, and most are dropped unless they come from currentFragment. Badges
 * refresh on AlertsCountUpdatedEvent between onStart and onStop.
 */
package net.mileren.chaino.fragments;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import net.mileren.chaino.HomeActivity_;
import net.mileren.chaino.R;
import net.mileren.chaino.events.AlertsCountUpdatedEvent;
import net.mileren.chaino.util.TabBadgeUtils;
import net.mileren.chaino.webviews.BaseWebView;
import net.mileren.chaino.webviews.WebViewCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlertsBaseFragment extends WebViewFragment {

    /**
     * Taken from the activity in setupTabs; it is null until then, which refreshTabBadges checks.
     */
    TabLayout tabLayout;
    NotificationsFragment_ notificationsFragment = new NotificationsFragment_();
    ConnectionsFragment connectionRequestsFragment = new ConnectionsFragment();
    /**
     * Starts as the notifications child, so the first switchTab hides it before showing the chosen
     * tab.
     */
    UnreadCountFragmentBase currentFragment = notificationsFragment;

    /**
     * Parent listener set through setNavigationListener; the child callbacks forward to it, so it
     * must be set before they fire.
     */
    WebViewCallback navigationCallback;

    private void selectTab(String category) {
        UnreadCountFragmentBase targetFragment = notificationsFragment;
        int targetIndex = 0;

        // Any other category keeps the defaults: the notifications child at index 0.
        switch (category) {
            case "Notification":
                targetFragment = notificationsFragment;
                targetIndex = 0;
                break;
            case "ConnectionRequest":
                targetFragment = connectionRequestsFragment;
                targetIndex = 1;
                break;
        }

        switchTab(targetFragment);
        // Removing the listener around select() keeps onTabSelected from switching again and
        // loading unread content; the listener is put back afterwards.
        removeTabListener();
        tabLayout.getTabAt(targetIndex).select();
        addTabListener();

        // load pending url after select tabs
        Intent intent = getActivity().getIntent();
        String urlToLoad = intent.getStringExtra("urlToLoad");
        // The extra is removed so it is used only once, and it is kept only when it shares the
        // target tab's origin.
        if (!TextUtils.isEmpty(urlToLoad)) {
            intent.removeExtra("urlToLoad");
            if (hasSameOrigin(urlToLoad, targetFragment.getRootUrl())) {
                // commit() in switchTab is asynchronous, so a newly added child has not built its
                // web view yet when this url is set.
                targetFragment.setPendingUrl(urlToLoad);
            }
        }
    }

    private static boolean hasSameOrigin(String url, String rootUrl) {
        Uri uri = Uri.parse(url);
        Uri root = Uri.parse(rootUrl);
        return uri.getScheme() != null && uri.getScheme().equalsIgnoreCase(root.getScheme())
                && uri.getHost() != null && uri.getHost().equalsIgnoreCase(root.getHost())
                && uri.getPort() == root.getPort()
                && uri.getUserInfo() == null;
    }

    private void removeTabListener() {
        tabLayout.setOnTabSelectedListener(null);
    }

    private void addTabListener() {
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switchTab((UnreadCountFragmentBase) tab.getTag());
                currentFragment.loadIfHasUnread();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                //ignore
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                //ignore
            }
        });
    }

    private void setupTabs() {
        HomeActivity_ homeActivity = ((HomeActivity_) getActivity());
        tabLayout = homeActivity.getTabLayout();
        // The tab bar belongs to the activity, so tabs left from earlier setups are removed first.
        tabLayout.removeAllTabs();

        int notificationsUnreadCount = notificationsFragment.getUnreadCount();
        TabLayout.Tab notificationsTab = tabLayout.newTab();
        notificationsTab.setCustomView(TabBadgeUtils.createTabView(getActivity(), R.string.Notifications, notificationsUnreadCount));
        // Each tab's tag holds its child; onTabSelected and refreshTabBadges cast it back. The
        // order, notifications then connections, fixes the indices 0 and 1 used elsewhere.
        notificationsTab.setTag(notificationsFragment);
        tabLayout.addTab(notificationsTab);

        int connectionsUnreadCount = connectionRequestsFragment.getUnreadCount();
        TabLayout.Tab connectionsTab = tabLayout.newTab();
        connectionsTab.setText(R.string.Connections);
        connectionsTab.setCustomView(TabBadgeUtils.createTabView(getActivity(), R.string.Connections, connectionsUnreadCount));
        connectionsTab.setTag(connectionRequestsFragment);
        tabLayout.addTab(connectionsTab);

        // Adding the listener only after the tabs exist keeps TabLayout's automatic selection of
        // the first added tab from triggering switchTab.
        addTabListener();

        showTabBar();
    }

    private void selectInitialTab() {
        Intent intent = getActivity().getIntent();
        String selectedTab = intent.getStringExtra("alertCategory");

        if (!TextUtils.isEmpty(selectedTab)) {
            // The category extra is removed so a later pass does not apply it again.
            intent.removeExtra("alertCategory");
            selectTab(selectedTab);
        } else {
            selectTabWithUnread();
        }
    }

    /**
     * Select a tab which has unread messages.
     * Always select the Notifications tab if both tabs have unread content.
     */
    private void selectTabWithUnread() {
        // Example: 0 unread notifications and 3 unread connections select index 1.
        int targetIndex = 0;
        UnreadCountFragmentBase targetFragment;
        boolean hasUnreadNotifications = notificationsFragment.getUnreadCount() > 0;
        boolean unreadConnections = connectionRequestsFragment.getUnreadCount() > 0;

        // always select notifications if unread, otherwise connections if unread, otherwise notifications.
        if (hasUnreadNotifications) {
            targetFragment = notificationsFragment;
        } else if (unreadConnections) {
            targetFragment = connectionRequestsFragment;
            targetIndex = 1;
        } else {
            targetFragment = notificationsFragment;
        }

        switchTab(targetFragment);
        removeTabListener();
        tabLayout.getTabAt(targetIndex).select();
        addTabListener();
    }

    private void setupWebCallbacks() {
        // Uses the runtime class name, so a subclass reports under its own name.
        String fragmentId = this.getClass().getSimpleName();

        WebViewCallback fragmentCallback = new WebViewCallback() {
            // At the root the alerts title is sent whichever child called; otherwise only the
            // current child's page title is passed on.
            @Override
            public void onTitleChanged(String title, String callerId) {
                if (!canGoBack()) {
                    // root url, use tab title
                    navigationCallback.onTitleChanged(getFragmentTitle(), fragmentId);
                } else if (callerId.equals(currentFragment.getClass().getSimpleName())) {
                    // not root url, use page title
                    navigationCallback.onTitleChanged(title, fragmentId);
                }
            }

            @Override
            public boolean shouldHandleUrl(String url) {
                // delegate to parent
                return navigationCallback.shouldHandleUrl(url);
            }

            @Override
            public void onHistoryUpdated(String callerId) {
                // callerId is compared with the visible child's class name, so events from the
                // hidden tab stop here.
                if (!callerId.equals(currentFragment.getClass().getSimpleName())) {
                    return;
                }

                navigationCallback.onHistoryUpdated(fragmentId);
                // Leaving a child's root page hides the shared tab bar. Returning to it restores
                // the alerts title and the bar, and marks the loaded tab's alerts as read.
                if (canGoBack()) {
                    // hide tab bar
                    if (getActivity() != null)
                        ((HomeActivity_) getActivity()).getTabLayout().setVisibility(View.GONE);
                } else {
                    // show tab bar
                    navigationCallback.onTitleChanged(getFragmentTitle(), fragmentId);
                    showTabBar();

                    // clear unread count if tab content is loaded
                    if (currentFragment.getUnreadCount() > 0) {
                        currentFragment.resetUnreadCount();
                    }
                }
            }

            @Override
            public void onLoadFailed(String callerId) {
                if (callerId.equals(currentFragment.getClass().getSimpleName())) {
                    navigationCallback.onLoadFailed(fragmentId);
                }
            }

            @Override
            public void onPageLoaded(String url, String callerId) {
                if (callerId.equals(currentFragment.getClass().getSimpleName())) {
                    navigationCallback.onPageLoaded(url, fragmentId);
                }
            }

            @Override
            public void onErrorCleared(int errorId, String callerId) {
                if (callerId.equals(currentFragment.getClass().getSimpleName())) {
                    navigationCallback.onErrorCleared(errorId, fragmentId);
                }
            }

            @Override
            public void onProgressChanged(int progress, String callerId) {
                if (callerId.equals(currentFragment.getClass().getSimpleName())) {
                    navigationCallback.onProgressChanged(progress, fragmentId);
                }
            }

            // Attach, detach and url handling are forwarded from either child without the
            // current-tab check.
            @Override
            public void onViewAttached(View view) {
                navigationCallback.onViewAttached(view);
            }

            @Override
            public void onViewDetached() {
                navigationCallback.onViewDetached();
            }

            @Override
            public void onNavigate(String callerId) {
                if (callerId.equals(currentFragment.getClass().getSimpleName())) {
                    navigationCallback.onNavigate(fragmentId);
                }
            }

            @Override
            public void showMessage(int messageId, String callerId) {
                if (callerId.equals(currentFragment.getClass().getSimpleName())) {
                    navigationCallback.showMessage(messageId, fragmentId);
                }
            }
        };

        // Both children share one callback; the callerId checks inside it tell them apart.
        notificationsFragment.setNavigationListener(fragmentCallback);
        connectionRequestsFragment.setNavigationListener(fragmentCallback);
    }

    /**
     * Shows the tab bar while this fragment is visible and at its root url.
     */
    private void showTabBar() {
        // Shown only when this fragment is visible and at its root url.
        // isHidden, not isVisible: onHiddenChanged(false) runs before the view is visible again.
        if (isAdded() && !isHidden() && !canGoBack()) {
            ((HomeActivity_) getActivity()).getTabLayout().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called every time the tab badges need to be updated.
     */
    private void refreshTabBadges() {
        if (tabLayout == null)
            return;

        // The bound 2 matches the two tabs added in setupTabs.
        for (int i = 0; i < 2; ++i) {
            UnreadCountFragmentBase fragment = (UnreadCountFragmentBase) tabLayout.getTabAt(i).getTag();
            TabBadgeUtils.setTabBadge(tabLayout.getTabAt(i), fragment.getUnreadCount());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers for count events only while resumed; unregistered in onStop().
        EventBus.getDefault().register(this);
        // The counts may have changed before it registered (its first tab is read as it is set up).
        refreshTabBadges();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean canGoBack() {
        // Back navigation, loading state, scrolling and the web view all refer to the visible
        // child.
        return currentFragment.canGoBack();
    }

    @Override
    public String getFragmentTitle() {
        if (getActivity() == null)
            return "";
        // Returns an empty string while detached, since the title comes from the activity's
        // resources.
        return getActivity().getString(R.string.alerts_fragment_title);
    }

    @Override
    public String getCurrentTitle() {
        String tabTitle = getFragmentTitle();
        return canGoBack() ? currentFragment.getCurrentTitle() : tabTitle;
    }

    @Override
    public void goBack() {
        currentFragment.goBack();
        // After a back step that reaches the child's root page, the alerts title and the tab bar
        // come back.
        if (!canGoBack()) {
            // return to root url
            navigationCallback.onTitleChanged(getFragmentTitle(), this.getClass().getSimpleName());
            // show the tab bar again
            showTabBar();
        }
    }

    @Override
    public boolean isLoading() {
        return currentFragment.isLoading();
    }

    @Override
    public void reload() {
        // A child is added only on its first switchTab, so the other child may not be attached
        // yet.
        if (notificationsFragment.isAdded()) {
            notificationsFragment.reload();
        }
        if (connectionRequestsFragment.isAdded()) {
            connectionRequestsFragment.reload();
        }
    }

    @Override
    public void reloadIfError() {
        if (notificationsFragment.isAdded()) {
            notificationsFragment.reloadIfError();
        }
        if (connectionRequestsFragment.isAdded()) {
            connectionRequestsFragment.reloadIfError();
        }
    }

    @Override
    public void scrollUpOrGoBack() {
        currentFragment.scrollUpOrGoBack();
    }

    @Override
    public BaseWebView getWebView() {
        return currentFragment.getWebView();
    }

    @Override
    void setupWebView() {
        setupWebCallbacks();
        // Callbacks are wired before the tabs are built and selected, because selecting a tab
        // calls refreshTab, which reports to those callbacks.
        setupTabs();
        selectInitialTab();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlertsCountUpdatedEvent(AlertsCountUpdatedEvent event) {
        refreshTabBadges();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            ((HomeActivity_) getActivity()).getTabLayout().setVisibility(View.GONE);
        } else {
            showTabBar();
            refreshTabBadges();
            // When shown again, the tab is reselected by unread counts, which can move the user
            // off the tab they last used. The chosen tab is then reloaded if it has unread items.
            selectTabWithUnread();
            if (currentFragment != null) {
                currentFragment.loadIfHasUnread();
            }
        }
    }

    /**
     * Hides the current tab fragment and shows the given one,
     * adding it to the container first if needed.
     *
     * @param newFragment Fragment to show
     */
    private void switchTab(UnreadCountFragmentBase newFragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        if (currentFragment != null)
            transaction.hide(currentFragment); // hide

        // currentFragment changes before the commit, so callbacks filtered on it already follow
        // the new tab.
        this.currentFragment = newFragment;
        if (!newFragment.isAdded())
            transaction.add(R.id.alertsFragmentsContainer, newFragment);
        transaction.show(newFragment); // show

        transaction.commit();
        // refreshTab pushes the new child's history state and title to the callbacks, and reloads
        // the child if its last load stalled.
        currentFragment.refreshTab();
    }


    /**
     * @param callback to handle callbacks
     */
    @Override
    public void setNavigationListener(WebViewCallback callback) {
        this.navigationCallback = callback;
    }
}
