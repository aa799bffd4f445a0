package net.mileren.chaino.services.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;

import net.mileren.chaino.ChainoApp;
import net.mileren.chaino.R;
import net.mileren.chaino.network.CookieHttpDownloader;
import net.mileren.chaino.util.AppStartup;
import net.mileren.chaino.util.ResultCallback;

/**
 * handleNotification uses the static intent, which must be set before it runs. Being static, it is
 * shared by every subclass.
 */
public abstract class NotificationHelper {

    protected static Intent intent;

    public abstract void createIntentAction(String alertCategory, String url, String categoryId);

    /**
     * Shows a notification and updates it with a large icon once the image is loaded.
     *
     * @param actorName     Title of the notification.
     * @param message       Text of the notification.
     * @param imageUrl      URL of the image shown as large icon.
     * @param alertCategory Tells what type of notification it is.
     * @return Always null.
     */
    public Intent handleNotification(final String actorName, final String message, String imageUrl, final String alertCategory) {
        // Unknown categories use the general channel; a null alertCategory throws in the switch.
        String channelId = "";
        switch (alertCategory) {
            case "ConnectionRequest":
                channelId = "CHN_CONNECTION_REQUESTS_NOTIFICATION_CHANNEL";
                break;
            case "Message":
                channelId = "CHN_CONVERSATIONS_NOTIFICATION_CHANNEL";
                break;
            default:
                channelId = "CHN_GENERAL_NOTIFICATION_CHANNEL";
        }

        // Having a unique action is important in order to create distinct pending intents.
        intent.setAction(Long.toString(System.currentTimeMillis()));

        // Request code 0 is the same for every notification. Only the unique action set above
        // keeps each one-shot pending intent from matching an earlier one.
        final PendingIntent pendingIntent = PendingIntent.getActivity(ChainoApp.appContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        final Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // With a builder, we can easily create all different types of notification.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(ChainoApp.appContext, channelId)
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setColor(ContextCompat.getColor(ChainoApp.appContext, R.color.brand_color))
                .setContentTitle(actorName)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setContentText(message)
                .setSound(defaultSoundUri)
                .setLights(ContextCompat.getColor(ChainoApp.appContext,
                        R.color.brand_color), 1000, 3000)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // The tag identifies the notification, since the id is always 1. A repeated actor and
        // message pair replaces the earlier notification. Pairs can also collide: "A" + "bc" and
        // "Ab" + "c" both give "Abc".
        final String notificationIdentifier = actorName + message;

        final NotificationManager mNotificationManager = (NotificationManager) ChainoApp.appContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Same id for tag and id so the notification can be updated later on.
        final int notificationId = 1;

        // Show the notification now; it is posted again once the image has been loaded.
        mNotificationManager.notify(notificationIdentifier, notificationId, builder.build());
        // If the image fails to load the callback never runs, and the first notification stays
        // without a large icon.
        getImageFromUrl(imageUrl, new ResultCallback() {
            @Override
            public void onResult(Object data) {
                // Runs on the background thread of getImageFromUrl, with the bitmap it loaded as
                // data.
                Bitmap picture = AppStartup.getCircleBitmap((Bitmap) data);
                      /* To add a large icon */
                builder.setLargeIcon(Bitmap.createScaledBitmap(picture, (int) ChainoApp.appContext.getResources().getDimension(R.dimen.user_image_size), (int) ChainoApp.appContext.getResources().getDimension(R.dimen.user_image_size), false));
                /* Update the shown notification silently, under the same tag and id */
                builder.setSound(null);
                mNotificationManager.notify(notificationIdentifier, notificationId, builder.build());
            }
        });
        return null;
    }

    /**
     * Loads an image from a URL as a bitmap in the background.
     *
     * @param url      URL of the image to be transformed.
     * @param callback Receives the loaded bitmap.
     */
    private static void getImageFromUrl(final String url, final ResultCallback callback) {
        // creator.get() blocks, so the load runs in doInBackground and the callback is called from
        // that thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    int imageSizeInPixels = (int) ChainoApp.appContext.getResources().getDimension(R.dimen.user_image_size);
                    imageSizeInPixels = convertDipToPixels(imageSizeInPixels, ChainoApp.appContext);
                    // A separate Picasso is built so it can use CookieHttpDownloader. The finally
                    // below shuts it down after the single load.
                    Picasso.Builder builder = new Picasso.Builder(ChainoApp.appContext);
                    builder.downloader(new CookieHttpDownloader(ChainoApp.appContext));
                    Picasso picasso = builder.build();
                    Bitmap returnImage;
                    try {
                        RequestCreator creator = picasso.load(url);
                        creator.resize(imageSizeInPixels, imageSizeInPixels);

                        // An IOException here is only printed, and the callback is never called.
                        returnImage = creator.get();
                    } finally {
                        // this loader serves one image; its threads end with it
                        picasso.shutdown();
                    }
                    callback.onResult(returnImage);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Converts a value in density independent pixels to device pixels.
     *
     * @param dp      A value in dp (density independent pixels) unit.
     * @param context Context to get resources and device specific display metrics.
     * @return The pixel value equivalent to the dp value.
     */
    private static int convertDipToPixels(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by screen density; at density 2.0, 48 dp gives 96 px.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }
}
