package net.mileren.chaino;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import net.mileren.chaino.events.MessageEvent;
import net.mileren.chaino.services.OnboardingHelper;
import net.mileren.chaino.services.ProfileFetcher;
import net.mileren.chaino.services.SyncAccountHelper;
import net.mileren.chaino.util.CookieUtils;
import net.mileren.chaino.util.Prefs;
import net.mileren.chaino.util.ResultCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Launcher: shows the sign-in page to a signed-out user; a signed-in user goes on to onboarding
 * or home, depending on the onboarding status.
 */
public class SplashActivity extends ChainoBaseActivity {

    WebView webView;

    WebView uploadWebView;

    ImageView splashLogo;

    ConnectivityFragment verificationOverlay;

    /**
     * Runs once the views are bound, and again from the offline panel.
     */
    void startFlow() {
        setupConnectivityCallbacks();
        verificationOverlay.hideLayout();

        if (CookieUtils.isLoggedIn()) {
            continueSignedIn();
        } else {
            showSignInPage();
        }
    }

    private void showSignInPage() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The sign-in page sets the session cookie; once it is there the flow goes on,
                // and later page loads no longer restart it.
                if (CookieUtils.isLoggedIn()) {
                    view.setWebViewClient(new WebViewClient());
                    continueSignedIn();
                }
            }
        });

        splashLogo.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(signInUrl());
    }

    /**
     * The sign-in page, with the inviter of the install referrer (InstallListener) when one is
     * stored.
     */
    private String signInUrl() {
        String inviter = Prefs.getString("InstallReferrer");
        return TextUtils.isEmpty(inviter) ? "https://www.app.example/signin"
                : "https://www.app.example/signin?inviter=" + Uri.encode(inviter);
    }

    /**
     * An inviter that arrives while the sign-in page shows loads the page again with it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInviterEvent(MessageEvent event) {
        if (webView != null && webView.getVisibility() == View.VISIBLE) {
            webView.loadUrl(signInUrl());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void continueSignedIn() {
        // The logo shows while the onboarding status is decided.
        webView.setVisibility(View.GONE);
        splashLogo.setVisibility(View.VISIBLE);

        SyncAccountHelper.createSyncAccount(this);
        ProfileFetcher.fetchProfile(null);

        if (OnboardingHelper.isOnboardingDone()) {
            goToHome();
            return;
        }

        OnboardingHelper.fetchOnboardingStatus(new ResultCallback() {
            @Override
            public void onResult(Object isOnboardingDone) {
                if (Boolean.TRUE.equals(isOnboardingDone)) {
                    goToHome();
                } else {
                    goToOnboarding();
                }
            }
        }, new ResultCallback() {
            @Override
            public void onResult(Object error) {
                Timber.d("cycle: onboarding status failed: %s", error);
                verificationOverlay.showLayout();
            }
        });
    }

    private void goToHome() {
        HomeActivity_.createBuilder(this).start();
        finish();
    }

    private void goToOnboarding() {
        OnboardingActivity_.intentBuilder(this).start();
        finish();
    }

    private void setupConnectivityCallbacks() {
        verificationOverlay.setOfflineListener(new ResultCallback() {
            @Override
            public void onResult(Object data) {
                verificationOverlay.showLayout();
            }
        });

        verificationOverlay.setOnlineListener(new ResultCallback() {
            @Override
            public void onResult(Object data) {
                verificationOverlay.hideLayout();
                startFlow();
            }
        });

        verificationOverlay.setRetryListener(new ResultCallback() {
            @Override
            public void onResult(Object data) {
                startFlow();
            }
        });
    }
}
