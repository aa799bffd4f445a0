/*
 * Wrapper for OnboardingActivity that sets the onboarding layout after creation, then binds the
 * webview and the connectivity fragment into inherited fields and calls init. Binding is driven by
 * its own notifier: the activity registers as a listener while that notifier is current during
 * onCreate, and every setContentView variant notifies it.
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

public final class OnboardingActivity_
    extends OnboardingActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    private void initFromBundle(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier in only for initFromBundle and super.onCreate ties the listener
        // registration to this instance; the previous notifier is put back before the layout is
        // set.
        OnViewChangedNotifier old = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(old);
        // init therefore runs after super.onCreate, with the views present; calling setContentView
        // again repeats the binding and init.
        setContentView(R.layout.activity_onboarding);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewInjector.notifyViewChanged(this);
    }

    public static OnboardingActivity_.IntentBuilder intentBuilder(android.content.Context context) {
        return new OnboardingActivity_.IntentBuilder(context);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        webView = finder.internalFindViewById(R.id.webView);
        // The fragment with id offlineFragment is expected in this layout; a fragment of another
        // type makes the cast throw, and a missing one leaves the field null.
        connectivityFragment = ((ConnectivityFragment)  findFragment(R.id.offlineFragment));
        init();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged(this);
    }

    private Fragment findFragment(int fragmentId_) {
        return getSupportFragmentManager().findFragmentById(fragmentId_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<OnboardingActivity_.IntentBuilder>
    {

        private Fragment fragment;

        public IntentBuilder(android.content.Context context) {
            super(context, OnboardingActivity_.class);
        }

        /**
         * Fragment first, then an activity for a result, otherwise a plain start where the request
         * code has no effect.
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
