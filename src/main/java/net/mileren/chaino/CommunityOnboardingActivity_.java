package net.mileren.chaino;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import b.j.a.d_2;
import g.a.a.a.e_2;
import g.a.a.b.a_2;
import g.a.a.b.b_2;
import g.a.a.b.c_2;
import net.mileren.chaino.webviews.BaseWebView;

/**
 * Copies intent extras and views onto fields of CommunityWebViewActivity.
 */
public final class CommunityOnboardingActivity_ extends CommunityWebViewActivity implements a_2, b_2 {

    private final c_2 injectionHelper = new c_2();

    /**
     * Called before super.onCreate, so urlToLoad and wkpNotificationUrl are set when the parent's
     * onCreate runs.
     */
    private void injectDependencies(Bundle savedInstanceState) {
        c_2.a((b_2) this);
        setupToolbar();
    }

    /**
     * Only keys present in the extras overwrite fields. Absent keys keep the current values, and
     * null extras change nothing.
     */
    private void setupToolbar() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("urlToLoad")) {
                this.urlToLoad = (extras_.getString("urlToLoad"));
            }
            if (extras_.containsKey("wkpNotificationUrl")) {
                this.wkpNotificationUrl = (extras_.getString("wkpNotificationUrl"));
            }
        }
    }

    public static CommunityOnboardingActivity_.IntentBuilder createBuilder(Context context) {
        return new CommunityOnboardingActivity_.IntentBuilder(context);
    }

    @Override
    public <T extends View>

    T b(int id) {
        // Unchecked cast. The caller's target type must match the view, or the assignment throws
        // ClassCastException.
        return ((T) (findViewById(id)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The returned value is kept and put back after super.onCreate, so the swap covers only
        // this activity's creation.
        c_2 previousInjectionHelper_ = c_2.a(injectionHelper);
        injectDependencies(savedInstanceState);
        CommunityOnboardingActivity_.super.onCreate(savedInstanceState);
        c_2.a(previousInjectionHelper_);
        // Runs after super.onCreate. The setContentView overrides then bind the views.
        setContentView(R.layout.activity_modal_webview);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injectionHelper.a((a_2) this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replaced intent re-reads the extras, so later setIntent calls can change urlToLoad.
        setupToolbar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injectionHelper.a((a_2) this);
    }

    @Override
    public void a(a_2 finder) {
        // Both views must be in the layout. initContent runs only after both fields are assigned.
        webView = (BaseWebView) finder.b(R.id.webView);
        toolbar = ((Toolbar) finder.b(R.id.toolbar));
        initContent();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injectionHelper.a((a_2) this);
    }

    public static class IntentBuilder extends g.a.a.a.a_2<CommunityOnboardingActivity_.IntentBuilder> {

        private d_2 fragment;

        public IntentBuilder(Context context) {
            super(context, CommunityOnboardingActivity_.class);
        }

        @Override
        public e_2 b(int requestCode) {
            // Only an Activity context is given the request code and options; any other context
            // just starts the activity.
            if (fragment != null) {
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
