package net.mileren.chaino;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import g.a.a.b.a_2;
import g.a.a.b.b_2;
import g.a.a.b.c_2;
import net.mileren.chaino.webviews.BaseWebView;

/**
 * Copies intent extras and views onto fields of SpreaderActivity.
 */
public final class ConversationSpreaderActivity_ extends SpreaderActivity implements a_2, b_2 {

    private final c_2 injectionHelper = new c_2();

    /**
     * Called before super.onCreate, so the URL fields are already set when the parent's onCreate
     * runs.
     */
    private void injectDependencies(Bundle savedInstanceState) {
        c_2.a((b_2) this);
        setupToolbar();
    }

    /**
     * Only keys present overwrite fields; null extras change nothing.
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

    @Override
    public <T extends View>

    T b(int id) {
        return ((T) (findViewById(id)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The returned value is restored after super.onCreate, which limits the swap to this
        // creation.
        c_2 previousInjectionHelper_ = c_2.a(injectionHelper);
        injectDependencies(savedInstanceState);
        ConversationSpreaderActivity_.super.onCreate(savedInstanceState);
        c_2.a(previousInjectionHelper_);
        // Every setContentView override binds views after the layout is set.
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
        setupToolbar();
    }

    @Override
    public void a(a_2 finder) {
        // initContent runs only after webView and toolbar are assigned.
        webView = (BaseWebView) finder.b(R.id.webView);
        toolbar = ((Toolbar) finder.b(R.id.toolbar));
        initContent();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injectionHelper.a((a_2) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injectionHelper.a((a_2) this);
    }

}
