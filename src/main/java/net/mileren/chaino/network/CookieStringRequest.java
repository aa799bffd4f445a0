/*
 * A Volley string request that sends the web view's cookies and the given map as parameters. The
 * constructor stores both, getHeaders returns the cookie map, and getParams returns the caller's
 * map.
 */
package net.mileren.chaino.network;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import net.mileren.chaino.util.CookieUtils;

public class CookieStringRequest extends StringRequest {

    private Map<String, String> headers;
    private Map<String, String> params;

    public CookieStringRequest(int method, String url, Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        // The map is kept by reference, not copied, so later changes by the caller are what
        // getParams returns.
        this.params = params;
        headers = new HashMap<>();
        setCookie(CookieUtils.getWebCookies());
    }

    public void setCookie(String cookie) {
        headers.put("Cookie", cookie);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
