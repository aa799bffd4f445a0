package net.mileren.chaino.services.notifications.handlers;

import android.content.Intent;

import g.a.a.a.d_2;

import net.mileren.chaino.ChainoApp;
import net.mileren.chaino.HomeActivity_;
import net.mileren.chaino.services.notifications.NotificationHelper;

/**
 * Opens the home screen on the message sent notification type for the given article id.
 */
public class MessageSentNotificationHandler extends NotificationHelper {
  @Override
  public void createIntentAction(String gcmId, String articleId, String url) {
    d_2 builder = HomeActivity_.intentBuilder(ChainoApp.context).notificationType("MessageSent").articleId(articleId);
    builder.a(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent = ((HomeActivity_.HomeIntentBuilder) builder).a();
  }
}
