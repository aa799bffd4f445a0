package net.mileren.chaino;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import g.a.a.b.a_2;
import g.a.a.b.b_2;
import g.a.a.b.c_2;

/**
 * Binds the email confirmation views and click handlers onto EmailVerificationFragment fields.
 */
public final class EmailConfirmationFragment_ extends EmailVerificationFragment implements a_2, b_2 {

    private final c_2 injectionHelper = new c_2();
    private View rootView;

    private void injectDependencies(Bundle savedInstanceState) {
        c_2.a((b_2) this);
    }

    @Override
    public <T extends View>

    T b(int id) {
        // Returns null before the view exists or after it is released, so binding at those times
        // assigns nothing.
        if (rootView == null) {
            return (null);
        }
        return ((T) (rootView.findViewById(id)));
    }

    @Override
    public void c(Bundle savedInstanceState) {
        // The returned value is restored after the parent call, so the swap covers only this call.
        c_2 previousInjectionHelper_ = c_2.a(injectionHelper);
        injectDependencies(savedInstanceState);
        super.c(savedInstanceState);
        c_2.a(previousInjectionHelper_);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used if it made one. Otherwise fragment_email_confirmation is
        // inflated without attaching, since the container is only a layout parent.
        rootView = super.a(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_email_confirmation, container, false);
        }
        return rootView;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        // Binding runs once rootView is set, so b can find the views.
        injectionHelper.a((a_2) this);
    }

    @Override
    public void N() {
        super.N();
        rootView = null;
        container = null;
        confirmButton = null;
        cancelButton = null;
        closeButton = null;
        messageText = null;
    }

    @Override
    public void a(a_2 finder) {
        container = ((FrameLayout) finder.b(R.id.ConfirmEmailBoxLayout));
        confirmButton = ((Button) finder.b(R.id.ResendConfirmationEmailButton));
        cancelButton = ((Button) finder.b(R.id.ChangeEmailButton));
        closeButton = ((ImageButton) finder.b(R.id.closeIconButton));
        messageText = ((TextView) finder.b(R.id.ConfirmEmailText));
        // A button absent from the layout is left without a handler instead of failing.
        if (confirmButton!= null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EmailConfirmationFragment_.this.resendVerificationEmail();
                }
            });
        }
        if (cancelButton!= null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {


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
