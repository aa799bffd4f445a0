package net.mileren.chaino.util;

import org.greenrobot.eventbus.EventBus;

import net.mileren.chaino.ChainoApp;
import net.mileren.chaino.events.AlertsCountUpdatedEvent;
import net.mileren.chaino.events.Marker;
import net.mileren.chaino.services.PushNotificationService;

/**
 * Static preference access; unset keys read as 0, 0L, false or "".
 */
public class Prefs {

    private static f.a.a.a_2 instance;

    public static void putString(String key, String value) {
        getPreferences().a(key, value);
    }

    /**
     * Lazily created and not synchronized, so concurrent first calls can build two instances.
     */
    public static f.a.a.a_2 getPreferences() {
        if (instance == null) {
            instance = new f.a.a.a_2(ChainoApp.b);
        }
        return instance;

    }

    public static int getInt(String key) {
        return getPreferences().b(key, 0);
    }

    public static long getLong(String key) {
        return getPreferences().b(key, 0L);
    }

    public static void removePreference(String key) {
        getPreferences().b(key);
    }

    private static void incrementProfilePictureVersion() {
        Prefs.putInt("ProfilePictureVersion", Prefs.getInt("ProfilePictureVersion") + 1);
    }

    public static String getString(String key) {
        return getPreferences().b(key, "");
    }

    public static void setNotificationsUnreadCount(int count) {
        Prefs.putInt("NotificationsUnreadCount", count);
        // Each unread-count setter posts AlertsCountUpdatedEvent so badges refresh.
        EventBus.b().a(new AlertsCountUpdatedEvent());
    }

    public static boolean isEmailVerified() {
        return Prefs.getBoolean("IsEmailVerified");
    }

    public static void onProfilePictureChanged() {
        // Bump the stored version and notify listeners.
        incrementProfilePictureVersion();
        EventBus.b().a(new Marker());
    }

    public static void putInt(String key, int value) {
        getPreferences().a(key, value);
    }

    public static void putLong(String key, long value) {
        getPreferences().a(key, value);
    }

    public static boolean getBoolean(String key) {
        return getPreferences().b(key, false);
    }

    public static int getConversationsUnreadCount() {
        return Prefs.getInt("ConversationsUnreadCount");
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().a(key, value);
    }

    public static void setConversationsUnreadCount(int count) {
        Prefs.putInt("ConversationsUnreadCount", count);
        EventBus.b().a(new AlertsCountUpdatedEvent());
    }

    public static void setConnectionsUnreadCount(int count) {
        Prefs.putInt("ConnectionsUnreadCount", count);
        EventBus.b().a(new AlertsCountUpdatedEvent());
    }

    public static void setEmailVerified(boolean isVerified) {
        Prefs.putBoolean("IsEmailVerified", isVerified);
        EventBus.b().a(new AlertsCountUpdatedEvent());
    }

    /**
     * Updates that are older are dropped; an equal timestamp is still applied, so a repeated
     * update overwrites the stored counts.
     */
    public static void updateNotificationCounts(long cachePostponedTimestamp, int pendingNotifications, int pendingMessages, int pendingInvitesAndPostponed) {
        // Ignore counts older than the ones already stored.
        if (Prefs.getLong("NotificationsCountsTimestamp") > cachePostponedTimestamp) {
            return;
        }

        Prefs.putLong("NotificationsCountsTimestamp", cachePostponedTimestamp);
        Prefs.putInt("NotificationsUnreadCount", pendingNotifications);
        Prefs.putInt("ConversationsUnreadCount", pendingMessages);
        Prefs.putInt("ConnectionsUnreadCount", pendingInvitesAndPostponed);
        EventBus.b().a(new AlertsCountUpdatedEvent());
    }

    public static int getTotalUnreadCount() {
        // Conversations are not part of this total.
        return Prefs.getInt("NotificationsUnreadCount") +
                Prefs.getInt("ConnectionsUnreadCount");
    }

    /**
     * Unregisters push, then clears the session prefs; the callback runs only after the cookies
     * have been cleared and flushed. ProfilePictureVersion and the cached file sizes remain.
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
