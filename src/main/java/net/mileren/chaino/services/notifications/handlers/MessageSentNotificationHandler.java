/*
 * Builds the home screen intent for a sent-message notification, tagging it with the type
 * "MessageSent" and passing the url as the page to load; the alert category and category id are
 * not used.
 */
package net.mileren.chaino.services.notifications.handlers;

import android.content.Intent;

import org.androidannotations.api.builder.IntentBuilder;

import net.mileren.chaino.ChainoApp;
import net.mileren.chaino.HomeActivity_;
import net.mileren.chaino.services.notifications.NotificationHelper;

/**
 * Opens the home screen on the message sent notification type for the given url.
 */
public class MessageSentNotificationHandler extends NotificationHelper {
  @Override
  public void createIntentAction(String alertCategory, String url, String categoryId) {
    IntentBuilder builder = HomeActivity_.createBuilder(ChainoApp.appContext).setWkpNotification("MessageSent").setUrlToLoad(url);
    // A new task is needed when starting from the application context, and clearing it keeps
    // earlier screens off the back stack.
    builder.flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent = builder.get();
  }
}
