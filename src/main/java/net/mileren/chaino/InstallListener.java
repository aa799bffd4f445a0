/*
 * Broadcast receiver that reads the "referrer" extra. When it begins with "inviter_", it stores
 * the rest as the inviter's username in preferences and posts it on the default EventBus as a
 * MessageEvent.
 */
package net.mileren.chaino;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import net.mileren.chaino.events.MessageEvent;
import net.mileren.chaino.util.Prefs;

import org.greenrobot.eventbus.EventBus;

public class InstallListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String referrer = intent.getStringExtra("referrer");

        // Covers both a missing extra (null) and an empty string, so nothing is stored or posted.
        if (TextUtils.isEmpty(referrer)) {
            return;
        }

        String inviterPrefix = "inviter_";
        if (referrer.startsWith(inviterPrefix)) {

            // Only the leading prefix is removed: "inviter_ann_inviter_x" gives "ann_inviter_x".
            String inviterUsername = referrer.substring(inviterPrefix.length());
            Prefs.putString("InstallReferrer", inviterUsername);

            MessageEvent event = new MessageEvent(inviterUsername);

            EventBus.getDefault().post(event);
        }
    }
}
