package net.mileren.chaino.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import io.tus.android.client.TusPreferencesURLStore;
import io.tus.java.client.ProtocolException;
import io.tus.java.client.TusClient;
import io.tus.java.client.TusExecutor;
import io.tus.java.client.TusUpload;
import io.tus.java.client.TusUploader;

import net.mileren.chaino.ChainoApp;

import timber.log.Timber;

/**
 * Background task that uploads one file and returns the id parsed from its upload URL, or null if
 * no attempt produced one.
 */
public abstract class VideoUploadTask extends AsyncTask<File, Integer, String> {

    TusUpload upload;

    String uploadedId = null;

    private TusClient createClient() {

        TusClient client = new TusClient();
        try {
            client.setUploadCreationURL(new URL("https://tus.social.example/tus"));
        } catch (MalformedURLException mue) {
            mue.printStackTrace();
        }

        SharedPreferences sharedPref = ChainoApp.appContext.getSharedPreferences("tus", Context.MODE_PRIVATE);
        client.enableResuming(new TusPreferencesURLStore(sharedPref));
        addHeaders(client);

        client.setConnectTimeout(10000);

        return client;
    }

    @Override
    protected String doInBackground(File... files) {

        // Missing file or early cancellation returns null without touching the network.
        if (files.length == 0 || files[0] == null || isCancelled() ) {
            return null;
        }

        Timber.i("VideoUpload: Starting upload...");

        try {
            upload = new TusUpload(files[0]);
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
            Timber.d(fnfe);
            return null;
        }

        // The upload task builds its own client, so headers and cookies are read at the moment
        // this runs.
        TusExecutor attempt = createUploadTask();

        // Up to five attempts in all; the loop stops early once an id is set or the task is
        // cancelled.
        int repeats = 0;
        do {
            try {
                Timber.i("VideoUpload: calling makeAttempts() ...");
                attempt.makeAttempts();
            } catch (ProtocolException tpe) {

                Timber.d(tpe);

            } catch (IOException ioe) {

                Timber.d(ioe);

            }

        } while ( ++repeats < 5 && uploadedId == null && !isCancelled());

        return uploadedId;
    }

    private TusExecutor createUploadTask() {
        final TusClient client = createClient();

        return new TusExecutor() {

            @Override
            protected void makeAttempt() throws ProtocolException, IOException {

                // Each attempt opens a fresh uploader for the same upload object.
                TusUploader uploader = client.resumeOrCreateUpload(upload);
                uploader.setChunkSize(1048576);
                uploader.setRequestPayloadSize(2097152);

                double totalBytes;
                long totalBytesUploaded;

                do {
                    totalBytes = upload.getSize();
                    totalBytesUploaded = uploader.getOffset();
                    // For example, 3145728 of 6291456 bytes gives 50.0; the value is truncated to
                    // an int before it is published.
                    double percentage = (double) totalBytesUploaded / totalBytes * 100;

                    publishProgress( (int) percentage);
                    Timber.i("VideoUpload: Upload at %06.2f%%.\n", percentage);

                } while (uploader.uploadChunk() > -1 && !isCancelled());

                // Called after the loop ends, whether it ended on completion or on cancellation.
                uploader.finish();

                // On cancellation uploadedId stays null, so the retry loop ends and the task
                // returns null.
                if (!isCancelled()) {
                    Timber.i("VideoUpload: Upload finished.");
                    Timber.i("VideoUpload: Upload available at: %s", uploader.getUploadURL().toString());

                    // Index 1 exists only if the URL contains "/tus/index/"; otherwise this throws
                    // ArrayIndexOutOfBoundsException, which the retry loop does not catch.
                    String[] uploadUrlParts = uploader.getUploadURL().toString().split("/tus/index/");
                    uploadedId = uploadUrlParts[1];
                }
            }
        };
    }

    private void addHeaders(TusClient client) {

        // Cookies are flushed first so the cookie string read next holds the current values.
        CookieUtils.flushCookies();
        Map<String, String> headers = client.getHeaders();
        // Existing headers are kept and only Cookie is added or replaced.
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put("Cookie" , CookieUtils.getTusCookies());
        client.setHeaders(headers);

        // Only the header names are logged, the cookie values stay out of the log
        Timber.i("VideoUpload: Headers are: %s", String.valueOf(client.getHeaders().keySet()));
    }
}
