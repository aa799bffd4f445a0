package net.mileren.chaino.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.provider.Settings;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import net.mileren.chaino.ChainoApp;
import net.mileren.chaino.R;
import net.mileren.chaino.network.CookieStringRequest;
import net.mileren.chaino.network.RequestQueueManager;
import net.mileren.chaino.services.notifications.NotificationHelper;
import net.mileren.chaino.util.CookieUtils;
import net.mileren.chaino.util.Prefs;

import timber.log.Timber;

public class PushNotificationService {

    /**
     * Notification channels exist only from API 26 on; earlier versions skip this. Creating a
     * channel that already exists does not duplicate it.
     */
    private static void createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = ChainoApp.appContext.getSystemService(NotificationManager.class);
            // Create the general channel
            notificationManager.createNotificationChannel(
                    new NotificationChannel(
                            "CHN_GENERAL_NOTIFICATION_CHANNEL",
                            ChainoApp.appContext.getString(R.string.general_nontification_channel_name),
                            // Importance
                            NotificationManager.IMPORTANCE_DEFAULT)
            );

            // Create the conversations channel
            notificationManager.createNotificationChannel(
                    new NotificationChannel(
                            "CHN_CONVERSATIONS_NOTIFICATION_CHANNEL",
                            ChainoApp.appContext.getString(R.string.Conversations),
                            // Importance
                            NotificationManager.IMPORTANCE_MAX)
            );

            // Create the connection requests channel
            notificationManager.createNotificationChannel(
                    new NotificationChannel(
                            "CHN_CONNECTION_REQUESTS_NOTIFICATION_CHANNEL",
                            ChainoApp.appContext.getString(R.string.ConnectionRequests),
                            // Importance
                            NotificationManager.IMPORTANCE_HIGH)
            );


        }
    }

    /**
     * Needs both a stored push token and a logged-in session; otherwise it only logs and returns.
     */
    public static void registerForNotifications() {

        String gcmToken = Prefs.getString("fcmToken");

        // Prefs.getString must return a non-null value here, or this check throws.
        if (gcmToken.equals("")) {
            Timber.d("JORDAN :: Could not register for notifications as we have no token yet");
            return;
        }

        if (CookieUtils.isLoggedIn()) {
            Timber.d("JORDAN :: Registering for notifications ... ");
            Timber.d("JORDAN :: Got GCM Registration Token");

            // The channels are created before the device is registered, so they exist by the time
            // notifications can arrive.
            createNotificationChannels();

            String androidId = Settings.Secure.getString(ChainoApp.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);

            Map<String, String> params = new HashMap<>();
            params.put("DeviceId", androidId);
            params.put("Platform", "android");
            params.put("ChannelUri", gcmToken);


            CookieStringRequest request = new CookieStringRequest(Request.Method.POST,
                    "https://www.social.example/registration/registermobile",
                    params,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Timber.d("JORDAN :: " + response + " Looks like a success!!");
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Timber.d("JORDAN :: FAILED TO register for notifications :  " + error);
                        }
                    });

            RequestQueueManager.getInstance(ChainoApp.appContext).addToRequestQueue(request);

        } else {
            Timber.d("JORDAN :: Could not register for notifications as the user is not logged in to Linkora yet");
        }

    }

    /**
     * Sends the device id with no token; a failure is ignored silently.
     */
    public static void unregisterFromNotifications() {
        Timber.d("JORDAN :: Unregistering Out of Push Notifications");

        String androidId = Settings.Secure.getString(ChainoApp.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        Map<String, String> params = new HashMap<>();
        params.put("DeviceId", androidId);
        params.put("Platform", "android");

        CookieStringRequest request = new CookieStringRequest(Request.Method.POST,
                "https://www.social.example/registration/unregistermobile",
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Timber.d("JORDAN :: " + response + " Unregistered from notifications successfully!!");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });


        RequestQueueManager.getInstance(ChainoApp.appContext).addToRequestQueue(request);
    }

    /**
     * The listed types get an empty alert category; every other type goes to the Normal handler with
     * the real alert category.
     */
    public static void handleNotification(String actorName, String message, String imageUrl, String alertCategory, String url, String notificationType, String categoryId) {
        NotificationHelper handler;
        switch( notificationType) {
            case"PrivatePulsesWkp":
            case"PulseNowWkp":
            case"WeMissYouWkp":
            case"AddCategoryProfilePicWkp":
            case"CommunityPulsesWkp":
            case"HasFollowersWkp":
            case"MessageSent":
                handler = createHandler(notificationType);
                handler.createIntentAction("", url, categoryId);
                break;
            default:
                handler = createHandler("Normal");
                handler.createIntentAction(alertCategory, url, categoryId);
                break;
        }
        // If the handler cannot be created it is null, and this call throws NullPointerException.
        handler.handleNotification(actorName, message, imageUrl, alertCategory);
    }

    /**
     * Returns null instead of throwing when the handler class cannot be found or created.
     */
    public static NotificationHelper createHandler(String notificationType) {
        NotificationHelper handler = null;

        try {

            handler = instantiateHandler(notificationType);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return handler;
    }

    public static NotificationHelper instantiateHandler(String notificationType)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

        // The class name is built from the given string, so each type needs a matching class named
        // <type>NotificationHandler that has a public no-argument constructor.
        Class<?> handlerClass = Class.forName("net.mileren.chaino.services.notifications.handlers." + notificationType + "NotificationHandler");
        return (NotificationHelper) handlerClass.getConstructor().newInstance();
    }

}
