/*
 * Wrapper for ModalWebViewActivity that copies intent extras into its url and title fields and
 * sets the modal webview layout. It then binds the webview and toolbar and calls initContent.
 * Extras are read before super.onCreate and again on setIntent, so the fields are ready before the
 * views are bound. Its IntentBuilder launches the activity with a URL to load.
 */
package net.mileren.chaino;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ModalWebViewActivity_
    extends ModalWebViewActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    private void initFromBundle(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are applied before super.onCreate, so the superclass already sees url and title
        // during its own creation.
        injectExtras();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier old = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(old);
        // The layout is set last, and the notification it triggers reaches onViewChanged, so
        // initContent runs with webView and toolbar already assigned.
        setContentView(R.layout.activity_modal_webview);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewInjector.notifyViewChanged(this);
    }

    public static ModalWebViewActivity_.IntentBuilder intentBuilder(android.content.Context context) {
        return new ModalWebViewActivity_.IntentBuilder(context);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent updates url and title; keys it lacks keep their earlier values, and
        // nothing in this method reloads the page.
        injectExtras();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        webView = finder.internalFindViewById(R.id.webView);
        toolbar = finder.internalFindViewById(R.id.toolbar);
        // Each notification rebinds the views and calls initContent again, so a second
        // setContentView repeats the setup.
        initContent();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged(this);
    }

    /**
     * Only keys present in the bundle overwrite fields; with no extras at all, both fields keep
     * their current values.
     */
    private void injectExtras() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("urlToLoad")) {
                url = extras_.getString("urlToLoad");
            }
            if (extras_.containsKey("wkpNotificationUrl")) {
                title = extras_.getString("wkpNotificationUrl");
            }
        }
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<ModalWebViewActivity_.IntentBuilder>
    {

        private Fragment fragment;

        public IntentBuilder(android.content.Context context) {
            super(context, ModalWebViewActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity)context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * injectExtras reads this value back into url under the same "urlToLoad" key.
         */
        public ModalWebViewActivity_.IntentBuilder setUrlToLoad(String urlToLoad) {
            super.extra("urlToLoad", urlToLoad);
            return this;
        }

    }

}
