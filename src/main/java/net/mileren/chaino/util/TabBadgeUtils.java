/*
 * Builds custom tab views from the tab_with_badge layout, each with a title and a count badge. It
 * also updates the badge later on a tab whose custom view came from that layout. Both paths use
 * applyBadgeCount, so hiding and showing follow one rule.
 */
package net.mileren.chaino.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import net.mileren.chaino.R;

public class TabBadgeUtils {

    public static View createTabView(Context context, int titleId, int badgeCount) {

        // The layout is inflated with a null parent, so layout params from the XML root are not
        // applied; the next statement sets them explicitly.
        FrameLayout tabView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.tab_with_badge, null);

        // tell the container to take tab width.
        tabView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // set title
        TextView title = tabView.findViewById(R.id.tab_text);
        title.setText(titleId);

        // set badge count
        TextView tabBadge = tabView.findViewById(R.id.tab_badge);
        applyBadgeCount(tabBadge, badgeCount);

        return tabView;
    }

    public static void setTabBadge(TabLayout.Tab tab, int badgeCount) {

        // get tab view
        View tabView = tab.getCustomView();
        // The tab's custom view must contain R.id.tab_badge, as views built by createTabView do.
        TextView tabBadge = tabView.findViewById(R.id.tab_badge);

        applyBadgeCount(tabBadge, badgeCount);
    }

    private static void applyBadgeCount(TextView badgeTextView, int badgeCount) {
        // A count of zero or below hides the badge with GONE, so it takes no space; a count of 3
        // shows "3".
        if (badgeCount > 0) {
            badgeTextView.setVisibility(View.VISIBLE);
            badgeTextView.setText(Integer.toString(badgeCount));
        } else {
            badgeTextView.setVisibility(View.GONE);
        }
    }
}
