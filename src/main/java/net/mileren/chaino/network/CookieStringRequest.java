package net.mileren.chaino.network;

import d.a.a.w.p;

import java.util.HashMap;
import java.util.Map;

import net.mileren.chaino.util.CookieUtils;

public class CookieStringRequest extends p {

    private Map<String, String> headers;
    private Map<String, String> params;

    public CookieStringRequest(int method, String url, Map<String, String> params, d.a.a.p.b_2<String> listener, d.a.a.p.a_2 errorListener) {
        super(method, url, listener, errorListener);
        this.params = params;
        headers = new HashMap<>();
        // Cookies are read once, when the request is built; the params map is returned as given
        // for the request body.
        setCookie(CookieUtils.getWebCookies());
    }

    public void setCookie(String cookie) {
        headers.put("Cookie", cookie);
    }

    @Override
    public Map<String, String> f() {
        return headers;
    }

    @Override
    protected Map<String, String> h() {
        return params;
    }
}
