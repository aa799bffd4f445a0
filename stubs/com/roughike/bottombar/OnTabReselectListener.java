// Stand-in for com.roughike.bottombar.OnTabReselectListener of the BottomBar library
// (com.roughike:bottom-bar), which no registry here serves.
package com.roughike.bottombar;

/**
 * Told the id of the selected tab when it is tapped again.
 */
public interface OnTabReselectListener {

    void onTabReSelected(int tabId);
}
