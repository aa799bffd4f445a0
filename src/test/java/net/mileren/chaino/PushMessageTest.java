package net.mileren.chaino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;

import com.google.firebase.messaging.RemoteMessage;

import net.mileren.chaino.network.CookieHttpDownloader;
import net.mileren.chaino.services.notifications.ChainoFCMListenerService;
import net.mileren.chaino.util.Prefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;

/** A push message becomes a notification, and its counts are stored. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * The payload's URL; the intents must carry it unchanged.
     */
    private static final String URL = "https://www.app-site.example/pulse/42";

    private ChainoFCMListenerService service;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        SiteStandIn.start();
        TestSupport.signIn("en");
        // Prefs keeps the first test's SharedPreferences in a static field, so clear what it holds.
        Prefs.getPreferences().edit().clear().commit();
        service = Robolectric.buildService(ChainoFCMListenerService.class).create().get();
        notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void messageIsNotifiedOnTheConversationsChannelAndItsCountsAreStored() throws Exception {
        Notification shown = receive("MessageSent", "Message", 1000L, 3, 2, 1);
        assertEquals("CHN_CONVERSATIONS_NOTIFICATION_CHANNEL", shown.getChannelId());
        assertEquals("Dana Quill", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("MessageSent", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(HomeActivity_.class.getName(), open.getComponent().getClassName());
        assertEquals("MessageSent", open.getStringExtra("wkpNotification"));
        assertEquals(URL, open.getStringExtra("urlToLoad"));
        // Masked so only these two flags are compared; others may be set too.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                open.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // Each payload count goes to its own pref: 3, 2 and 1 as sent.
        assertEquals(3, Prefs.getInt("NotificationsUnreadCount"));
        assertEquals(2, Prefs.getConversationsUnreadCount());
        assertEquals(1, Prefs.getInt("ConnectionsUnreadCount"));
    }

    @Test
    public void eachTypeOpensItsScreenOnItsChannel() throws Exception {
        // Each row: type, alertCategory, channel, screen, extra, and the extra's value.
        String[][] cases = {
                // type, alertCategory, channel, screen, extra, its value
                {"PrivatePulsesWkp", "Pulse", "GENERAL", "HomeActivity_", "spinnerCategoryId", "friends"},
                {"PulseNowWkp", "Pulse", "GENERAL", "SpreaderActivity_", "wkpNotificationUrl", URL},
                {"WeMissYouWkp", "Pulse", "GENERAL", "SpreaderActivity_", "wkpNotificationUrl", URL},
                {"HasFollowersWkp", "Pulse", "GENERAL", "SpreaderActivity_", "wkpNotificationUrl", URL},
                {"AddCategoryProfilePicWkp", "Pulse", "GENERAL", "HomeActivity_", "profilePicUrl", URL},
                {"CommunityPulsesWkp", "Pulse", "GENERAL", "HomeActivity_", "GoToCommunity", URL},
                {"NewFollower", "ConnectionRequest", "CONNECTION_REQUESTS", "HomeActivity_", "alertCategory", "ConnectionRequest"},
        };
        for (String[] c : cases) {
            // Every message shares timestamp 1000; an equal timestamp is not dropped.
            Notification shown = receive(c[0], c[1], 1000L, 0, 0, 0);
            // The type leads each assertion, so a failure names the row.
            assertEquals(c[0], "CHN_" + c[2] + "_NOTIFICATION_CHANNEL", shown.getChannelId());
            Intent open = shadowOf(shown.contentIntent).getSavedIntent();
            assertEquals(c[0], "net.mileren.chaino." + c[3], open.getComponent().getClassName());
            assertEquals(c[0], c[5], open.getStringExtra(c[4]));
        }
    }

    @Test
    public void countsOlderThanTheStoredOnesAreDropped() throws Exception {
        receive("Comment", "Pulse", 2000L, 5, 4, 3);
        // 1999 is older than the stored 2000, so all three counts are ignored.
        receive("Comment", "Pulse", 1999L, 9, 9, 9);
        assertEquals(5, Prefs.getInt("NotificationsUnreadCount"));
        // An equal timestamp replaces the stored counts.
        receive("Comment", "Pulse", 2000L, 1, 0, 0);
        assertEquals(1, Prefs.getInt("NotificationsUnreadCount"));
    }

    @Test
    public void imagesGetTheSiteCookiesOnlyFromTheSite() throws Exception {
        // openConnection is not public, so it is reached by reflection.
        Method open = CookieHttpDownloader.class.getDeclaredMethod("openConnection", Uri.class);
        open.setAccessible(true);
        CookieHttpDownloader downloader = new CookieHttpDownloader(RuntimeEnvironment.getApplication());
        HttpURLConnection site = (HttpURLConnection) open.invoke(downloader, Uri.parse(TestSupport.COOKIE_URL + "a.png"));
        // Under COOKIE_URL the request carries the cookies CookieManager holds for the site.
        assertEquals(CookieManager.getInstance().getCookie(TestSupport.COOKIE_URL), site.getRequestProperty("Cookie"));
        HttpURLConnection other = (HttpURLConnection) open.invoke(downloader, Uri.parse("https://images.elsewhere.example/a.png"));
        // Any other host gets no Cookie header.
        assertNull(other.getRequestProperty("Cookie"));
    }

    /**
     * The push host's part: hands the service a message as the site sends it (its text is the
     * type), then waits until the notification shows the sender's picture.
     */
    private Notification receive(String type, String alertCategory, long timestamp, int notificationsCount,
                                 int messagesCount, int connectionRequestsCount) throws Exception {
        JSONObject counts = new JSONObject().put("timestamp", timestamp).put("notificationsCount", notificationsCount)
                .put("messagesCount", messagesCount).put("connectionRequestsCount", connectionRequestsCount);
        JSONObject payload = new JSONObject().put("NotificationType", type).put("CategoryId", "friends")
                .put("NotificationImageURL", "https://www.social.example/profileimage/get").put("URL", URL)
                .put("NotificationCounts", counts);
        // Data keys as the site sends them; the payload is nested JSON sent as a string.
        service.onMessageReceived(new RemoteMessage.Builder("chaino@fcm.example").addData("actorName", "Dana Quill")
                .addData("messageToDisplay", type).addData("alertCategory", alertCategory)
                .addData("payload", payload.toString()).build());
        assertTrue(TestSupport.idleUntil(() -> shadowOf(notifications).getNotification("Dana Quill" + type, 1)
                .getLargeIcon() != null, 20000));
        return shadowOf(notifications).getNotification("Dana Quill" + type, 1);
    }
}
