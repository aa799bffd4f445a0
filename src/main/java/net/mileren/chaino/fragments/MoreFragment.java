/*
 * Binds the More tab's profile image, menu links, edit button and web view from the fragment_more
 * layout, then hands control to MoreFragmentBase.setupWebView. onCreate makes injector_ the
 * current notifier only around init_ and the parent onCreate, so this fragment registers with its
 * own notifier. onViewCreated then has injector_ call onViewChanged once the view exists. A
 * builder creates instances carrying an arguments bundle.
 */
package net.mileren.chaino.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.mileren.chaino.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MoreFragment extends MoreFragmentBase implements HasViews, OnViewChangedListener {

  private View contentView;

  private final OnViewChangedNotifier injector_ = new OnViewChangedNotifier();

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  public static MoreFragmentBuilder builder() {
    return new MoreFragmentBuilder();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView = null;
    // Every view reference bound in onViewChanged is cleared, so the destroyed hierarchy is not
    // kept while the fragment lives on.
    profileImageView = null;
    linksContainer = null;
    editProfileButton = null;
    webView = null;
    profileLink = null;
    addPeopleLink = null;
    communitiesLink = null;
    bookmarksLink = null;
    feedbackLink = null;
    changeLanguageLink = null;
    logoutLink = null;
    yourConnectionsLink = null;
    yourPendingConnectionsLink = null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView == null) {
      contentView = inflater.inflate(R.layout.fragment_more, container, false);
    }
    return contentView;
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null before onCreateView and after onDestroyView, so lookups made then find no
    // views.
    return contentView == null ? null : contentView.findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousContext = OnViewChangedNotifier.replaceNotifier(injector_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    // The previous notifier is restored afterwards, so later registrations by other components go
    // to it rather than to this fragment.
    OnViewChangedNotifier.replaceNotifier(previousContext);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    injector_.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(HasViews finder) {
    // All fields must be bound before setupWebView runs at the end, since it adds click listeners
    // to the links and the edit button directly.
    profileImageView = finder.internalFindViewById(R.id.profileImage);
    linksContainer = finder.internalFindViewById(R.id.linksContainer);
    editProfileButton = finder.internalFindViewById(R.id.editProfileButton);
    webView = finder.internalFindViewById(R.id.webView);
    profileLink = finder.internalFindViewById(R.id.profileLink);
    addPeopleLink = finder.internalFindViewById(R.id.addPeopleLink);
    communitiesLink = finder.internalFindViewById(R.id.communitiesLink);
    bookmarksLink = finder.internalFindViewById(R.id.bookmarksLink);
    feedbackLink = finder.internalFindViewById(R.id.feedbackLink);
    changeLanguageLink = finder.internalFindViewById(R.id.changeLanguage);
    logoutLink = finder.internalFindViewById(R.id.logoutLink);
    yourConnectionsLink = finder.internalFindViewById(R.id.yourConnectionsLink);
    yourPendingConnectionsLink = finder.internalFindViewById(R.id.yourPendingConnectionsLink);
    View aboutLink = finder.internalFindViewById(R.id.aboutLink);
    // Only the about link and the profile image are wired here, each behind a null check. The
    // other links get their listeners in setupWebView.
    if(aboutLink != null) {
      aboutLink.setOnClickListener(new android.view.View.OnClickListener() {
      @Override
      public void onClick(android.view.View view) {
        showAboutDialog();
      }
    });
    }
    if(profileImageView != null) {
      profileImageView.setOnClickListener(new android.view.View.OnClickListener() {
      @Override
      public void onClick(android.view.View view) {
        showFullscreenProfilePicture();
      }
    });
    }
    setupWebView();
  }

  public static class MoreFragmentBuilder extends FragmentBuilder<MoreFragmentBuilder, MoreFragmentBase> {

    @Override
    public MoreFragmentBase build() {
      // The builder's arguments become the fragment's arguments, and the instance is returned as
      // MoreFragmentBase.
      MoreFragment fragment_ = new MoreFragment();
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
