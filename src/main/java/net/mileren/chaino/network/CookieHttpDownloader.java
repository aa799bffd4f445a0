package net.mileren.chaino.network;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

import net.mileren.chaino.util.CookieUtils;

public class CookieHttpDownloader extends UrlConnectionDownloader {

    public CookieHttpDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection openConnection(Uri path) throws IOException {
        HttpURLConnection connection = super.openConnection(path);
        // The web view's cookies are added to every image connection so that sessioned resources
        // load.
        connection.setRequestProperty("Cookie", CookieUtils.getWebCookies());
        return connection;
    }

}
