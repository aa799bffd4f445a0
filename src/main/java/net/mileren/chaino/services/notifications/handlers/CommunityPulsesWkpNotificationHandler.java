package net.mileren.chaino.services.notifications.handlers;

import android.content.Intent;

import g.a.a.a.d_2;

import net.mileren.chaino.ChainoApp;
import net.mileren.chaino.HomeActivity_;
import net.mileren.chaino.services.notifications.NotificationHelper;

/**
 * Opens the home screen on the community pulses notification type, passing the pulse id from the
 * notification.
 */
public class CommunityPulsesWkpNotificationHandler extends NotificationHelper {
  @Override
  public void createIntentAction(String gcmId, String pulseId, String extraData) {
    d_2 builder = HomeActivity_.intentBuilder(ChainoApp.context).notificationType("CommunityPulsesWkp").communityPulsesId(pulseId);
    // Same flags as the other handlers: start from a non-activity context and replace the existing
    // task.
    builder.a(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent = ((HomeActivity_.HomeIntentBuilder) builder).a();
  }
}
