/*
 * Shows a non-cancelable alert with a title, a message and a single OK button that runs the
 * caller's listener, unless the activity is already finishing.
 */
package net.mileren.chaino.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import net.mileren.chaino.R;

public class DialogUtils {

    /**
     * ctx must be an Activity, because the cast throws ClassCastException for any other context.
     * With setCancelable(false), the dialog closes only through the OK button.
     */
    public static void showDialog(String title, String message, Context ctx, DialogInterface.OnClickListener callback) {

        // don't show a dialog on an activity that is finishing
        if (((Activity) ctx).isFinishing()) {
            return;
        }

        new AlertDialog.Builder(ctx).
                setCancelable(false).
                setMessage(message).
                setTitle(title).
                setPositiveButton(R.string.ok, callback).show();
    }
}
