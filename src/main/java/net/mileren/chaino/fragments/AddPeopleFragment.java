package net.mileren.chaino.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import net.mileren.chaino.R;

/**
 * Concrete add-people fragment that inflates its layout and binds views through binderHelper.
 */
public final class AddPeopleFragment extends AddPeopleBaseFragment implements g.a.a.b.a_2, g.a.a.b.b_2 {

    private View rootView;
    private final g.a.a.b.c_2 binderHelper = new g.a.a.b.c_2();


    /**
     * Clears view references so the destroyed view is not held and the null checks in hide and
     * show work.
     */
    @Override
    public void N() {
        super.N();
        this.rootView = null;
        this.profileImage = null;
        this.addPeopleContainer = null;
    }


    /**
     * Registers this fragment with the current view change notifier.
     */
    private void registerBinder(Bundle savedInstanceState) {
        g.a.a.b.c_2.a((g.a.a.b.b_2) this);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates its own layout only when the superclass returned no view.
        this.rootView = super.a(inflater, container, savedInstanceState );
        if (rootView == null) {
            final View contentView = inflater.inflate(R.layout.fragment_add_people, container, false);
            this.rootView = contentView;
        }
        return this.rootView;
    }


    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T b(int id) {
        // Returns null before the view exists or after it is destroyed.
        return rootView != null ? (T) rootView.findViewById(id) : null;
    }


    @Override
    public void c(Bundle savedInstanceState) {
        // Swaps in this fragment's binderHelper during creation and restores the previous one
        // afterwards, so nested creations keep their own helper.
        g.a.a.b.c_2 previousBinder = g.a.a.b.c_2.a(binderHelper);
        registerBinder(savedInstanceState);
        super.c(savedInstanceState);
        g.a.a.b.c_2.a(previousBinder);
    }




    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        // Binds views only once the view exists, which triggers a(finder) below.
        binderHelper.a((g.a.a.b.a_2) this);
    }

    @Override
    public void a(g.a.a.b.a_2 finder) {
        this.profileImage = ((ImageView) finder.b(R.id.profileImage));
        this.addPeopleContainer = ((FrameLayout) finder.b(R.id.addPeopleContainer));

        View inviteViaView = finder.b(R.id.inviteViaContainer);
        // The invite view may be absent from the layout; clicks are wired only when it exists.
        if (inviteViaView != null) {
            inviteViaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddPeopleFragment.this.onInviteClick(v);
                }
            });
        }

        // Runs after profileImage is bound, because the request targets that view.
        super.loadProfileImage();
    }




}
