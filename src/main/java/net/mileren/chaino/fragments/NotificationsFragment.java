/*
 * Supplies the notifications tab's stored unread count, a reset that sets it to zero, and its root
 * page URL to UnreadCountFragmentBase.
 */
package net.mileren.chaino.fragments;

import net.mileren.chaino.util.Prefs;

public class NotificationsFragment extends UnreadCountFragmentBase {

  @Override
  public int getUnreadCount() {
    return Prefs.getInt("NotificationsUnreadCount");
  }

  @Override
  public void resetUnreadCount() {
    Prefs.setNotificationsUnreadCount(0);
  }

  @Override
  public String getRootUrl() {
    return "https://www.app.example/notification";
  }
}
