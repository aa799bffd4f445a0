/*
 * Drives the contacts permission request for a PermissionHost. It checks the current grant,
 * decides whether to show an in-app explanation dialog first, launches the system request under
 * request code 333 and interprets the result. The host must forward its onRequestPermissionsResult
 * here, because the accept path of the dialog gets its onPermissionFinished call only from that
 * handler. Once results are forwarded, each outcome ends with onPermissionFinished, preceded by
 * onPermissionGranted only when access is granted. A stored flag records that a system request has
 * been answered.
 */
package net.mileren.chaino;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import net.mileren.chaino.services.ContactsSync;
import net.mileren.chaino.util.Prefs;

public class ContactsPermissionHelper {

    public static void requestContactsPermission(final PermissionHost host) {
        int permission = ContextCompat.checkSelfPermission(ChainoApp.appContext,
                Manifest.permission.READ_CONTACTS);

        if (permission == PackageManager.PERMISSION_GRANTED) {
            // already granted, but still let the host finish
            host.onPermissionGranted();
            host.onPermissionFinished();

        } else {

            // shouldShowRequestPermissionRationale is false both before the first request and
            // after a permanent denial, so the stored flag tells those cases apart: a repeat visit
            // with false skips the dialog, a first visit shows it.
            boolean firstTimeRequesting = !Prefs.getBoolean("ContactsPermissionRequestedBefore");
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(host.getActivity(), Manifest.permission.READ_CONTACTS);

            // asked before and no rationale to show: don't show the dialog
            if (!firstTimeRequesting && !showRationale) {
                host.onPermissionFinished();

            } else {
                showRationaleDialog(host);
            }
        }
    }

    private static void showRationaleDialog(final PermissionHost host) {

        AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ContactsSync.logContactsAction("custom_permission_accept");
                if (host.shouldUseFragment()) {
                    // A fragment-issued request delivers its result to that fragment rather than
                    // to the activity; either way the code 333 must match the check in
                    // onRequestPermissionsResult.
                    host.getPermissionFragment().requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 333);
                } else {
                    ActivityCompat.requestPermissions(host.getActivity(),
                            new String[]{Manifest.permission.READ_CONTACTS}, 333);
                }

            }
        });
        builder.setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ContactsSync.logContactsAction("custom_permission_later");
                host.onPermissionFinished();
            }
        });
        // Dismissing the dialog with back or a tap outside it lets the host finish, as declining does.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                host.onPermissionFinished();
            }
        });
        builder.setTitle(host.getActivity().getString(R.string.contacts_permission_dialog_title));
        builder.setMessage(host.getActivity().getString(R.string.contacts_permission_dialog_description));
        builder.setIcon(R.drawable.contacts_permission_illustration);

        AlertDialog alert = builder.create();

        alert.show();
        // The dialog's buttons only exist once it is shown, so the colour is applied after show().
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY);

    }

    public static void onRequestPermissionsResult(PermissionHost host, int requestCode, String[] permissions, int[] grantResults) {

        // Results for other request codes are ignored and the host is not notified.
        if (requestCode == 333) {

            // record that we have asked for permission before
            Prefs.putBoolean("ContactsPermissionRequestedBefore", true);

            // An empty grantResults array, which the system returns when the request is
            // interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ContactsSync.logContactsAction("system_permission_accept");
                host.onPermissionGranted();
            } else {
                ContactsSync.logContactsAction("system_permission_deny");
            }
            // always let the host finish, whatever the result
            host.onPermissionFinished();
        }
    }
}
