/*
 * Builds the launch intent for this notification type: it first clears the stored last-selected
 * category, then targets the spreader screen with the notification's url, started in a fresh task.
 * alertCategory and categoryId are not used.
 */
package net.mileren.chaino.services.notifications.handlers;

import android.content.Intent;

import org.androidannotations.api.builder.IntentBuilder;

import net.mileren.chaino.ChainoApp;
import net.mileren.chaino.SpreaderActivity_;
import net.mileren.chaino.util.Prefs;
import net.mileren.chaino.services.notifications.NotificationHelper;

/**
 * Opens the spreader screen on the notification's url, after clearing the remembered category.
 */
public class HasFollowersWkpNotificationHandler extends NotificationHelper {
  @Override
  public void createIntentAction(String alertCategory, String url, String categoryId) {
    // This takes effect as soon as the method runs, not when the spreader screen opens.
    Prefs.putString("LastSelectedCategoryId", null);
    IntentBuilder builder = SpreaderActivity_.intentBuilder(ChainoApp.appContext).setWkpNotificationUrl(url);
    // NEW_TASK lets the activity start from the application context, and CLEAR_TASK drops the
    // existing task so the target becomes its only screen.
    builder.flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent = builder.get();
  }
}
