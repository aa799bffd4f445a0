package net.mileren.chaino.services.notifications.handlers;

import android.content.Intent;

import g.a.a.a.d_2;

import net.mileren.chaino.ChainoApp;
import net.mileren.chaino.HomeActivity_;
import net.mileren.chaino.services.notifications.NotificationHelper;

/**
 * Builds the home screen intent that opens the profile picture flow for the article id carried by
 * the notification.
 */
public class AddCategoryProfilePicWkpNotificationHandler extends NotificationHelper {
  @Override
  public void createIntentAction(String gcmId, String articleId, String url) {
    d_2 builder = HomeActivity_.intentBuilder(ChainoApp.context).profilePicArticleId(articleId);
    // NEW_TASK is needed because the intent starts from the application context, not an activity;
    // CLEAR_TASK drops any existing back stack so the notification opens a fresh task.
    builder.a(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent = ((HomeActivity_.HomeIntentBuilder) builder).a();
  }
}
