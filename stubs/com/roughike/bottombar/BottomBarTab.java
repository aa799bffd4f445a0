// Stand-in for com.roughike.bottombar.BottomBarTab of the BottomBar library
// (com.roughike:bottom-bar), which no registry here serves.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One tab of a BottomBar, declared as its child in a layout: its android:text as the title, and a
 * badge with a count.
 */
public class BottomBarTab extends FrameLayout {

    private final TextView badge;

    public BottomBarTab(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence titleText = attributes.getText(0);
        attributes.recycle();

        TextView title = new TextView(context);
        title.setText(titleText);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        badge = new TextView(context);
        badge.setVisibility(View.GONE);
        addView(badge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /**
     * Shows the count on the badge; 0 (or less) hides the badge.
     */
    public void setBadgeCount(int count) {
        if (count > 0) {
            badge.setText(Integer.toString(count));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }
}
