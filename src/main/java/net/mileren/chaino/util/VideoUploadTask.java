package net.mileren.chaino.util;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import net.mileren.chaino.ChainoApp;

/**
 * Background task that uploads one file and returns the id parsed from its upload URL, or null if
 * no attempt produced one.
 */
public abstract class VideoUploadTask extends AsyncTask<File, Integer, String> {

    e.b.b.a.h_2 upload;

    String uploadedId = null;

    private e.b.b.a.d_2 createClient() {

        e.b.b.a.d_2 client = new e.b.b.a.d_2();
        try {
            client.a(new URL("https://tus.social.example/tus"));
        } catch (MalformedURLException mue) {
            mue.printStackTrace();
        }

        SharedPreferences sharedPref = ChainoApp.appContext.getSharedPreferences("tus", 0);
        client.a(new e.b.a.a.a_2(sharedPref));
        addHeaders(client);

        client.a(10000);

        return client;
    }

    @Override
    protected String doInBackground(File... files) {

        // Missing file or early cancellation returns null without touching the network.
        if (files.length == 0 || files[0] == null || isCancelled() ) {
            return null;
        }

        h.a.a_2.b("VideoUpload: Starting upload...");

        try {
            upload = new e.b.b.a.h_2(files[0]);
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
            h.a.a_2.a(fnfe);
        }

        // The upload task builds its own client, so headers and cookies are read at the moment
        // this runs.
        e.b.b.a.e_2 attempt = createUploadTask();

        // Up to five attempts in all; the loop stops early once an id is set or the task is
        // cancelled.
        int repeats = 0;
        do {
            try {
                h.a.a_2.b("VideoUpload: calling makeAttempts() ...");
                attempt.b();
            } catch (e.b.b.a.b_2 tpe) {

                h.a.a_2.a(tpe);

            } catch (IOException ioe) {

                h.a.a_2.a(ioe);

            }

        } while ( ++repeats < 5 && uploadedId == null && !isCancelled());

        return uploadedId;
    }

    private e.b.b.a.e_2 createUploadTask() {
        final e.b.b.a.d_2 client = createClient();

        return new e.b.b.a.e_2() {

            @Override
            protected void a() throws e.b.b.a.b_2, IOException {

                // Each attempt opens a fresh uploader for the same upload object.
                e.b.b.a.i_2 uploader = client.b(upload);
                uploader.a(1048576);
                uploader.b(2097152);

                double totalBytes;
                long totalBytesUploaded;

                do {
                    totalBytes = upload.c();
                    totalBytesUploaded = uploader.c();
                    // For example, 3145728 of 6291456 bytes gives 50.0; the value is truncated to
                    // an int before it is published.
                    double percentage = (double) totalBytesUploaded / totalBytes * 100;

                    publishProgress( (int) percentage);
                    h.a.a_2.b("VideoUpload: Upload at %06.2f%%.\n", percentage);

                } while (uploader.e() > -1 && !isCancelled());

                // Called after the loop ends, whether it ended on completion or on cancellation.
                uploader.a();

                // On cancellation uploadedId stays null, so the retry loop ends and the task
                // returns null.
                if (!isCancelled()) {
                    h.a.a_2.b("VideoUpload: Upload finished.");
                    h.a.a_2.b("VideoUpload: Upload available at: %s", uploader.d().toString());

                    // Index 1 exists only if the URL contains "/tus/index/"; otherwise this throws
                    // ArrayIndexOutOfBoundsException, which the retry loop does not catch.
                    String[] uploadUrlParts = uploader.d().toString().split("/tus/index/");
                    uploadedId = uploadUrlParts[1];
                }
            }
        };
    }

    private void addHeaders(e.b.b.a.d_2 client) {

        // Cookies are flushed first so the cookie string read next holds the current values.
        CookieUtils.flushCookies();
        Map<String, String> headers = client.a();
        // Existing headers are kept and only Cookie is added or replaced.
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put("Cookie" , CookieUtils.getTusCookies());
        client.a(headers);

        // Only the header names are logged, the cookie values stay out of the log
        h.a.a_2.b("VideoUpload: Headers are: %s", String.valueOf(client.a().keySet()));
    }
}
