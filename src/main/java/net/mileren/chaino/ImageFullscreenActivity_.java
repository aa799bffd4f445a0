/*
 * Wrapper around ImageFullscreenActivity that copies the "imageUrl" intent extra into the
 * inherited imageUrl field, both at creation and whenever the intent is replaced. It relays every
 * setContentView variant to its own view notifier. Its IntentBuilder is created from a fragment,
 * so results of a startForResult launch go back to that fragment. Unlike the other wrappers it
 * neither registers itself for view changes nor sets a layout itself.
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
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImageFullscreenActivity_
    extends ImageFullscreenActivity
    implements HasViews
{

    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    private void initFromBundle(Bundle savedInstanceState) {
        injectExtras();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance notifier is made current while extras are read and the superclass onCreate
        // runs, so listeners registered in that window attach to it; the previous notifier is
        // restored afterwards.
        OnViewChangedNotifier old = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(old);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewInjector.notifyViewChanged(this);
    }

    public static ImageFullscreenActivity_.IntentBuilder intentBuilder(Fragment fragment) {
        return new ImageFullscreenActivity_.IntentBuilder(fragment);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Replacing the intent re-reads imageUrl, but a new intent without the key leaves the old
        // value in place.
        injectExtras();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // A caller asking for the wrong view type fails with ClassCastException at the assignment,
        // not here.
        return findViewById(id);
    }

    private void injectExtras() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("imageUrl")) {
                imageUrl = extras_.getString("imageUrl");
            }
        }
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<ImageFullscreenActivity_.IntentBuilder>
    {

        private Fragment fragment;

        public IntentBuilder(Fragment fragment) {
            // The fragment's host activity serves as the intent's context.
            super(fragment.getActivity(), ImageFullscreenActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With a fragment the result is routed to it; a non-activity context cannot receive
            // results, so it falls back to a plain start and the request code is dropped.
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

        public ImageFullscreenActivity_.IntentBuilder setImageUrl(String imageUrl) {
            super.extra("imageUrl", imageUrl);
            return this;
        }

    }

}
