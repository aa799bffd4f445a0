package net.mileren.chaino.services.notifications.handlers;

import android.content.Intent;

import g.a.a.a.d_2;

import net.mileren.chaino.ChainoApp;
import net.mileren.chaino.HomeActivity_;
import net.mileren.chaino.services.notifications.NotificationHelper;

/**
 * Default handler: passes the gcm id and the pulse id as articleId to the home screen, with no
 * notification type.
 */
public class NormalNotificationHandler extends NotificationHelper {
  @Override
  public void createIntentAction(String gcmId, String pulseId, String extraData) {
    d_2 builder = HomeActivity_.intentBuilder(ChainoApp.context).gcmId(gcmId).articleId(pulseId);
    builder.a(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent = ((HomeActivity_.HomeIntentBuilder) builder).a();
  }
}
