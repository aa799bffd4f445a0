/*
 * Runs the onboarding web page and bridges it to native features. The page's JavaScript asks for
 * the contacts permission, a Facebook login, an invitation or the end of onboarding, and answers
 * go back as jQuery document events fired through javascript: URLs. The ConnectivityFragment
 * overlay is wired so that going offline shows it, and coming back online reloads an unfinished
 * page after five seconds and then hides it. Activity and permission results are routed by request
 * code to the web view, the Facebook CallbackManager or the contacts helper. init needs webView
 * and connectivityFragment already set.
 */
package net.mileren.chaino;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

import net.mileren.chaino.services.CategoryService;
import net.mileren.chaino.services.ContactsSync;
import net.mileren.chaino.services.InvitationService;
import net.mileren.chaino.util.AppStartup;
import net.mileren.chaino.util.Prefs;
import net.mileren.chaino.util.ResultCallback;
import net.mileren.chaino.webviews.BaseWebView;
import net.mileren.chaino.webviews.WebViewCallback;

import timber.log.Timber;

public class OnboardingActivity extends ChainoBaseActivity {

    ConnectivityFragment connectivityFragment;

    BaseWebView webView;

    private CallbackManager callbackManager;
    private PermissionHost permissionCallback;

    Handler handler = null;

    /**
     * The JavaScript interface is added before the first loadUrl, since WebView exposes an added
     * object only to pages loaded after the call.
     */
    void init() {
        CategoryService.fetchCategories(null);
        setupWebView();
        setupConnectivityCallbacks();
        showOnboardingPage();
    }


    private void showOnboardingPage() {
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl("https://www.webapp.example/onboarding");
    }

    private void finishOnboarding() {
        goToHome();
    }

    /**
     * Saves the public category as LastSelectedCategoryId, which SpreaderActivity reads to build
     * its URL, then opens conversations and finishes so Back does not return here.
     */
    private void goToHome() {
        String categoryId = CategoryService.getPublicCategoryId();
        Prefs.putString("LastSelectedCategoryId", categoryId);
        HomeActivity_.createBuilder(this).setGoToConversations(true).setGoToAddPeople(false).start();
        finish();
    }

    /**
     * A new CallbackManager is created on each call and kept in the field; the login result
     * reaches the callback below only when onActivityResult hands it to this manager.
     */
    private void startFacebookLogin() {
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                String accessToken = loginResult.getAccessToken().getToken();
                Timber.d("cycle: LoginManager, onSuccess, accessToken: %s", accessToken);
                // The token goes through toJsStringLiteral so no character in it can end the
                // string and run as script.
                webView.loadUrl("javascript: $(document).trigger(EventNames.AppFetchedFacebookToken, [" + toJsStringLiteral(accessToken) + "]" + ");");
            }

            @Override
            public void onCancel() {
                Timber.d("cycle: facebook login canceled");
                sendFacebookFailure();
            }

            @Override
            public void onError(FacebookException error) {
                Timber.d(error, "cycle: facebook login failed error");
                sendFacebookFailure();
                Toast.makeText(OnboardingActivity.this, R.string.error_contacting_facebook, Toast.LENGTH_LONG).show();
            }
        });

        List<String> permissions = Arrays.asList("public_profile", "email", "user_friends");

        LoginManager.getInstance().logInWithReadPermissions(this, permissions);
    }

    private void sendFacebookFailure() {
        webView.loadUrl("javascript: $(document).trigger(EventNames.AppFacebookFetchFailed);");
    }

    private static String toJsStringLiteral(String value) {
        StringBuilder builder = new StringBuilder("'");
        for (char c : String.valueOf(value).toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                builder.append(c);
            } else {
                builder.append(String.format("\\u%04x", (int) c));
            }
        }
        return builder.append('\'').toString();
    }

    private void setupConnectivityCallbacks() {
        connectivityFragment.setOfflineListener(new ResultCallback() {
            @Override
            public void onResult(Object data) {
                connectivityFragment.showLayout();
            }
        });

        connectivityFragment.setOnlineListener(new ResultCallback() {
            @Override
            public void onResult(Object data) {
                // One Handler holds every online event's task, so onDestroy cancels them all.
                if (handler == null)
                    handler = new Handler();
                // Each online event posts its own task. After 5000 ms the page is reloaded only if
                // it is showing and had not finished loading, and then the overlay is hidden
                // whatever the reload does.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (webView.getVisibility() == View.VISIBLE && !webView.isLoadComplete()) {
                            webView.reload();
                        }
                        connectivityFragment.hideLayout();
                    }
                }, 5000);
            }
        });

        connectivityFragment.setRetryListener(new ResultCallback() {
            @Override
            public void onResult(Object data) {
                // Retry only reloads; the overlay is hidden by onPageLoaded or by the fragment's
                // delayed check.
                if (webView.getVisibility() == View.VISIBLE && !webView.isLoadComplete()) {
                    webView.reload();
                }
            }
        });
    }

    private void setupWebView() {
        webView.setNavigationListener(new WebViewCallback() {
            @Override
            public void onPageLoaded(String url, String callerId) {
                // Any finished page load hides the overlay and clears the fragment's pending
                // check.
                connectivityFragment.hideLayout();
            }


            @Override
            public void onErrorCleared(int errorCode, String callerId) {
                AppStartup.reportErrorCode(getApplicationContext(), errorCode);
            }

            @Override
            public void onViewDetached() {
            }

            @Override
            public void onProgressChanged(int progress, String callerId) {
            }

            @Override
            public void onViewAttached(View view) {
            }

            @Override
            public void onHistoryUpdated(String callerId) {
            }

            @Override
            public void onTitleChanged(String title, String callerId) {
            }

            @Override
            public void onLoadFailed(String callerId) {
            }

            @Override
            public void onNavigate(String callerId) {
            }


            @Override
            public boolean shouldHandleUrl(String url) {
                return false;
            }

            @Override
            public void showMessage(int messageId, String callerId) {
                Toast.makeText(OnboardingActivity.this, messageId, Toast.LENGTH_SHORT).show();
            }
        });

        // These methods are called from the page's JavaScript, under the name
        // BaseWebView.JS_INTERFACE_NAME.
        webView.addJavascriptInterface(new Object() {

            @SuppressWarnings("unused")
            @android.webkit.JavascriptInterface
            public void contactsPermission() {
                requestContacts();
            }

            @SuppressWarnings("unused")
            @android.webkit.JavascriptInterface
            public void fetchFacebookAccessToken() {
                startFacebookLogin();
            }

            @SuppressWarnings("unused")
            @JavascriptInterface
            public void onboardingDone() {
                finishOnboarding();
            }

            @SuppressWarnings("unused")
            @JavascriptInterface
            public void inviteVia() {
                InvitationService.shareOnboardingInvitation(OnboardingActivity.this);
            }

        }, BaseWebView.JS_INTERFACE_NAME);
    }

    /**
     * The host is kept in permissionCallback so that onRequestPermissionsResult can hand the same
     * object back for request code 333. It asks through the activity, not a fragment. A grant
     * starts a contact sync tagged androidAppOnboarding, and completion fires
     * ContactPermissionRequestComplete on the page.
     */
    public void requestContacts() {
        permissionCallback = new PermissionHost() {
            @Override
            public Fragment getPermissionFragment() {
                return null;
            }

            @Override
            public boolean shouldUseFragment() {
                return false;
            }

            @Override
            public Activity getActivity() {
                return OnboardingActivity.this;
            }

            @Override
            public void onPermissionFinished() {
                // loadUrl goes through runOnUiThread so it runs on the UI thread whichever thread
                // calls this.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript: $(document).trigger(EventNames.ContactPermissionRequestComplete);");
                    }
                });
            }

            @Override
            public void onPermissionGranted() {
                ContactsSync.syncContacts("androidAppOnboarding");
            }
        };

        ContactsPermissionHelper.requestContactsPermission(permissionCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result reaches the web view first, whatever its request code.
        webView.onActivityResult(requestCode, resultCode, data);

        // fetching facebook token
        if (callbackManager != null && !callbackManager.onActivityResult(requestCode, resultCode, data)) {
            sendFacebookFailure();
            Toast.makeText(OnboardingActivity.this, R.string.error_contacting_facebook, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the delayed online tasks so none runs against the web view after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only codes 999 and 333 are handled, and super is not called. For 999, a grant retries
        // the web view's file chooser.
        if (requestCode == 999) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                webView.retryFileChooser();
            } else {
                // the web view answers its waiting file input
                webView.onRequestPermissionsResult(requestCode, grantResults, this);
            }

        } else if (requestCode == 333) {
            ContactsPermissionHelper.onRequestPermissionsResult(permissionCallback, requestCode, permissions, grantResults);
        }
    }
}
