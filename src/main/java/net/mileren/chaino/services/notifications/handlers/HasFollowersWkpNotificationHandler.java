package net.mileren.chaino.services.notifications.handlers;

import android.content.Intent;

import g.a.a.a.d_2;

import net.mileren.chaino.ChainoApp;
import net.mileren.chaino.SpreaderActivity_;
import net.mileren.chaino.util.Prefs;
import net.mileren.chaino.services.notifications.NotificationHelper;

/**
 * Opens the spreader screen with the notification's article id as its url, after clearing the
 * remembered category.
 */
public class HasFollowersWkpNotificationHandler extends NotificationHelper {
  @Override
  public void createIntentAction(String gcmId, String articleId, String url) {
    // Clears the stored category before launching, so the spreader screen does not reopen the
    // category that was last chosen.
    Prefs.putString("LastSelectedCategoryId", null);
    d_2 builder = SpreaderActivity_.intentBuilder(ChainoApp.context).url(articleId);
    builder.a(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent = ((SpreaderActivity_.SpreaderIntentBuilder) builder).a();
  }
}
