/*
 * Builds the same spreader screen intent as the pulse now handler: the notification url only,
 * started in a cleared new task. alertCategory and categoryId are not used.
 */
package net.mileren.chaino.services.notifications.handlers;

import android.content.Intent;

import org.androidannotations.api.builder.IntentBuilder;

import net.mileren.chaino.ChainoApp;
import net.mileren.chaino.SpreaderActivity_;
import net.mileren.chaino.services.notifications.NotificationHelper;

public class WeMissYouWkpNotificationHandler extends NotificationHelper {
  @Override
  public void createIntentAction(String alertCategory, String url, String categoryId) {
    IntentBuilder builder = SpreaderActivity_.intentBuilder(ChainoApp.appContext).setWkpNotificationUrl(url);
    // Both flags are needed to start from the application context and to leave the spreader screen
    // alone in its task.
    builder.flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent = builder.get();
  }
}
