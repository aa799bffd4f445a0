/*
 * Opens the spreader web page in a modal web view, carrying content shared into the app by an
 * ACTION_SEND intent. Text is added to the URL, an image is decoded and posted as a multipart
 * upload, and a video is handed to UploadBridge. Uploads start while the screen is built, before
 * the page has loaded. An image reply is therefore held in pendingUploadResponse until
 * onPageFinished, which also calls the video uploader's onReadyToUpload. Missing storage
 * permission defers an upload until onRequestPermissionsResult, and a denial sends the page a
 * cancel event. The page can close the screen with a result that onBackPressed forwards to
 * HomeActivity.
 */
package net.mileren.chaino;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Menu;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import net.mileren.chaino.network.MultipartRequest;
import net.mileren.chaino.network.RequestQueueManager;
import net.mileren.chaino.util.ImageDecodeTask;
import net.mileren.chaino.util.ImageFileUtils;
import net.mileren.chaino.util.Prefs;
import net.mileren.chaino.util.UploadBridge;
import net.mileren.chaino.webviews.BaseWebView;

import timber.log.Timber;

public class SpreaderActivity extends ModalWebViewActivity {
    boolean fromFloatingButton;

    UploadBridge videoUploader;
    String imagePath;
    Uri videoUri;

    /**
     * Replaced only by a non-empty result from closeSpreader, then passed to HomeActivity by
     * onBackPressed.
     */
    String pendingResult = "";
    /**
     * A server reply that arrived before the page finished loading; onPageFinished sends it and
     * then empties it.
     */
    String pendingUploadResponse;
    boolean pageFinished = false;
    MultipartRequest uploadRequest;

    @Override
    @SuppressLint("JavascriptInterface")
    void initContent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        String refParameter = "";

        String sharedParams = "";

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                sharedParams = handleTextIntent(intent);
            } else if (type.startsWith("image/")) {
                sharedParams = handleImageIntent(intent);
            } else if (type.startsWith("video/")) {
                sharedParams = handleVideoIntent(intent);
            }

        }
        if (fromFloatingButton) {
            refParameter = "&ref=android_floating_button";
        }

        String categoryId = Prefs.getString("LastSelectedCategoryId");

        // Parameters follow the category in a fixed order. For category 42, shared text a b and
        // the floating button, the URL ends ?category=42&url=a%20b&ref=android_floating_button. A
        // non-empty inherited title is used as the URL instead, dropping all of them.
        if (!TextUtils.isEmpty(title)) {
            url = title;
        } else {
            url = "https://www.webapp.example/spreader?category=" + categoryId + sharedParams + refParameter;
        }


        // The closeSpreader bridge is added only on API 17 and later, where only methods annotated
        // @JavascriptInterface are exposed to the page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            keepJavascriptInterface = true;
            webView.addJavascriptInterface(new Object() {
                @SuppressWarnings("unused")
                @android.webkit.JavascriptInterface
                public void closeSpreader(String result) {
                    // An empty result keeps any earlier one; the screen closes either way.
                    if (!TextUtils.isEmpty(result)) {
                        pendingResult = result;
                    }
                    onBackPressed();
                }
            }, BaseWebView.JS_INTERFACE_NAME);
        }

        // The base setup runs last, after url is assigned and the bridge is added.
        super.initContent();
    }

    @Override
    protected void loadInitialUrl() {
        super.loadInitialUrl();
        webView.setIsExternalLinkWebView(false);
    }

    /**
     * Returns &uploadImageFromApp=true for any non-null stream, whether the upload starts now or
     * waits for permission code 555. The page therefore expects either an upload or a later cancel
     * event.
     */
    private String handleImageIntent(Intent intent) {
        String sharedParams = "";
        Uri photoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (photoUri != null) {
            imagePath = ImageFileUtils.resolveFilePath(photoUri);
            boolean hasStoragePermission = true;

            // Below API 21 the permission is treated as granted without a check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                    ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 555);
                hasStoragePermission = false;
            }

            if (hasStoragePermission) {
                uploadSharedImage();
            }

            sharedParams = "&uploadImageFromApp=true";
        }

        return sharedParams;
    }

    private void uploadSharedImage() {
        // ImageDecodeTask turns imagePath into bytes, and onPostExecute passes them to
        // uploadImage.
        new ImageDecodeTask() {
            @Override
            protected void onPostExecute(final byte[] image) {
                uploadImage(image);
            }
        }.execute(new String[]{imagePath});
    }

    private String handleTextIntent(Intent intent) {
        String sharedParams = "";
        // The shared text is URL-encoded so it cannot break the query string.
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);

        if (!TextUtils.isEmpty(sharedText)) {
            sharedParams = "&url=" + Uri.encode(sharedText);
        }

        return sharedParams;
    }

    private String handleVideoIntent(Intent intent) {
        String sharedParams = "";
        // The local videoUri shadows the field and is copied into it, so startVideoUpload can read
        // it after a deferred permission grant.
        Uri videoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (videoUri != null) {
            this.videoUri = videoUri;
            boolean hasStoragePermissions = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                    ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 777);
                hasStoragePermissions = false;
            }

            if (hasStoragePermissions) {
                Timber.i("SpreaderActivity: video should start uploading ...");
                startVideoUpload();
            }

            sharedParams = "&uploadImageFromApp=true";
        }

        return sharedParams;
    }

    private void startVideoUpload() {
        // A new UploadBridge is made on each start; onPageFinished and onDestroy use whichever one
        // is current.
        videoUploader = new UploadBridge(webView);
        videoUploader.uploadVideo(videoUri);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Timber.d("SpreaderActivity: receiving permissions result");
        if (requestCode == 555) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Timber.d("SpreaderActivity: permission granted");
                uploadSharedImage();
            } else {
                cancelImageUpload();
            }
        } else if (requestCode == 777) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Timber.d("SpreaderActivity: permission granted");
                startVideoUpload();
            } else {
                cancelImageUpload();
            }
        } else if (requestCode == 999) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                webView.retryFileChooser();
            } else {
                // the web view answers its waiting file input
                webView.onRequestPermissionsResult(requestCode, grantResults, this);
            }
        }
    }

    private void cancelImageUpload() {
        webView.loadUrl("javascript: $(document).trigger('CancelImageUploadFromApp');");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // returning from a third-party web login
        if (data != null && data.getBooleanExtra("CameBackFrom3rdParty", false)) {
            String command = "javascript:FB.getLoginStatus(function(response) {}, true);globalFBCallback();";
            webView.loadUrl(command);
            Timber.d("ROBIN : javascript:globalFBCallback();");
        } else {
            // Only results without the third-party flag reach the web view.
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // HomeActivity is opened only when a title was given, and it loads pendingResult; the
        // screen finishes in every case. closeSpreader and onPanelClosed both end here.
        if (!TextUtils.isEmpty(title)) {
            HomeActivity_.createBuilder(this).setGoToConversations(true).setUrlToLoad(pendingResult).start();
        }

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (videoUploader != null) {
            // Stops any video uploads still running from this screen.
            videoUploader.cancelUploads();
        }
        // A cancelled request is neither delivered nor sent again after a timeout.
        if (uploadRequest != null) {
            uploadRequest.cancel();
        }
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        onBackPressed();
    }

    private void uploadImage(final byte[] image) {
        // The request is kept in uploadRequest so the timeout handler can queue the same object
        // again and onDestroy can cancel it.
        uploadRequest = new MultipartRequest(Request.Method.POST, "https://www.webapp.example/file/upload", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // The body becomes a String with the platform default charset, which is UTF-8 on
                // Android.
                String serverResponse = new String(response.data);
                Timber.d("SpreaderActivity: image upload response is %s ", serverResponse);

                // Before the page finishes, the reply is buffered; a second reply in that window
                // replaces the first.
                if (pageFinished) {
                    notifyImageUploaded(serverResponse);

                } else {
                    pendingUploadResponse = serverResponse;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.d("SpreaderActivity: error contacting server with message %s", error.getMessage());
                Timber.d(error);

                // Only timeouts are re-queued, using the same request, with no limit on retries
                // while the screen lives. Other errors are just logged.
                if (error instanceof TimeoutError) {
                    Timber.d("SpreaderActivity: Trying again after Timeout error");
                    RequestQueueManager.getInstance(ChainoApp.appContext).addToRequestQueue(uploadRequest);
                }

            }
        }) {

            @Override
            protected Map<String, MultipartRequest.FilePart> getFileParts() {
                Map<String, MultipartRequest.FilePart> params = new HashMap<>();
                params.put("postimg", new MultipartRequest.FilePart("from_android.jpg", image, "image/jpeg"));
                return params;
            }
        };

        RequestQueueManager.getInstance(ChainoApp.appContext).addToRequestQueue(uploadRequest);
    }

    @Override
    protected void onPageFinished(String url) {
        // Runs on every page finish, so emptying pendingUploadResponse keeps a later load from
        // sending the same reply again.
        pageFinished = true;
        Timber.d("onPageFinishedWitoutError inside the SpreaderActivity");
        // you have uploaded an image but the page hasn't finished loading
        if (!TextUtils.isEmpty(pendingUploadResponse)) {
            notifyImageUploaded(pendingUploadResponse);
            pendingUploadResponse = "";
        }
        if (videoUploader != null) {
            videoUploader.onReadyToUpload();
        }
    }

    private void notifyImageUploaded(String photoUrl) {
        // For an empty reply the cancel event is sent first; the uploaded event below is sent in
        // either case.
        if (TextUtils.isEmpty(photoUrl)) {
            cancelImageUpload();
        }

        webView.loadUrl("javascript: $(document).trigger('ImageUploadedInsideApp', " + toJsStringLiteral(photoUrl) + ");");
    }

    private static String toJsStringLiteral(String value) {
        StringBuilder builder = new StringBuilder("'");
        for (char c : String.valueOf(value).toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                builder.append(c);
            } else {
                builder.append(String.format("\\u%04x", (int) c));
            }
        }
        return builder.append('\'').toString();
    }
}
