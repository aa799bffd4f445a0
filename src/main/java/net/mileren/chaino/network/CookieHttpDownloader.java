package net.mileren.chaino.network;

import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;

import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

public class CookieHttpDownloader extends UrlConnectionDownloader {

    public CookieHttpDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection openConnection(Uri path) throws IOException {
        HttpURLConnection connection = super.openConnection(path);
        // The web view's cookies for the image's own URL are added, so that sessioned resources
        // load and no other host gets the site's cookies.
        connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(path.toString()));
        return connection;
    }

}
