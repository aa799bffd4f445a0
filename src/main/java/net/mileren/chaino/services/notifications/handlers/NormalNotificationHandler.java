package net.mileren.chaino.services.notifications.handlers;

import android.content.Intent;

import org.androidannotations.api.builder.IntentBuilder;

import net.mileren.chaino.ChainoApp;
import net.mileren.chaino.HomeActivity_;
import net.mileren.chaino.services.notifications.NotificationHelper;

/**
 * Default handler: passes the alert category and the url to the home screen, with no notification
 * type.
 */
public class NormalNotificationHandler extends NotificationHelper {
  @Override
  public void createIntentAction(String alertCategory, String url, String categoryId) {
    IntentBuilder builder = HomeActivity_.createBuilder(ChainoApp.appContext).setAlertCategory(alertCategory).setUrlToLoad(url);
    builder.flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent = builder.get();
  }
}
