package net.mileren.chaino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;

import net.mileren.chaino.services.notifications.ChainoInstanceIDListenerService;
import net.mileren.chaino.util.CookieUtils;
import net.mileren.chaino.util.Prefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's push registration: token refresh and logout. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushSessionTest.ShadowInstanceId.class)
public class PushSessionTest {

    /** Plays Firebase's part: no Play services here to hand out a token. */
    @Implements(FirebaseInstanceId.class)
    public static class ShadowInstanceId {
        @Implementation
        protected String getToken() {
            return "push-token-1";
        }
    }

    @Before
    public void setUp() {
        Prefs.getPreferences().edit().clear().commit();
        SiteStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        TestSupport.signIn("en");
    }

    @After
    public void clearPrefs() {
        Prefs.getPreferences().edit().clear().commit();
    }

    @Test
    public void aRefreshedTokenIsStoredAndTheSignedInDeviceRegistered() throws Exception {
        Robolectric.buildService(ChainoInstanceIDListenerService.class).create().startCommand(0, 1);

        assertEquals("push-token-1", Prefs.getString("fcmToken"));
        assertTrue(TestSupport.idleUntil(() -> registeredDevices().has("device-1"), 10000));
        JSONObject device = registeredDevices().getJSONObject("device-1");
        assertEquals("push-token-1", device.getString("ChannelUri"));
        assertEquals("android", device.getString("Platform"));
    }

    @Test
    public void logoutUnregistersClearsTheSessionAndCallsBackOnceTheCookiesAreGone() throws Exception {
        Prefs.putBoolean("IsOnboardingDone", true);
        Prefs.putInt("NotificationsUnreadCount", 3);
        Prefs.putInt("ProfilePictureVersion", 2);
        int unregistered = unregisteredDevices().length();
        String[] cookiesAtCallback = {"not called"};

        Prefs.logout(result -> cookiesAtCallback[0] = CookieUtils.getWebCookies());
        assertTrue(TestSupport.idleUntil(() -> cookiesAtCallback[0] == null, 10000));
        assertFalse(CookieUtils.isLoggedIn());
        assertFalse(Prefs.getBoolean("IsOnboardingDone"));
        assertEquals(0, Prefs.getInt("NotificationsUnreadCount"));
        assertEquals(2, Prefs.getInt("ProfilePictureVersion"));
        assertTrue(TestSupport.idleUntil(() -> unregisteredDevices().length() > unregistered, 10000));
        assertEquals("device-1", unregisteredDevices().getString(unregistered));
    }

    private static JSONObject registeredDevices() throws Exception {
        return new JSONObject(SiteStandIn.state()).getJSONObject("registeredDevices");
    }

    private static JSONArray unregisteredDevices() throws Exception {
        return new JSONObject(SiteStandIn.state()).getJSONArray("unregisteredDevices");
    }
}
