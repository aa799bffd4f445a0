package net.mileren.chaino.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import net.mileren.chaino.R;
import net.mileren.chaino.webviews.BaseWebView;

public final class MoreFragment extends MoreFragmentBase implements g.a.a.b.a_2, g.a.a.b.b_2 {

  private View contentView;

  private final g.a.a.b.c_2 injector_ = new g.a.a.b.c_2();

  private void init_(Bundle savedInstanceState) {
    g.a.a.b.c_2.a(this);
  }

  public static MoreFragmentBuilder builder() {
    return new MoreFragmentBuilder();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView = null;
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
  public <T extends View> T b(int id) {
    return contentView == null ? null : (T) contentView.findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    g.a.a.b.c_2 previousContext = g.a.a.b.c_2.a(injector_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    g.a.a.b.c_2.a(previousContext);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    injector_.a((g.a.a.b.a_2) this);
  }

  @Override
  public void a(g.a.a.b.a_2 finder) {
    profileImageView = (ImageView) finder.b(R.id.profileImage);
    linksContainer = (View) finder.b(R.id.linksContainer);
    editProfileButton = (FloatingActionButton) finder.b(R.id.editProfileButton);
    webView = (BaseWebView) finder.b(R.id.webView);
    profileLink = (LinearLayout) finder.b(R.id.profileLink);
    addPeopleLink = (LinearLayout) finder.b(R.id.addPeopleLink);
    communitiesLink = (LinearLayout) finder.b(R.id.communitiesLink);
    bookmarksLink = (LinearLayout) finder.b(R.id.bookmarksLink);
    feedbackLink = (LinearLayout) finder.b(R.id.feedbackLink);
    changeLanguageLink = (LinearLayout) finder.b(R.id.changeLanguage);
    logoutLink = (LinearLayout) finder.b(R.id.logoutLink);
    yourConnectionsLink = (LinearLayout) finder.b(R.id.yourConnectionsLink);
    yourPendingConnectionsLink = (LinearLayout) finder.b(R.id.yourPendingConnectionsLink);
    View aboutLink = finder.b(R.id.aboutLink);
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

  public static class MoreFragmentBuilder extends g.a.a.a.c_2<MoreFragmentBuilder, MoreFragmentBase> {

    @Override
    public MoreFragmentBase a() {
      MoreFragment fragment_ = new MoreFragment();
      fragment_.setArguments(a);
      return fragment_;
    }
  }
}
