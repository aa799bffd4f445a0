/*
 * Shows the conversations tab, binding its web view through the AndroidAnnotations view API, and
 * offers a builder that creates instances with an arguments bundle. onCreate makes injector_ the
 * current notifier only while init_ and the parent onCreate run, so the registration goes to this
 * fragment's own notifier. Once the view exists, onViewCreated has injector_ call onViewChanged,
 * which looks up webView and starts the parent's setupWebView with its URL and unread handling.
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

public final class ConversationsFragment extends ConversationsBaseFragment implements HasViews, OnViewChangedListener {

  private View contentView;

  private final OnViewChangedNotifier injector_ = new OnViewChangedNotifier();

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  public static ConversationsFragmentBuilder builder() {
    return new ConversationsFragmentBuilder();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView = null;
    // webView lives in the parent, and nulling it makes refreshUnreadState return early until a
    // new view is bound.
    webView = null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView == null) {
      contentView = inflater.inflate(R.layout.fragment_conversations, container, false);
    }
    return contentView;
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return contentView == null ? null : contentView.findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousContext = OnViewChangedNotifier.replaceNotifier(injector_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousContext);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    injector_.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(HasViews finder) {
    webView = finder.internalFindViewById(R.id.webView);
    setupWebView();
  }

  public static class ConversationsFragmentBuilder extends FragmentBuilder<ConversationsFragmentBuilder, ConversationsBaseFragment> {

    @Override
    public ConversationsBaseFragment build() {
      // The builder's arguments become the fragment's arguments, and the declared return type is
      // the parent class.
      ConversationsFragment fragment_ = new ConversationsFragment();
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
