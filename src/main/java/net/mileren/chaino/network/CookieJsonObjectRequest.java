package net.mileren.chaino.network;

import d.a.a.p;
import d.a.a.w.m;

import java.util.HashMap;
import java.util.Map;

import net.mileren.chaino.util.CookieUtils;

import org.json.JSONObject;

public class CookieJsonObjectRequest extends m {

    private Map<String, String> headers;

    public CookieJsonObjectRequest(int method, String url, JSONObject jsonRequest, p.b_2<JSONObject> listener, p.a_2 errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        headers = new HashMap<>();

        // Cookies are read once, when the request is built; later changes need another setCookie
        // call.
        String cookie = CookieUtils.getWebCookies();
        h.a.a_2.a("COOKIE :: " + url);
        setCookie(cookie);
    }

    public void setCookie(String cookie) {
        headers.put("Cookie", cookie);
    }

    @Override
    public Map<String, String> f() {
        return headers;
    }
}
