package net.mileren.chaino.services.notifications;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import logging.util.AppLog;
import net.mileren.chaino.services.PushNotificationService;
import net.mileren.chaino.util.Prefs;

/**
 * Stores each new FCM token in Prefs and registers for notifications again whenever it changes.
 */
public class ChainoInstanceIDListenerService extends FirebaseInstanceIdService {

    /**
     * Called when the InstanceID token is updated, including when
     * it is first generated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        AppLog.log("JORDAN :: Refreshed token: " + refreshedToken);
        // Save the InstanceID Key to shared preferences.
        Prefs.putString("fcmToken", refreshedToken);
        // Subscribe to the notifications topic.
        PushNotificationService.registerForNotifications();
    }
}
