package net.mileren.chaino.services.notifications.handlers;

import android.content.Intent;

import org.androidannotations.api.builder.IntentBuilder;

import net.mileren.chaino.ChainoApp;
import net.mileren.chaino.HomeActivity_;
import net.mileren.chaino.services.notifications.NotificationHelper;

/**
 * Opens the home screen on the community pulses notification type, passing the url from the
 * notification.
 */
public class CommunityPulsesWkpNotificationHandler extends NotificationHelper {
  @Override
  public void createIntentAction(String alertCategory, String url, String categoryId) {
    IntentBuilder builder = HomeActivity_.createBuilder(ChainoApp.appContext).setWkpNotification("CommunityPulsesWkp").setGoToCommunity(url);
    // Same flags as the other handlers: start from a non-activity context and replace the existing
    // task.
    builder.flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent = builder.get();
  }
}
