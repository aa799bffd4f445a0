/*
 * Ties the unread tab to the connections count kept in Prefs, which a reset sets to 0, and to the
 * friendship request page.
 */
package net.mileren.chaino.fragments;

import net.mileren.chaino.util.Prefs;

public class ConnectionsFragmentBase extends UnreadCountFragmentBase {

    @Override
    public int getUnreadCount() {
        return Prefs.getInt("ConnectionsUnreadCount");
    }

    @Override
    public void resetUnreadCount() {
        Prefs.setConnectionsUnreadCount(0);
    }

    @Override
    public String getRootUrl() {
        return "https://www.network.example/friendshiprequest";
    }
}
