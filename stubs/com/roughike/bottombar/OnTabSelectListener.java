// Stand-in for com.roughike.bottombar.OnTabSelectListener of the BottomBar library
// (com.roughike:bottom-bar), which no registry here serves.
package com.roughike.bottombar;

/**
 * Told the id of the tab that became selected.
 */
public interface OnTabSelectListener {

    void onTabSelected(int tabId);
}
