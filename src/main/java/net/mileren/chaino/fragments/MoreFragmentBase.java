/*
 * Drives the More tab, where a native menu of links and a profile picture sit above a web view
 * that stays hidden until a link opens a page on the site. A menu tap maps a view tag to a site
 * path, and loadUrl adds the site root, shows the web view and clears its history, so back from
 * the first page hides it again. An AddPeopleFragment child replaces the menu for inviting people,
 * and intent extras read in setupWebView can open a page at start. The back, reload and error
 * methods each check first whether the web view is showing.
 */
package net.mileren.chaino.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.util.Calendar;
import java.util.HashMap;

import net.mileren.chaino.HomeActivity_;
import net.mileren.chaino.ImageFullscreenActivity_;
import net.mileren.chaino.ModalWebViewActivity_;
import net.mileren.chaino.R;
import net.mileren.chaino.events.Marker;
import net.mileren.chaino.services.CategoryService;
import net.mileren.chaino.util.AppStartup;
import net.mileren.chaino.util.DialogUtils;
import net.mileren.chaino.util.Prefs;
import net.mileren.chaino.webviews.BaseWebView;
import net.mileren.chaino.webviews.WebViewCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class MoreFragmentBase extends WebViewFragment {

  /**
   * Set by showAddPeople(true) and cleared by returnToMoreMenu after it tells the activity to
   * finish the invite flow.
   */
  boolean inviteFlowActive = false;

  // view objects
  ImageView profileImageView;
  View linksContainer;
  FloatingActionButton editProfileButton;

  // more fragment elements
  BaseWebView webView;
  LinearLayout profileLink;
  LinearLayout addPeopleLink;
  LinearLayout communitiesLink;
  LinearLayout bookmarksLink;
  LinearLayout feedbackLink;
  LinearLayout changeLanguageLink;
  LinearLayout logoutLink;
  LinearLayout yourConnectionsLink;
  LinearLayout yourPendingConnectionsLink;

  // push notification navigation variables
  String pendingProfilePicUrl;
  /**
   * Intent extras read in setupWebView. goBack uses a non-empty value once to send the user to the
   * profile or communities page, then clears it.
   */
  String pendingCommunityId;
  boolean pendingAddPeople;

  // add people fragment
  AddPeopleBaseFragment addPeopleFragment;

  /**
   * Maps a menu view's tag to a path relative to the site root. It is filled in onCreate, so a
   * clicked view's tag must be one of its keys.
   */
  HashMap<String, String> menuTargets;

  View.OnClickListener menuItemClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Example: a view tagged "bookmarks" opens the site root followed by "post/favourites".
      String link = menuTargets.get(v.getTag());
      openLink(link);
    }
  };

  private void openLink(String link) {
    loadUrl(link, false);
  }

  View.OnClickListener languageClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // A one-element array, so the dialog listeners can change the choice. It stays 0 when the
      // stored language matches no code.
      final int[] selected = { 0 };

      // Names and codes are parallel arrays, so the index chosen in the dialog picks the code at
      // the same position.
      final CharSequence[] languages = { "العربية", "English", "Français", "Svenska", "Deutsche" };
      final String[] languageCodes = { "ar", "en", "fr", "sv", "de" };
      String currentLanguage = Prefs.getString("UserLanguage");
      for (int i = 0; i < languageCodes.length; i++) {
        if (currentLanguage.equals(languageCodes[i])) {
          selected[0] = i;
        }
      }

      new AlertDialog.Builder(getActivity())
        .setTitle(R.string.language_dialog_title)
        .setSingleChoiceItems(languages, selected[0], new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            selected[0] = which;
          }
        })
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            final String code = languageCodes[selected[0]];
            // Choosing the current language again does nothing. Example: stored "en" and chosen
            // index 3 give "sv", so the restart message is shown.
            boolean languageChanged = !code.equals(Prefs.getString("UserLanguage"));
            if (languageChanged) {
              DialogUtils.showDialog(null, getActivity().getString(R.string.restart_app_msg), getContext(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // Stores the flag, then loads the category page with the new code, for example
                  // "category?language=sv".
                  Prefs.putBoolean("UserChangedLanguage", true);
                  openLink("category?language=" + code);
                }
              });
            }
          }
        })
        .create()
        .show();
    }
  };

  View.OnClickListener addPeopleClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      showAddPeople(false);
    }
  };

  private void returnToMoreMenu() {
    if (inviteFlowActive) {
      ((HomeActivity_)getActivity()).finishInviteFlow();
      inviteFlowActive = false;
    }
    // The UI restore runs as a later message on the current thread's looper, after
    // finishInviteFlow, rather than inline.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        addPeopleFragment.hideAddPeople();

        linksContainer.setVisibility(View.VISIBLE);
        ((HomeActivity_)getActivity()).setBackArrowVisible(false, MoreFragment.class.getSimpleName());
        ((HomeActivity_)getActivity()).setFragmentTitle(getActivity().getString(R.string.more_fragment_title), MoreFragment.class.getSimpleName());
      }
    }, 1);
  }

  /**
   * History is cleared after the blank load, so the previous page cannot be reached with back once
   * add people is shown.
   */
  private void resetWebView() {
    webView.clearHistoryAfterNextLoad();
    webView.loadUrl("about:blank");
    webView.setVisibility(View.GONE);
  }

  private void loadProfilePicture() {
    // ProfileVersion is part of the URL, so raising the stored version gives a new URL and Picasso
    // fetches the image again instead of reusing the copy cached for the old URL.
    String url = "https://www.app.example/profileimage/get?collection=profile_page&webp=true&context=profile&" +
            "ProfileOwnerId=" + Prefs.getString("userId") + "&" +
            "ProfileVersion=" + Prefs.getInt("ProfilePictureVersion");
    Timber.d(url);
    RequestCreator request = Picasso.with(getActivity()).load(url);
    request.placeholder(R.drawable.empty_photo);
    request.transform(new Transformation() {
      @Override
      public Bitmap transform(Bitmap bitmap) {
        return AppStartup.getCircleBitmap(bitmap);
      }

      @Override
      public String key() {
        // The key labels transformed results in Picasso's cache, so circular and plain bitmaps of
        // the same URL are kept apart.
        return "circle()";
      }
    });
    request.into(profileImageView);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registered only while started and unregistered in onStop, so profile picture events arrive
    // only during that time.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    menuTargets = new HashMap<>();
    menuTargets.put("profile", "profile");
    menuTargets.put("yourConnections", "profile/friendsList");
    menuTargets.put("yourPendingConnections", "profile/pendingFriendsList");
    menuTargets.put("addPeople", "invitations?source=androidApp");
    menuTargets.put("communities", "community");
    menuTargets.put("bookmarks", "post/favourites");
    menuTargets.put("feedback", "feedback");
    menuTargets.put("logout", "signin/signout");
    menuTargets.put("editProfilePicture", "profileimage/edit");
  }

  @Override
  public boolean canGoBack() {
    if (webView == null) {
      return false;
    }
    // Back is possible while a page is shown or the add-people panel is open. addPeopleFragment is
    // created in setupWebView right after webView is bound.
    return webView.getVisibility() == View.VISIBLE || addPeopleFragment.addPeopleVisible;
  }

  @Override
  public String getFragmentTitle() {
    if (getActivity() == null)
      return "";
    return getActivity().getString(R.string.more_fragment_title);
  }

  @Override
  public String getCurrentTitle() {
    // canGoBackInWeb here only checks that the web view is visible, so the page title is shown
    // whenever a page is open.
    if (getWebView() != null && canGoBackInWeb()) {
      return getWebView().getTitle();
    }
    return getFragmentTitle();
  }

  /**
   * The parameter shadows the field. Only a true value sets the field, and it stays set until
   * returnToMoreMenu.
   */
  public void showAddPeople(boolean inviteFlowActive) {
    resetWebView();
    addPeopleFragment.showAddPeople();
    linksContainer.setVisibility(View.GONE);

    ((HomeActivity_)getActivity()).setBackArrowVisible(true, MoreFragment.class.getSimpleName());
    // In the invite flow, both the bar title and the web view's default title read the invite text
    // followed by the name of the category stored as LastSelectedCategoryId.
    if (inviteFlowActive) {
      this.inviteFlowActive = true;
      ((HomeActivity_)getActivity()).setFragmentTitle(getString(R.string.invite_to) + CategoryService.getCategoryName(Prefs.getString("LastSelectedCategoryId")), MoreFragment.class.getSimpleName());
      webView.setDefaultTitle(getString(R.string.invite_to) + CategoryService.getCategoryName(Prefs.getString("LastSelectedCategoryId")));
    }
    else {
      ((HomeActivity_)getActivity()).setFragmentTitle(getActivity().getString(R.string.add_people), MoreFragment.class.getSimpleName());
      webView.setDefaultTitle(getActivity().getString(R.string.add_people));
    }
  }

  @Override
  public void goBack() {
    // The branches are tried in order. A page opened from the profilePicUrl extra backs to the
    // profile page, and one opened for a community backs to the communities list. A page with no
    // web history is blanked and hidden, an open add-people panel closes, and otherwise the parent
    // handles back.
    if (webView.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(pendingProfilePicUrl)) {
      openLink("profile");
      pendingProfilePicUrl = null;
    }
    else if (webView.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(pendingCommunityId)) {
      openLink("community");
      pendingCommunityId = null;
    }
    else if (webView.getVisibility() == View.VISIBLE && !webView.canGoBack()) {
      // open link -> back:  will return to standard home fragment content
      webView.loadUrl("about:blank");
      webView.setVisibility(View.GONE);
    }
    else if (addPeopleFragment.addPeopleVisible) {
      returnToMoreMenu();
    }
    else {
      super.goBack();
    }
  }

  @Override
  public boolean hasLoadError() {
    // Errors count only while the web view is shown. With the menu visible, none is reported.
    if (getWebView().getVisibility() != View.VISIBLE) {
      return false;
    }
    return super.hasLoadError();
  }

  @Override
  public void reload() {
    if (getWebView() == null) {
      return;
    }
    // With the menu showing, the activity reloads the whole fragment instead of the hidden page.
    if (getWebView().getVisibility() == View.VISIBLE) {
      getWebView().reload();
    }
    else {
      ((HomeActivity_)getActivity()).reloadCurrentFragment();
    }
  }

  @Override
  public void reloadIfError() {
    if (getWebView() == null)
      return;
    if (getWebView().getVisibility() == View.VISIBLE) {
      super.reloadIfError();
    }
  }

  @Override
  public void scrollUpOrGoBack() {
    if (getWebView() != null && getWebView().getVisibility() == View.VISIBLE) {
      // When pageUp cannot scroll any further, the page is closed through goBackInHistory.
      if (getWebView().pageUp(true) == false) {
        goBackInHistory();
      }
    }
    else {
      goBackInHistory();
    }
  }

  @Override
  void setupWebView() {
    super.setupWebView();

    // A new AddPeopleFragment is added to the child container each time this runs.
    addPeopleFragment = new AddPeopleFragment();
    loadProfilePicture();

    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    transaction.add(R.id.addPeopleFragmentContainer, addPeopleFragment);
    transaction.commit();

    // These views are used without null checks, so they must already be bound. The add-people and
    // language links get their own listeners, and the rest share the tag lookup.
    profileLink.setOnClickListener(menuItemClickListener);
    yourPendingConnectionsLink.setOnClickListener(menuItemClickListener);
    yourConnectionsLink.setOnClickListener(menuItemClickListener);
    addPeopleLink.setOnClickListener(addPeopleClickListener);
    communitiesLink.setOnClickListener(menuItemClickListener);
    bookmarksLink.setOnClickListener(menuItemClickListener);
    feedbackLink.setOnClickListener(menuItemClickListener);
    changeLanguageLink.setOnClickListener(languageClickListener);
    logoutLink.setOnClickListener(menuItemClickListener);
    editProfileButton.setOnClickListener(menuItemClickListener);

    ((HomeActivity_) getActivity()).setFragmentTitle(getString(R.string.more_fragment_title), getClass().getSimpleName());

    // open the page corresponding to a push notification
    Intent intent = getActivity().getIntent();
    // A community extra wins over a profile picture URL, which wins over the add-people flag. The
    // community value is loaded as a full URL when the wkpNotification extra is non-empty, and as
    // a site-relative path otherwise.
    pendingCommunityId = intent.getStringExtra("GoToCommunity");
    pendingAddPeople = intent.getBooleanExtra("goToAddPeople", false);
    pendingProfilePicUrl = intent.getStringExtra("profilePicUrl");
    String wkpNotification = intent.getStringExtra("wkpNotification");
    if (!TextUtils.isEmpty(pendingCommunityId)) {
      loadUrl(pendingCommunityId, !TextUtils.isEmpty(wkpNotification));
    }
    else if (!TextUtils.isEmpty(pendingProfilePicUrl)) {
      loadUrl(pendingProfilePicUrl, true);
    }
    else if (pendingAddPeople) {
      // Add people opens after a 200 ms delay instead of during setup.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          showAddPeople(false);
        }
      }, 200);
    }
  }

  @Override
  public BaseWebView getWebView() {
    return webView;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onChangeProfilePictureEvent(Marker marker) {
    Timber.d("profile picture version updated EventBus");
    loadProfilePicture();
  }

  @Override
  public void goBackInHistory() {
    // Unlike goBack, this ignores web history and pending pages. A shown page is closed outright,
    // and with neither a page nor the panel open, nothing happens.
    if (webView.getVisibility() == View.VISIBLE) {
      webView.loadUrl("about:blank");
      webView.setVisibility(View.GONE);
    }
    else if (addPeopleFragment.addPeopleVisible) {
      returnToMoreMenu();
    }
  }

  @Override
  protected boolean canGoBackInWeb() {
    return getWebView() != null && getWebView().getVisibility() == View.VISIBLE;
  }

  void showAboutDialog() {
    final Dialog dialog = new Dialog(getActivity());
    dialog.setContentView(R.layout.about_layout);

    TextView aboutCopyRight = dialog.findViewById(R.id.about_copyright);
    aboutCopyRight.setText(" 2015-" + Calendar.getInstance().get(Calendar.YEAR));

    TextView versionTextView = dialog.findViewById(R.id.versionTextView);
    versionTextView.setText(getActivity().getString(R.string.version) + " 2.15.8");

    dialog.findViewById(R.id.privacy_link).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ModalWebViewActivity_.intentBuilder(getActivity()).setUrlToLoad("https://www.app.example/privacypolicy").start();
      }
    });
    dialog.findViewById(R.id.terms_link).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ModalWebViewActivity_.intentBuilder(getActivity()).setUrlToLoad("https://www.app.example/termsofservice").start();
      }
    });
    dialog.show();
  }

  void showFullscreenProfilePicture() {
    // Same image URL as the menu picture but from the x_large collection, shown in a full-screen
    // activity.
    String url = "https://www.app.example/profileimage/get?collection=x_large&webp=true&context=profile&" +
            "ProfileOwnerId=" + Prefs.getString("userId") + "&" +
            "ProfileVersion=" + Prefs.getInt("ProfilePictureVersion");
    ImageFullscreenActivity_.intentBuilder(this).setImageUrl(url).start();
  }

  private void loadUrl(String url, boolean fullUrl) {
    // Clearing history after this load makes the new page the first entry, so back finds no web
    // history and goBack hides the web view.
    webView.clearHistoryAfterNextLoad();
    if (getActivity() != null) {
      webView.setDefaultTitle(getActivity().getString(R.string.more_fragment_title));
    }
    // Example: "profile" loads the site root followed by "profile", while with fullUrl true the
    // string is loaded unchanged.
    webView.loadUrl(fullUrl ? url : "https://www.app.example/" + url);

    // show the webView
    webView.setVisibility(View.VISIBLE);
  }

  // load failures and loaded pages are reported with this fragment's class name
  @Override
  public void setNavigationListener(final WebViewCallback callback) {
    // The runtime class name is used, so a MoreFragment instance reports "MoreFragment", the same
    // name returnToMoreMenu passes to the activity.
    final String className = this.getClass().getSimpleName();
    super.setNavigationListener(new WebViewCallback() {
      @Override
      public void onTitleChanged(String title, String callerId) {
        callback.onTitleChanged(title, callerId);
      }

      @Override
      public boolean shouldHandleUrl(String url) {
        return callback.shouldHandleUrl(url);
      }

      @Override
      public void onHistoryUpdated(String callerId) {
        callback.onHistoryUpdated(callerId);
      }

      @Override
      public void onLoadFailed(String callerId) {
        callback.onLoadFailed(className);
      }

      @Override
      public void onProgressChanged(int progress, String callerId) {
        callback.onProgressChanged(progress, callerId);
      }

      @Override
      public void onPageLoaded(String url, String callerId) {
        callback.onPageLoaded(url, className);
      }

      @Override
      public void onViewAttached(View view) {
        callback.onViewAttached(view);
      }

      @Override
      public void onErrorCleared(int errorCode, String callerId) {
        callback.onErrorCleared(errorCode, callerId);
      }

      @Override
      public void onViewDetached() {
        callback.onViewDetached();
      }

      @Override
      public void onNavigate(String callerId) {
        callback.onNavigate(callerId);
      }

      @Override
      public void showMessage(int messageId, String callerId) {
        callback.showMessage(messageId, callerId);
      }
    });
  }
}
