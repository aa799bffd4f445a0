/*
 * Builds the home screen intent for a private pulses notification, carrying the type tag
 * "PrivatePulsesWkp", the notification url and the category id for the spinner; alertCategory is
 * not used.
 */
package net.mileren.chaino.services.notifications.handlers;

import android.content.Intent;

import org.androidannotations.api.builder.IntentBuilder;

import net.mileren.chaino.ChainoApp;
import net.mileren.chaino.HomeActivity_;
import net.mileren.chaino.services.notifications.NotificationHelper;

public class PrivatePulsesWkpNotificationHandler extends NotificationHelper {
  @Override
  public void createIntentAction(String alertCategory, String url, String categoryId) {
    IntentBuilder builder = HomeActivity_.createBuilder(ChainoApp.appContext).setWkpNotification("PrivatePulsesWkp").setWkpNotificationUrl(url);
    builder.flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    // The cast is needed because the generic IntentBuilder type has no setSpinnerCategoryId, and
    // it throws ClassCastException unless createBuilder returns a HomeActivityIntentBuilder.
    intent = ((HomeActivity_.HomeActivityIntentBuilder) builder).setSpinnerCategoryId(categoryId).get();
  }
}
