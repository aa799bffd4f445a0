package net.mileren.chaino;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import net.mileren.chaino.services.EmailVerificationService;
import net.mileren.chaino.services.dto.EmailVerification;
import net.mileren.chaino.util.AppStartup;
import net.mileren.chaino.util.Prefs;
import net.mileren.chaino.util.ResultCallback;

/**
 * Banner asking the user to confirm the e-mail address. It shows only while the site says the
 * address is not verified, and checks again each time the home resumes.
 */
public class EmailVerificationFragment extends Fragment {

    FrameLayout container;

    Button resendButton;

    Button changeEmailButton;

    ImageButton closeButton;

    TextView messageText;

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            checkEmailVerified();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            checkEmailVerified();
        }
    }

    /**
     * A known verified address needs no request. The answer may arrive after the view is gone, so
     * it is dropped then.
     */
    private void checkEmailVerified() {
        if (Prefs.isEmailVerified()) {
            hideBox();
            return;
        }

        EmailVerificationService.checkEmailVerified(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                EmailVerification emailVerification = (EmailVerification) result;
                // An unparseable answer leaves the box hidden.
                if (emailVerification == null) {
                    hideBox();
                    return;
                }

                if (emailVerification.getIsEmailVerified()) {
                    Prefs.setEmailVerified(true);
                    hideBox();
                } else {
                    showBox(emailVerification.getCurrentUserEmail());
                }
            }
        });
    }

    private void showBox(String email) {
        if (container == null || !isAdded()) {
            return;
        }
        messageText.setText(getString(R.string.confirm_email_message, email));
        container.setVisibility(View.VISIBLE);
    }

    private void hideBox() {
        if (container == null) {
            return;
        }
        container.setVisibility(View.GONE);
    }

    void resendVerificationEmail() {
        EmailVerificationService.resendVerificationEmail(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                AppStartup.showToast(ChainoApp.appContext.getString(R.string.confirmation_email_sent), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * The address is changed on the site's profile page.
     */
    void dismissWithContinue() {
        hideBox();
        ModalWebViewActivity_.intentBuilder(getActivity()).setUrlToLoad("https://www.app.example/profile").start();
    }

    /**
     * Hidden until the next resume, which checks again.
     */
    void dismissWithRetry() {
        hideBox();
    }
}
