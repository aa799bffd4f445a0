package net.mileren.chaino.network;

import d.a.a.p;
import d.a.a.w.l;

import java.util.HashMap;
import java.util.Map;

import net.mileren.chaino.util.CookieUtils;

import org.json.JSONArray;

public class CookieJsonArrayRequest extends l {

    private Map<String, String> headers;

    public CookieJsonArrayRequest(int method, String url, JSONArray jsonArrayRequest, p.b_2<JSONArray> listener, p.a_2 errorListener) {
        super(method, url, jsonArrayRequest, listener, errorListener);
        headers = new HashMap<>();
        // Cookies are read once, when the request is built, so changes made later are not sent
        // unless setCookie is called again.
        setCookie(CookieUtils.getWebCookies());
    }

    public void setCookie(String cookie) {
        headers.put("Cookie", cookie);
    }

    @Override
    public Map<String, String> f() {
        return headers;
    }
}
