// Stand-in for com.roughike.bottombar.BottomBar of the BottomBar library
// (com.roughike:bottom-bar), which no registry here serves.
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A horizontal bar whose child views are its BottomBarTabs. The first tab starts selected.
 * Selecting another tab marks it and tells the OnTabSelectListener its id; tapping the selected
 * tab tells the OnTabReselectListener.
 */
public class BottomBar extends LinearLayout {

    private OnTabSelectListener onTabSelectListener;
    private OnTabReselectListener onTabReselectListener;
    private BottomBarTab currentTab;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        if (child instanceof BottomBarTab) {
            final BottomBarTab tab = (BottomBarTab) child;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tab == currentTab) {
                        if (onTabReselectListener != null) {
                            onTabReselectListener.onTabReSelected(tab.getId());
                        }
                    } else {
                        selectTab(tab);
                    }
                }
            });

            if (currentTab == null) {
                currentTab = tab;
                tab.setSelected(true);
            }
        }
    }

    /**
     * The listener is told the current tab at once, then every newly selected tab.
     */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;

        if (listener != null && currentTab != null) {
            listener.onTabSelected(currentTab.getId());
        }
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        onTabReselectListener = listener;
    }

    /**
     * Selects the tab with this id; selecting the current tab again does nothing.
     */
    public void selectTabWithId(int tabId) {
        BottomBarTab tab = getTabWithId(tabId);
        if (tab != null && tab != currentTab) {
            selectTab(tab);
        }
    }

    /**
     * The tab with this id, or null when no tab has it.
     */
    public BottomBarTab getTabWithId(int tabId) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BottomBarTab && child.getId() == tabId) {
                return (BottomBarTab) child;
            }
        }
        return null;
    }

    /**
     * The id of the selected tab, or View.NO_ID while the bar has no tabs.
     */
    public int getCurrentTabId() {
        return currentTab != null ? currentTab.getId() : View.NO_ID;
    }

    private void selectTab(BottomBarTab tab) {
        if (currentTab != null) {
            currentTab.setSelected(false);
        }
        currentTab = tab;
        tab.setSelected(true);

        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(tab.getId());
        }
    }
}
