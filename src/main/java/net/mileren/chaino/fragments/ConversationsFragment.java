package net.mileren.chaino.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.mileren.chaino.R;
import net.mileren.chaino.webviews.BaseWebView;

public final class ConversationsFragment extends ConversationsBaseFragment implements g.a.a.b.a_2, g.a.a.b.b_2 {

  private View contentView;

  private final g.a.a.b.c_2 injector_ = new g.a.a.b.c_2();

  private void init_(Bundle savedInstanceState) {
    g.a.a.b.c_2.a(this);
  }

  public static ConversationsFragmentBuilder builder() {
    return new ConversationsFragmentBuilder();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView = null;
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
    webView = (BaseWebView) finder.b(R.id.webView);
    setupWebView();
  }

  public static class ConversationsFragmentBuilder extends g.a.a.a.c_2<ConversationsFragmentBuilder, ConversationsBaseFragment> {

    @Override
    public ConversationsBaseFragment a() {
      ConversationsFragment fragment_ = new ConversationsFragment();
      fragment_.setArguments(a);
      return fragment_;
    }
  }
}
