/*
 * Wraps the app's default SharedPreferences in static getters and setters, opening them from the
 * application context on first use. Setters write with apply(), and missing keys read as 0, false
 * or "". Setters for counts and email status post an AlertsCountUpdatedEvent on the default
 * EventBus after writing. logout unregisters push notifications, removes the per-account keys and
 * clears cookies, and the caller's callback runs once the cookies are gone.
 */
package net.mileren.chaino.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.greenrobot.eventbus.EventBus;

import net.mileren.chaino.ChainoApp;
import net.mileren.chaino.events.AlertsCountUpdatedEvent;
import net.mileren.chaino.events.Marker;
import net.mileren.chaino.services.PushNotificationService;

public class Prefs {

    /**
     * Filled lazily by getPreferences; every accessor here goes through that method.
     */
    private static SharedPreferences instance;

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static SharedPreferences getPreferences() {
        if (instance == null) {
            instance = PreferenceManager.getDefaultSharedPreferences(ChainoApp.appContext);
        }
        return instance;

    }

    public static int getInt(String key) {
        return getPreferences().getInt(key, 0);
    }

    public static long getLong(String key) {
        return getPreferences().getLong(key, 0L);
    }

    public static void removePreference(String key) {
        getPreferences().edit().remove(key).apply();
    }

    /**
     * A version never stored reads as 0, so the first change stores 1.
     */
    private static void incrementProfilePictureVersion() {
        Prefs.putInt("ProfilePictureVersion", Prefs.getInt("ProfilePictureVersion") + 1);
    }

    public static String getString(String key) {
        // A missing key returns an empty string, never null.
        return getPreferences().getString(key, "");
    }

    public static void setNotificationsUnreadCount(int count) {
        Prefs.putInt("NotificationsUnreadCount", count);
        // apply() updates the in-memory preferences at once, so a subscriber reading the count
        // after this event already sees the new value.
        EventBus.getDefault().post(new AlertsCountUpdatedEvent());
    }

    public static boolean isEmailVerified() {
        return Prefs.getBoolean("IsEmailVerified");
    }

    public static void onProfilePictureChanged() {
        // Bump the stored version and notify listeners.
        incrementProfilePictureVersion();
        // Listeners receive a Marker event for this change rather than an AlertsCountUpdatedEvent.
        EventBus.getDefault().post(new Marker());
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return getPreferences().getBoolean(key, false);
    }

    public static int getConversationsUnreadCount() {
        return Prefs.getInt("ConversationsUnreadCount");
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static void setConversationsUnreadCount(int count) {
        Prefs.putInt("ConversationsUnreadCount", count);
        EventBus.getDefault().post(new AlertsCountUpdatedEvent());
    }

    public static void setConnectionsUnreadCount(int count) {
        Prefs.putInt("ConnectionsUnreadCount", count);
        EventBus.getDefault().post(new AlertsCountUpdatedEvent());
    }

    public static void setEmailVerified(boolean isVerified) {
        Prefs.putBoolean("IsEmailVerified", isVerified);
        EventBus.getDefault().post(new AlertsCountUpdatedEvent());
    }

    /**
     * Equal timestamps are not older: with 1000 stored, an update at 1000 still overwrites, while
     * one at 999 is dropped. All three counts and the timestamp are stored together, followed by
     * one event.
     */
    public static void updateNotificationCounts(long timestamp, int notificationsCount, int messagesCount, int connectionRequestsCount) {
        // Ignore counts older than the ones already stored.
        if (Prefs.getLong("NotificationsCountsTimestamp") > timestamp) {
            return;
        }

        Prefs.putLong("NotificationsCountsTimestamp", timestamp);
        Prefs.putInt("NotificationsUnreadCount", notificationsCount);
        Prefs.putInt("ConversationsUnreadCount", messagesCount);
        Prefs.putInt("ConnectionsUnreadCount", connectionRequestsCount);
        EventBus.getDefault().post(new AlertsCountUpdatedEvent());
    }

    /**
     * The total covers notifications and connection requests; the conversations count is read on
     * its own through getConversationsUnreadCount.
     */
    public static int getTotalUnreadCount() {
        return Prefs.getInt("NotificationsUnreadCount") +
                Prefs.getInt("ConnectionsUnreadCount");
    }

    /**
     * Push notifications are unregistered first, then the account keys are removed and the cookies
     * cleared. The callback fires later, from the cookie clearing. Other keys, such as
     * ProfilePictureVersion and the "File_" sizes, are kept.
     */
    public static void logout(ResultCallback callback) {

        PushNotificationService.unregisterFromNotifications();

        removePreference("IsOnboardingDone");
        removePreference("hasOnboardingFbFriends");
        removePreference("IsEmailVerified");
        removePreference("NotificationsCountsTimestamp");
        removePreference("NotificationsUnreadCount");
        removePreference("ConversationsUnreadCount");
        removePreference("ConnectionsUnreadCount");

        CookieUtils.clearAllCookies(callback);
    }
}
