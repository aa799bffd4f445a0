/*
 * A Volley JSON-object request that sends the web view's current cookies. The constructor fills a
 * header map with a Cookie entry, setCookie can replace it, and getHeaders hands Volley that same
 * map.
 */
package net.mileren.chaino.network;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import net.mileren.chaino.util.CookieUtils;

import org.json.JSONObject;

import timber.log.Timber;

public class CookieJsonObjectRequest extends JsonObjectRequest {

    private Map<String, String> headers;

    public CookieJsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        headers = new HashMap<>();

        String cookie = CookieUtils.getWebCookies();
        // Only the URL is logged, not the cookie value.
        Timber.d("COOKIE :: " + url);
        setCookie(cookie);
    }

    /**
     * Putting the same key again replaces the earlier cookie string.
     */
    public void setCookie(String cookie) {
        headers.put("Cookie", cookie);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }
}
