package net.mileren.chaino.services.notifications.handlers;

import android.content.Intent;

import org.androidannotations.api.builder.IntentBuilder;

import net.mileren.chaino.ChainoApp;
import net.mileren.chaino.HomeActivity_;
import net.mileren.chaino.services.notifications.NotificationHelper;

/**
 * Builds the home screen intent that opens the profile picture flow for the url carried by the
 * notification.
 */
public class AddCategoryProfilePicWkpNotificationHandler extends NotificationHelper {
  @Override
  public void createIntentAction(String alertCategory, String url, String categoryId) {
    IntentBuilder builder = HomeActivity_.createBuilder(ChainoApp.appContext).setProfilePicUrl(url);
    // NEW_TASK is needed because the intent starts from the application context, not an activity;
    // CLEAR_TASK drops any existing back stack so the notification opens a fresh task.
    builder.flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent = builder.get();
  }
}
