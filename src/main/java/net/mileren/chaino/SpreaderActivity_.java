/*
 * Binds SpreaderActivity to its extras and views in a fixed order. Extras are copied into fields
 * before super.onCreate, the layout is set afterwards, and the resulting view notification assigns
 * webView and toolbar and calls initContent. The activity's own notifier is current only during
 * creation, so the listener registration made then stays with this instance. A replacement intent
 * re-reads the same extras, and the IntentBuilder writes the keys injectExtras reads.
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

/**
 * Subclass of SpreaderActivity that reads url, title and fromFloatingButton extras and reuses the
 * modal webview layout.
 */
public final class SpreaderActivity_
    extends SpreaderActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    private void initFromBundle(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier old = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(old);
        // Setting the layout after the notifier is restored still reaches this activity, since
        // setContentView notifies the instance notifier directly; that notification is what
        // triggers onViewChanged.
        setContentView(R.layout.activity_modal_webview);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewInjector.notifyViewChanged(this);
    }

    public static SpreaderActivity_.IntentBuilder intentBuilder(android.content.Context context) {
        return new SpreaderActivity_.IntentBuilder(context);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Only keys present in the new intent overwrite url, title and fromFloatingButton; absent
        // keys keep their previous values.
        injectExtras();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged(this);
    }

    private void injectExtras() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("urlToLoad")) {
                url = extras_.getString("urlToLoad");
            }
            if (extras_.containsKey("wkpNotificationUrl")) {
                title = extras_.getString("wkpNotificationUrl");
            }
            if (extras_.containsKey("fromFloatingButton")) {
                // The boolean is read only when the key exists, so an intent without it leaves
                // fromFloatingButton as it was rather than resetting it.
                fromFloatingButton = extras_.getBoolean("fromFloatingButton");
            }
        }
    }

    @Override
    public void onViewChanged(HasViews finder) {
        webView = finder.internalFindViewById(R.id.webView);
        toolbar = finder.internalFindViewById(R.id.toolbar);
        // Each call rebinds both views and runs initContent again, so initContent sees the views
        // from the layout just set.
        initContent();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<SpreaderActivity_.IntentBuilder>
    {

        private Fragment fragment;

        public IntentBuilder(android.content.Context context) {
            super(context, SpreaderActivity_.class);
        }

        /**
         * The fragment branch sends the result to a fragment; otherwise an activity context gets
         * startActivityForResult, and any other context gets a plain start with no result.
         */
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
         * Stored under "wkpNotificationUrl", which injectExtras reads into title.
         */
        public SpreaderActivity_.IntentBuilder setWkpNotificationUrl(String notificationUrl) {
            super.extra("wkpNotificationUrl", notificationUrl);
            return this;
        }

        /**
         * Pairs with the fromFloatingButton check in injectExtras; the value travels as a boolean
         * extra.
         */
        public SpreaderActivity_.IntentBuilder setFromFloatingButton(boolean fromFloatingButton) {
            super.extra("fromFloatingButton", fromFloatingButton);
            return this;
        }

    }

}
