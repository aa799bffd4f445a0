package net.mileren.chaino.services.notifications.handlers;

import android.content.Intent;

import g.a.a.a.d_2;

import net.mileren.chaino.ChainoApp;
import net.mileren.chaino.HomeActivity_;
import net.mileren.chaino.services.notifications.NotificationHelper;

/**
 * Opens the home screen in private pulses mode with the pulses url, and the category id if one
 * came with the notification.
 */
public class PrivatePulsesWkpNotificationHandler extends NotificationHelper {
  @Override
  public void createIntentAction(String gcmId, String pulsesUrl, String categoryId) {
    d_2 builder = HomeActivity_.intentBuilder(ChainoApp.context).privatePulses(true).notificationType("PrivatePulsesWkp").pulsesUrl(pulsesUrl);
    builder.a(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    // categoryId is set on the cast home builder, after the shared flags, before the intent is
    // built.
    intent = ((HomeActivity_.HomeIntentBuilder) builder).categoryId(categoryId).a();
  }
}
