/*
 * Callbacks and context that ContactsPermissionHelper needs from the screen requesting contacts
 * access.
 */
package net.mileren.chaino;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public interface PermissionHost {

    Activity getActivity();

    boolean shouldUseFragment();

    Fragment getPermissionFragment();

    void onPermissionFinished();

    void onPermissionGranted();
}
