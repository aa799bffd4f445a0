/*
 * Binds the add-people views to AddPeopleBaseFragment once its layout exists. onCreate swaps in
 * this fragment's own view-change notifier so the fragment registers with it, then restores the
 * previous one. onViewCreated later fires that notifier, which calls onViewChanged to look up the
 * views, wire the invite click and load the profile image. View lookups go through rootView, which
 * is cleared together with the bound views in onDestroyView.
 */
package net.mileren.chaino.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.mileren.chaino.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddPeopleFragment extends AddPeopleBaseFragment implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier binderHelper = new OnViewChangedNotifier();


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the views makes hideAddPeople and showAddPeople no-ops until the view is
        // rebuilt.
        this.rootView = null;
        this.profileImage = null;
        this.addPeopleContainer = null;
    }


    /**
     * Registers this fragment with the current view change notifier.
     */
    private void registerBinder(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState );
        if (rootView == null) {
            // The layout is inflated only when the superclass supplies no view.
            this.rootView = inflater.inflate(R.layout.fragment_add_people, container, false);
        }
        return this.rootView;
    }
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return rootView != null ? rootView.findViewById(id) : null;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousBinder = OnViewChangedNotifier.replaceNotifier(binderHelper);
        registerBinder(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps later registrations from landing on this
        // fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousBinder);
    }




    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds views only once the view exists, which triggers onViewChanged(finder) below.
        binderHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        this.profileImage = finder.internalFindViewById(R.id.profileImage);
        this.addPeopleContainer = finder.internalFindViewById(R.id.addPeopleContainer);

        View inviteViaView = finder.internalFindViewById(R.id.inviteViaContainer);
        // The click handler is attached only when the layout has the invite container.
        if (inviteViaView != null) {
            inviteViaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddPeopleFragment.this.onInviteClick(v);
                }
            });
        }

        super.loadProfileImage();
    }




}
