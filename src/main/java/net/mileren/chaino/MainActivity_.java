/*
 * Wrapper for SplashActivity that installs the main layout after creation, then binds the webview,
 * upload webview, logo and connectivity fragment into inherited fields and starts the splash flow.
 * Binding goes through its own view notifier: the activity registers itself as a listener during
 * onCreate, and every setContentView variant fires the notification that reaches onViewChanged.
 */
package net.mileren.chaino;

import android.app.Activity;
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

public final class MainActivity_
    extends SplashActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    private void initFromBundle(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While the instance notifier is current, the registration in initFromBundle attaches this
        // activity to it; restoring the old notifier before setContentView keeps the registration
        // local to this instance.
        OnViewChangedNotifier old = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(old);
        // Setting the layout after super.onCreate means startFlow runs only once the views exist;
        // any later setContentView call binds again and calls startFlow again.
        setContentView(R.layout.activity_main);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewInjector.notifyViewChanged(this);
    }

    public static MainActivity_.IntentBuilder intentBuilder(android.content.Context context) {
        return new MainActivity_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        webView = finder.internalFindViewById(R.id.webView);
        uploadWebView = finder.internalFindViewById(R.id.dummyWebView);
        splashLogo = finder.internalFindViewById(R.id.logo);
        // The fragment is looked up through the support fragment manager and must be a
        // ConnectivityFragment, otherwise the cast throws.
        verificationOverlay = ((ConnectivityFragment)  findFragment(R.id.offlineFragment));
        startFlow();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged(this);
    }

    private Fragment findFragment(int fragmentId_) {
        return getSupportFragmentManager().findFragmentById(fragmentId_);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<MainActivity_.IntentBuilder>
    {

        private Fragment fragment;

        public IntentBuilder(android.content.Context context) {
            super(context, MainActivity_.class);
        }

        /**
         * A fragment routes the result to itself; without an activity context the intent is
         * started plainly and no result comes back.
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

    }

}
