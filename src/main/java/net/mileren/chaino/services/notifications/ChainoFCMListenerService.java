package net.mileren.chaino.services.notifications;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import net.mileren.chaino.services.PushNotificationService;
import net.mileren.chaino.util.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Catches the notifications sent by Firebase.
 */
public class ChainoFCMListenerService extends FirebaseMessagingService {
    /**
     * Called when a message has been received. Reads the message data,
     * displays the notification and stores the notification counts.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Initialize data elements
        Map<String, String> data = remoteMessage.getData();

        try {
            // "payload" holds JSON as a string. If it is malformed, JSONException ends the handler
            // before anything is shown or stored.
            JSONObject payload = new JSONObject(data.get("payload"));
            // CategoryId is read only for "PrivatePulsesWkp"; other types pass an empty string.
            String categoryId = "";
            if (payload.getString("NotificationType").equals("PrivatePulsesWkp"))
                categoryId = payload.getString("CategoryId");

            // Call intent helper class and UI helper class to build all values and intents.
            PushNotificationService.handleNotification(data.get("actorName"), data.get("messageToDisplay"), payload.getString("NotificationImageURL"), data.get("alertCategory"), payload.getString("URL"), payload.getString("NotificationType"), categoryId);
            // Counts are stored after the notification is shown. A missing NotificationCounts
            // leaves the notification up but the counts unchanged.
            Prefs.updateNotificationCounts(
                    payload.getJSONObject("NotificationCounts").getLong("timestamp"),
                    payload.getJSONObject("NotificationCounts").getInt("notificationsCount"),
                    payload.getJSONObject("NotificationCounts").getInt("messagesCount"),
                    payload.getJSONObject("NotificationCounts").getInt("connectionRequestsCount"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
