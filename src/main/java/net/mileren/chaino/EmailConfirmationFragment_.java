/*
 * Binds EmailVerificationFragment to its layout. onCreateView keeps the parent's view or inflates
 * fragment_email_confirmation. onViewCreated notifies the fragment's notifier, and onViewChanged
 * then looks up the container, the message text and three buttons under rootView and attaches
 * their click handlers. onDestroyView clears rootView and every bound view, so lookups return null
 * until the next view is created.
 */
package net.mileren.chaino;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmailConfirmationFragment_ extends EmailVerificationFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();
    /**
     * The view returned by onCreateView; every lookup searches under it.
     */
    private View rootView;

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public <T extends View>

    T internalFindViewById(int id) {
        if (rootView == null) {
            // Returning null before a view exists lets onViewChanged leave the fields null instead
            // of failing.
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousInjectionHelper_ = OnViewChangedNotifier.replaceNotifier(injectionHelper);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjectionHelper_);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the parent takes precedence over this layout.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // With attachToRoot false, container only supplies layout params, because the fragment
            // manager adds the view itself.
            rootView = inflater.inflate(R.layout.fragment_email_confirmation, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs once rootView is set, so internalFindViewById can find the views.
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Fragments can outlive their views, so clearing these stops the fragment from holding
        // views after its view is gone.
        rootView = null;
        container = null;
        resendButton = null;
        changeEmailButton = null;
        closeButton = null;
        messageText = null;
    }

    @Override
    public void onViewChanged(HasViews finder) {
        container = finder.internalFindViewById(R.id.ConfirmEmailBoxLayout);
        resendButton = finder.internalFindViewById(R.id.ResendConfirmationEmailButton);
        changeEmailButton = finder.internalFindViewById(R.id.ChangeEmailButton);
        closeButton = finder.internalFindViewById(R.id.closeIconButton);
        messageText = finder.internalFindViewById(R.id.ConfirmEmailText);
        // Each button is optional, and a layout without it gets no handler. Resend calls
        // resendVerificationEmail, change-email calls dismissWithContinue, and close calls
        // dismissWithRetry.
        if (resendButton!= null) {
            resendButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EmailConfirmationFragment_.this.resendVerificationEmail();
                }
            });
        }
        if (changeEmailButton!= null) {
            changeEmailButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EmailConfirmationFragment_.this.dismissWithContinue();
                }
            });
        }
        if (closeButton!= null) {
            closeButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EmailConfirmationFragment_.this.dismissWithRetry();
                }
            });
        }
    }

}
