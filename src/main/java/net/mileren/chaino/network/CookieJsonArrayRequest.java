/*
 * A Volley JSON-array request that sends the web view's current cookies. The constructor fills a
 * header map with a Cookie entry, setCookie can replace it, and getHeaders hands Volley that same
 * map.
 */
package net.mileren.chaino.network;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

import net.mileren.chaino.util.CookieUtils;

import org.json.JSONArray;

public class CookieJsonArrayRequest extends JsonArrayRequest {

    private Map<String, String> headers;

    public CookieJsonArrayRequest(int method, String url, JSONArray jsonArrayRequest, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonArrayRequest, listener, errorListener);
        headers = new HashMap<>();
        setCookie(CookieUtils.getWebCookies());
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
