/*
 * A web view that wires a page client and a chrome client together and drives recovery from slow
 * loads. The constructor sets up cookies, JavaScript, storage and the layer type, creates both
 * clients, gives the chrome client the page client, and installs a timeout callback. Most public
 * methods just forward to one of the two clients, and the navigation listener is shared with both.
 * On a timeout the callback compares the real progress with the progress the page client last
 * stored, then either tolerates the delay, warns, reloads, or reports failure.
 * setNavigationListener must be called before a load times out or reports progress, because those
 * paths call the listener without a null check.
 */
package net.mileren.chaino.webviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import net.mileren.chaino.R;
import net.mileren.chaino.util.NestedScrollWebView;
import net.mileren.chaino.util.NetworkUtils;
import net.mileren.chaino.util.Prefs;
import net.mileren.chaino.util.ResultCallback;

import timber.log.Timber;

public class BaseWebView extends NestedScrollWebView {
  public static String JS_INTERFACE_NAME = "AndroidApp";

  private BaseWebViewClient pageClient;
  private WebViewChromeClient chromeClient;
  private WebViewCallback navigationListener;

  public boolean isLoadStalled() {
    return pageClient.errorOccurred;
  }
  /**
   * A load is complete only when no error is recorded and progress is exactly 100, so a page that
   * errored after reaching 100 still counts as incomplete.
   */
  public boolean isLoadComplete()  {
    return !isLoadStalled() && getProgress() == 100;
  }
  public void retryFileChooser() {
    chromeClient.retryFileChooser();
  }
  public void startLoadTimer() {
    pageClient.startTimeoutTimer();
  }
  public void stopLoadTimer() {
    pageClient.removeTimeoutHandlers();
  }
  public void clearHistoryAfterNextLoad() {
    pageClient.setClearHistoryPending(true);
  }
  @Override
  public void loadUrl(String url) {
    pageClient.setCurrentUrl(url);
    super.loadUrl(url);
  }
  /**
   * The standard reload goes through reloadPage with isError false, so the page client's load
   * state is reset before the recorded url loads again.
   */
  @Override
  public void reload() {
    reloadPage(false);
  }
  public void setDefaultTitle(String title) {
    pageClient.setFallbackTitle(title);
  }
  public void setHistoryUpdatedCallback(ResultCallback callback) {
    pageClient.setHistoryListener(callback);
  }
  public void setIsExternalLinkWebView(boolean isExternal) {
    pageClient.setBypassUrlOverride(isExternal);
  }

  /**
   * The same listener goes to this view and to both clients; the timeout callback below reads this
   * field.
   */
  public void setNavigationListener(final WebViewCallback listener) {
    this.navigationListener = listener;
    pageClient.setWebViewListener(listener);
    chromeClient.setNavigationListener(listener);
  }

  public void setPageFinishedCallback(ResultCallback callback) {
    pageClient.setPageFinishedListener(callback);
  }

  public BaseWebView(Context context) {
    this(context, null);
  }
  public BaseWebView(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.webViewStyle);
  }

  /**
   * super.loadUrl is used instead of loadUrl so the recorded url is kept as it is; resetLoadState
   * runs first and gets isError passed through.
   */
  public void reloadPage(boolean isError) {
    pageClient.resetLoadState(isError);
    super.loadUrl(pageClient.currentUrl);
  }
  public void unlockNavigation() {
    pageClient.unlockNavigation();
  }
  public BaseWebView(final Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // In a layout editor preview, all setup is skipped.
    if (isInEditMode())
      return;

    // From Lollipop on, third-party cookies are allowed per view; older versions only get the
    // global accept-cookie switch.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
    } else
      //noinspection deprecation
      CookieManager.getInstance().setAcceptCookie(true);

    WebSettings set = getSettings();
    set.setJavaScriptEnabled(true);
    set.setAllowFileAccess(true);

    // Compatibility mode lets an https page load some http content on Lollipop and later; hardware
    // layers are used from KitKat on, and software layers below that.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      set.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
      this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    } else
      this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    set.setDomStorageEnabled(true);
    pageClient = new BaseWebViewClient(context);
    setWebViewClient(pageClient);

    // The chrome client needs the page client so onReceivedTitle can check its error flag.
    chromeClient = new WebViewChromeClient(context, this);
    chromeClient.setPageClient(pageClient);
    setWebChromeClient(chromeClient);

    // The timeout work is posted to the main looper, so the WebView calls inside it run on the UI
    // thread.
    pageClient.setTimeoutListener(new ResultCallback(){
      @Override
      public void onResult(Object result) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable(){
          public void run(){
            int confirmedProgress = getProgress();
            // If progress has risen since the page client last stored it, and no timeout is
            // marked, the page is still loading, so the new value is stored and the timeout is
            // ignored. Example: stored 40 and now 65 means 65 is stored and nothing else happens.
            if (confirmedProgress > pageClient.progress && !pageClient.timedOut) {
              Timber.d("JORDAN TIMEOUT TOLERATED :: " +confirmedProgress+ " " +pageClient.progress);
              pageClient.progress = confirmedProgress;
              // For the user language "ar", a script run as a javascript: url nudges the scroll
              // position when the page is at the top.
              if(Prefs.getString("UserLanguage").equals("ar"))
              loadUrl("javascript:if(typeof document.body != 'undefined' && document.body != null && document.body.scrollTop == 0) {if(typeof $ != 'undefined') $('body').height('101%');window.scrollTo(0, 1);window.scrollTo(0, 0);}");
              return;
            }

            Timber.d("JORDAN TIMEOUT!! :: " +pageClient.progress+ " " +pageClient.historyUpdated+ " " +pageClient.initialLoad+ " #" +pageClient.reloadCount);
            // From here on the load counts as cancelled, and the stored progress matches the real
            // one.
            pageClient.navigationCancelled = true;
            pageClient.progress = confirmedProgress;
            // Recovery is tried only after a history update or on the first load; otherwise
            // loading stops and the user is asked to retry.
            if (pageClient.historyUpdated || pageClient.initialLoad) {
              // At 80 or more the page is treated as usable, so only a warning is shown and there
              // is no reload. Example: 85 gives a warning, while 50 goes on toward a reload.
              if (getProgress() >= 80) {
                navigationListener.showMessage(R.string.slow_connection_screen_may_not_be_working, "BaseWebView");
                return;
              }

              // A first load that times out is flagged as a pending error.
              if (pageClient.initialLoad)
                pageClient.errorPending = true;

              // Once the page client's reloadCount reaches NetworkUtils.maxReloads, the listener
              // is told the load failed and no further reload is tried.
              if (pageClient.reloadCount >= NetworkUtils.maxReloads) {
                navigationListener.onLoadFailed("BaseWebView");
                return;
              }
              // The stalled load is stopped before reloadPage(true) starts it over.
              stopLoading();
              Timber.d("JORDAN :: STOPPED!!");
              reloadPage(true);
              Timber.d("JORDAN :: RELOADING!!");
              navigationListener.showMessage(R.string.slow_connection_retrying, "BaseWebView");
            } else {
              stopLoading();
              navigationListener.showMessage(R.string.slow_connection_please_retry, "BaseWebView");
            }
          }
        });
      }
    });
  }

  /**
   * The hosting activity must forward its results here so the file chooser's pick reaches the
   * chrome client.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    chromeClient.onActivityResult(requestCode, resultCode, data);
  }

  @TargetApi(Build.VERSION_CODES.M)
  public void onRequestPermissionsResult(int requestCode, int[] grantResults, Context context) {
    chromeClient.onRequestPermissionsResult(requestCode, grantResults, context);
  }
  public void lockNavigation() {
    pageClient.lockNavigation();
  }
}
