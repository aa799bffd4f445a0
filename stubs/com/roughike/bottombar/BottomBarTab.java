// Stand-in for com.roughike.bottombar.BottomBarTab of the BottomBar library
// (com.roughike:bottom-bar), which no registry here serves.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

/**
 * One tab of a BottomBar, declared as its child in a layout: its android:text as the title, on one
 * line, in the theme's primary colour while selected and grey otherwise, and a red badge with a
 * count.
 */
public class BottomBarTab extends FrameLayout {

    private static final int INACTIVE_COLOR = 0xFF757575;
    private static final int BADGE_COLOR = 0xFFD32F2F;

    private final TextView badge;

    public BottomBarTab(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence titleText = attributes.getText(0);
        attributes.recycle();

        TypedValue primary = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorPrimary, primary, true);

        TextView title = new TextView(context);
        title.setText(titleText);
        title.setGravity(Gravity.CENTER);
        title.setMaxLines(1);
        title.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{primary.data, INACTIVE_COLOR}));
        // A long title shrinks to fit the tab's width rather than break.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(title, 8, 14, 1, TypedValue.COMPLEX_UNIT_SP);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, dp(24), Gravity.CENTER));

        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(BADGE_COLOR);
        bubble.setCornerRadius(dp(9));
        badge = new TextView(context);
        badge.setBackground(bubble);
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        badge.setGravity(Gravity.CENTER);
        badge.setMinWidth(dp(18));
        badge.setPadding(dp(4), 0, dp(4), 0);
        badge.setVisibility(View.GONE);
        LayoutParams badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(18), Gravity.TOP | Gravity.END);
        badgeParams.setMargins(0, dp(4), dp(4), 0);
        addView(badge, badgeParams);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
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
