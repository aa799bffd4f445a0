package net.mileren.chaino.network;

import android.content.Context;
import android.net.Uri;

import d.d.a.e0;

import java.io.IOException;
import java.net.HttpURLConnection;

import net.mileren.chaino.util.CookieUtils;

public class CookieHttpDownloader extends e0 {

    public CookieHttpDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection a(Uri path) throws IOException {
        HttpURLConnection connection = super.a(path);
        // The web view's cookies are added to every image connection so that sessioned resources
        // load.
        connection.setRequestProperty("Cookie", CookieUtils.getWebCookies());
        return connection;
    }

}
