package net.mileren.chaino.util;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import java.io.File;

import net.mileren.chaino.webviews.BaseWebView;

import timber.log.Timber;

/**
 * Links the native compress and upload tasks to the page in the WebView through jQuery document
 * events.
 */
public class UploadBridge {

    VideoCompressTask compressionTask;
    VideoUploadTask uploadTask;

    String pendingTusId;
    boolean uploadOnReady = false;
    WebView webView;

    public UploadBridge(BaseWebView webView) {
        this.webView = webView;
    }

    private void cancelUploadInWebView() {
        this.webView.loadUrl("javascript: $(document).trigger('CancelImageUploadFromApp');");
    }

    private void showPreviewInWebView() {
        this.webView.loadUrl("javascript: $(document).trigger('ShowPreviewForUploadingInsideApp');");
    }

    /**
     * A tus id that finished before the page was ready is delivered now, once, and then cleared.
     */
    public void onReadyToUpload() {
        this.uploadOnReady = true;
        if (!TextUtils.isEmpty(this.pendingTusId)) {
            notifyVideoUploaded(pendingTusId);
            this.pendingTusId = "";
        }
    }

    public UploadBridge(WebView webView, boolean uploadOnReady) {
        this.webView = webView;
        this.uploadOnReady = uploadOnReady;
    }

    public void uploadVideo(Uri data) {

        // The preview is triggered only when the page is already ready.
        if (this.uploadOnReady) {
            showPreviewInWebView();
        }

        this.compressionTask = new VideoCompressTask() {
            @Override
            protected void onPostExecute(File compressedFile) {
                // A null result means compression produced nothing, so the page is told to cancel
                // and no upload starts.
                if (compressedFile == null) {
                    cancelUploadInWebView();
                    return;
                }
                Timber.d("SpreaderActivity: videoCompressionAsyncTask returned: %s", compressedFile.getPath());
                uploadCompressed(compressedFile);
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                reportProgress(progress[0], true);
            }

        };

        this.compressionTask.execute(data);
    }

    private void uploadCompressed(File file) {

        this.uploadTask = new VideoUploadTask() {

            @Override
            protected void onPostExecute(String videoTusId) {

                Timber.d("SpreaderActivity: videoTusId: %s", videoTusId);

                // Until the page is ready the id is held back and delivered later by
                // onReadyToUpload.
                if (uploadOnReady) {
                    notifyVideoUploaded(videoTusId);
                } else {
                    pendingTusId = videoTusId;
                }
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {

                reportProgress(progress[0],false);
            }

        };

        this.uploadTask.execute( file );
    }

    /**
     * For example, compressing at 60 reports 30, and uploading at 60 reports 80.
     */
    private void reportProgress(int progress, boolean compressing) {
        // Each task is expected to return a value in the interval 0-100%.
        // The compression phase is mapped to the 0-50% interval and the upload
        // phase to the 50-100% interval, so this value is halved, plus an offset
        // if it refers to the upload phase.
        progress /= 2;
        if (!compressing) {
            progress += 50;
        }

        webView.loadUrl( "javascript: " +
                "$(document).trigger('UploadProgressFromApp', " +
                progress +
                ");"
        );
    }

    /**
     * Each task is cancelled only if it has been started at least once.
     */
    public void cancelUploads() {
        if(compressionTask != null)
            compressionTask.cancel(true);
        if(uploadTask != null)
            uploadTask.cancel(true);
    }

    private void notifyVideoUploaded(String videoTusId) {

        // An empty id triggers the cancel event only; the uploaded event is not sent.
        if ( TextUtils.isEmpty( videoTusId )) {
            cancelUploadInWebView();
            return;
        }

        // The id goes into a single-quoted JavaScript string literal.
        webView.loadUrl( "javascript: " +
                "$(document).trigger('VideoUploadedInsideApp', " +
                "'" +
                videoTusId +
                "');"
        );
    }
}
