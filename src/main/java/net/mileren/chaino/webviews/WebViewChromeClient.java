/*
 * A chrome client that passes progress, title and full-screen view events to the navigation
 * listener and runs the page's file inputs through a system chooser. A file request first checks
 * read permission for storage; without it, the callback is parked and permission is requested, and
 * onRequestPermissionsResult or retryFileChooser later opens the chooser. The pick comes back
 * through onActivityResult, which answers the held callback with the chosen uris, or hands a video
 * to the upload bridge. The context must be an Activity, because it is cast to one for permission
 * and activity calls.
 */
package net.mileren.chaino.webviews;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import net.mileren.chaino.util.UploadBridge;

import timber.log.Timber;

public class WebViewChromeClient extends WebChromeClient {

  protected ValueCallback<Uri[]> filePathCallback;
  Context context;
  WebView webView;
  private BaseWebViewClient pageClient;
  private CustomViewCallback customViewCallback;
  private FileChooserParams fileChooserParams;
  private ValueCallback<Uri[]> pendingFilePathCallback;
  /**
   * The chooser is started with this request code, and onActivityResult ignores any other code.
   */
  protected int fileChooserRequestCode = 51426;
  private WebViewCallback navigationListener;
  /**
   * This title is sent for blank pages and for loads that errored.
   */
  private String emptyTitle = "";

  private boolean isVideoAcceptType() {
    String[] acceptTypes = fileChooserParams.getAcceptTypes();
    boolean isVideo = false;
    for (String type : acceptTypes) if ("video/*".equals(type)) isVideo = true;
    return isVideo;
  }

  public void setNavigationListener(WebViewCallback listener) {
    this.navigationListener = listener;
  }

  /**
   * onShowCustomView must have run first, because the callback it saved is used here without a
   * null check.
   */
  public void onHideCustomView() {
    navigationListener.onViewDetached();
    customViewCallback.onCustomViewHidden();
  }

  public WebViewChromeClient (Context context, WebView webView) {
    this.context = context;
    this.webView = webView;
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress) {
    super.onProgressChanged(view, newProgress);
    // Each progress step is passed on to the listener.
    navigationListener.onProgressChanged(newProgress, "BaseWebView");

    Timber.d("webview lifecycle: onProgressChanged, newProgress: %s", newProgress);
  }

  @Override
  public void onReceivedTitle(WebView view, String title) {
    super.onReceivedTitle(view, title);
    Timber.d("webview lifecycle: onReceivedTitle, title: %s", title);

    if (navigationListener == null)
      return;

    // about:blank or a load that errored shows emptyTitle; otherwise view.getTitle() is used
    // instead of the title argument.
    if (view.getUrl().equals("about:blank") || pageClient.errorOccurred)
      navigationListener.onTitleChanged(emptyTitle, "BaseWebView");
    else
      navigationListener.onTitleChanged(view.getTitle(), "BaseWebView");
  }

  @Override
  public void onShowCustomView(View view, CustomViewCallback callback) {
    customViewCallback = callback;
    this.navigationListener.onViewAttached(view);
  }

  @Override
  public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams param) {
    // The params are kept so the later chooser and result handling can tell video from image.
    fileChooserParams = param;

    // Without the permission, the callback is parked in pendingFilePathCallback; returning true in
    // both branches tells the WebView that this client will answer the callback.
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
    {
      ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 999);
      pendingFilePathCallback = valueCallback;
      return true;
    }

    openFileChooser(valueCallback);
    return true;
  }

  public void setPageClient(BaseWebViewClient pageClient) {
    this.pageClient = pageClient;
  }

  @SuppressLint("NewApi")
  protected void openFileChooser(ValueCallback<Uri[]> pathCallback)
  {
    // An earlier callback that is still pending gets null first, so the WebView does not wait on
    // it forever.
    if(filePathCallback != null)
      filePathCallback.onReceiveValue(null);

    filePathCallback = pathCallback;

    Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);

    contentIntent.addCategory(Intent.CATEGORY_OPENABLE);

    contentIntent.setType(isVideoAcceptType() ? "video/*" : "image/*");

    Intent chooserIntent = Intent.createChooser(contentIntent, "Choose an Image");
    ((Activity)context).startActivityForResult(chooserIntent, fileChooserRequestCode);
  }

  public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    if (requestCode != fileChooserRequestCode)
      return;

    // On cancel or failure the callback gets null, so the page's file input can be used again.
    if (resultCode != Activity.RESULT_OK) {
      if (filePathCallback != null) {
        filePathCallback.onReceiveValue(null);
        filePathCallback = null;
      }
      return;
    }

    // If there is no data or no held callback, nothing is answered.
    if(intent == null || filePathCallback == null)
      return;

    Uri[] resultFilePath = null;

    try {
      // A single pick comes as the data string, and several come as clip data copied into one
      // array; for example, three items give three uris. Any exception leaves the array null.
      if (intent.getDataString() != null) {
        resultFilePath = new Uri[] { Uri.parse(intent.getDataString()) };
      }
      else if (intent.getClipData() != null) {
        resultFilePath = new Uri[intent.getClipData().getItemCount()];
        for (int i = 0; i < resultFilePath.length; i++)
                resultFilePath[i] = intent.getClipData().getItemAt(i).getUri();
      }
    }
    catch (Exception e) {
    }
    // Video goes to the upload bridge, and the page's callback gets null, not the file; with no
    // file picked the page just gets null.
    if(isVideoAcceptType() && resultFilePath != null) {
      // Only the first uri is uploaded, even if several were picked.
      UploadBridge uploadBridge = new UploadBridge(webView, true);
      uploadBridge.uploadVideo(resultFilePath[0]);

      filePathCallback.onReceiveValue(null);
    } else
      filePathCallback.onReceiveValue(resultFilePath);

    // Cleared so a later chooser never answers this callback a second time.
    filePathCallback = null;
  }

  @TargetApi(Build.VERSION_CODES.M)
  public void onRequestPermissionsResult(int requestCode, int[] grantResults, Context context) {
    // Only the storage request (code 999) is handled here, and only its first result is checked.
    // A denial answers the parked callback with null, so the page's file input can be used again.
    if (requestCode == 999 && grantResults.length > 0) {
        if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
          openFileChooser(pendingFilePathCallback);
        else if (pendingFilePathCallback != null) {
          pendingFilePathCallback.onReceiveValue(null);
          pendingFilePathCallback = null;
        }
    }
  }

  /**
   * Reopens the chooser for the request that was parked during the permission check.
   */
  public void retryFileChooser() {
    openFileChooser(pendingFilePathCallback);
  }
}
