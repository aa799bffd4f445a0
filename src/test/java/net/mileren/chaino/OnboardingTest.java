package net.mileren.chaino;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;

import net.mileren.chaino.util.Prefs;
import net.mileren.chaino.webviews.BaseWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Onboarding: the page's four calls on the JavaScript interface. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    private OnboardingActivity_ activity;

    @Before
    public void openOnboarding() {
        Prefs.getPreferences().edit().clear().commit();
        SiteStandIn.start();
        TestSupport.signIn("en");
        activity = Robolectric.buildActivity(OnboardingActivity_.class).setup().get();
    }

    @After
    public void clearSession() {
        AccessToken.setCurrentAccessToken(null);
        Prefs.getPreferences().edit().clear().commit();
    }

    @Test
    public void pageDoneStoresThePublicCategoryAndOpensHome() throws Exception {
        assertEquals("https://www.webapp.example/onboarding", shadowOf(activity.webView).getLastLoadedUrl());
        page("onboardingDone");

        assertEquals("public", Prefs.getString("LastSelectedCategoryId"));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity_.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("goToConversations", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void contactsPermissionAsksThenPostsTheContactsAndTellsThePage() throws Exception {
        page("contactsPermission");
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(333, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, request.requestedPermissions);

        int posted = sent("contactsPosted").length();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity.onRequestPermissionsResult(333, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("javascript: $(document).trigger(EventNames.ContactPermissionRequestComplete);",
                shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(TestSupport.idleUntil(() -> sent("contactsPosted").length() > posted, 10000));
        JSONObject post = sent("contactsPosted").getJSONObject(posted);
        assertEquals("androidAppOnboarding", post.getString("contactsSource"));
        assertEquals("registration", post.getString("syncingAt"));
        assertTrue(Prefs.getBoolean("ContactsPermissionRequestedBefore"));
    }

    @Test
    public void dismissingTheRationaleStillTellsThePage() throws Exception {
        page("contactsPermission");
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript: $(document).trigger(EventNames.ContactPermissionRequestComplete);",
                shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void facebookLoginSendsTheFailureOrTheTokenBackToThePage() throws Exception {
        page("fetchFacebookAccessToken");
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals("javascript: $(document).trigger(EventNames.AppFacebookFetchFailed);",
                shadowOf(activity.webView).getLastLoadedUrl());

        page("fetchFacebookAccessToken");
        login = shadowOf(activity).getNextStartedActivityForResult().intent;
        LoginClient.Request request = login.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken token = new AccessToken("t0k'en", FacebookSdk.getApplicationId(), "42", request.getPermissions(),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        Intent result = new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, result);
        // The token reaches the script as a quoted string literal, its quote escaped.
        assertEquals("javascript: $(document).trigger(EventNames.AppFetchedFacebookToken, ['t0k\\u0027en']);",
                shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void inviteViaOpensTheShareChooserAndLogsTheUsage() throws Exception {
        Prefs.putString("userId", "10 01");
        int logged = sent("inviteLinkUsage").length();
        page("inviteVia");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?method=androidAppOnboarding&inviter=10%2001"));
        assertTrue(TestSupport.idleUntil(() -> sent("inviteLinkUsage").length() > logged, 10000));
        assertEquals("Android App - onboarding", sent("inviteLinkUsage").getString(logged));
    }

    /** The page calls the interface the activity registered. */
    private void page(String method) throws Exception {
        Object bridge = shadowOf(activity.webView).getJavascriptInterface(BaseWebView.JS_INTERFACE_NAME);
        java.lang.reflect.Method call = bridge.getClass().getMethod(method);
        call.setAccessible(true);
        call.invoke(bridge);
    }

    private static JSONArray sent(String key) throws Exception {
        return new JSONObject(SiteStandIn.state()).getJSONArray(key);
    }
}
