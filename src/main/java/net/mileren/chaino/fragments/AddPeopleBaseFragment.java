/*
 * Shows the add-people panel with the user's round profile image and an invite action. It asks for
 * contacts permission when the panel is shown and the last contacts sync is more than thirty days
 * old. Subclasses bind profileImage and addPeopleContainer; until they do, and after they null
 * them, hiding and showing the panel do nothing. The permission host built for a request is kept
 * so the later permission result reaches the same host, which starts a contacts sync when access
 * is granted.
 */
package net.mileren.chaino.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.util.Date;

import net.mileren.chaino.ContactsPermissionHelper;
import net.mileren.chaino.PermissionHost;
import net.mileren.chaino.R;
import net.mileren.chaino.services.ContactsSync;
import net.mileren.chaino.services.InvitationService;
import net.mileren.chaino.util.AppStartup;
import net.mileren.chaino.util.Prefs;

public class AddPeopleBaseFragment extends Fragment {

    ImageView profileImage;

    FrameLayout addPeopleContainer;

    /**
     * Tracks whether the panel was last shown; it changes only when the container exists.
     */
    boolean addPeopleVisible = false;
    
    private PermissionHost contactsSyncCallback;
    /**
     * Fades the tapped view from full to 70% opacity.
     */
    private AlphaAnimation pulseAnimation = new AlphaAnimation(1, .7f);
    
    private void requestContactsSyncIfDue() {
        // check preferences
        long timestamp = Prefs.getLong("LastContactsSyncTimestamp");
        // The 1000L makes the product a long: thirty days is 2,592,000,000 ms, more than an int
        // can hold.
        if (new Date().getTime() - timestamp > (1000L * 60 * 60 * 24 * 30)) {
            final Activity activity = getActivity();
            final AddPeopleBaseFragment fragment = this;
            // Kept in a field because the permission result arrives later in onRequestPermissionsResult(...) and must be
            // routed back to the same host.
            contactsSyncCallback = new PermissionHost() {
                @Override
                public Activity getActivity() {
                    return activity;
                }

                @Override
                public Fragment getPermissionFragment() {
                    return fragment;
                }

                @Override
                public boolean shouldUseFragment() {
                    return true;
                }

                @Override
                public void onPermissionGranted() {
                    ContactsSync.syncContacts("androidAppAddPeople");
                }

                @Override
                public void onPermissionFinished() {

                }
            };

            ContactsPermissionHelper.requestContactsPermission(contactsSyncCallback);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code and results go to the helper together with the host saved by the last
        // request.
        ContactsPermissionHelper.onRequestPermissionsResult(contactsSyncCallback, requestCode, permissions, grantResults);
    }

    public void onInviteClick(View v) {
        v.startAnimation(pulseAnimation);
        InvitationService.shareInvitation(getContext());
    }


    void loadProfileImage() {
        String userId = Prefs.getString("userId");
        // The user id from Prefs is appended as the ProfileOwnerId value.
        String imageUrl = "https://www.network.example/profileimage/get?collection=profile_page&webp=true&context=profile&ProfileOwnerId=" + userId;
        RequestCreator request = Picasso.with(getActivity())
                .load(imageUrl);

        request.placeholder(R.drawable.avatar_default);
        request.transform(new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                return AppStartup.getCircleBitmap(source);
            }

            @Override
            public String key() {
                // Picasso uses this key to cache the circled bitmap apart from the plain one.
                return "circle()";
            }
        });

        request.into(profileImage);
    }

    void hideAddPeople() {
        if (addPeopleContainer == null)
            return;

        addPeopleContainer.setVisibility(View.GONE);
        addPeopleVisible = false;
    }

    void showAddPeople() {
        if (addPeopleContainer == null)
            return;

        addPeopleContainer.setVisibility(View.VISIBLE);
        addPeopleVisible = true;

        // Runs on every show, so the sync check repeats each time the panel opens.
        requestContactsSyncIfDue();
    }
}
