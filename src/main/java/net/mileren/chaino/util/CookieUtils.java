/*
 * Reads and clears WebView cookies through the shared CookieManager. Single values are parsed out
 * of the main site's cookie header to answer the login and native-app flags. Clearing is
 * asynchronous: the caller's callback runs only after removal has finished and been flushed to
 * storage.
 */
package net.mileren.chaino.util;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import timber.log.Timber;

public class CookieUtils {

    /**
     * The header looks like "a=1; b=2". Each ';'-separated piece containing key is split on '='
     * and its second field is kept, so "is_logged_in=1; x=2" gives "1". A later matching piece
     * overwrites an earlier one. The result is null when there are no cookies or no piece matches.
     */
    public static String getCookieValue(String key) {
        String cookies = getWebCookies();
        String value = null;
        if (cookies != null && cookies.contains(key)) {
            for (String aCookie : cookies.split(";")) {
                if (aCookie.contains(key)) {
                    value = aCookie.split("=")[1];
                }
            }
        }
        return value;
    }

    /**
     * An IllegalArgumentException from getCookie becomes null, which getCookieValue treats the
     * same as having no cookies.
     */
    public static String getWebCookies() {
        try {
            return CookieManager.getInstance().getCookie("https://www.service.example/");
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String getTusCookies() {
        return CookieManager.getInstance().getCookie("https://tus.service.example/");
    }

    public static boolean isLoggedIn() {
        Timber.d("cookie: is_logged_in: %s", getCookieValue("is_logged_in"));
        // Only the exact value "1" counts as logged in; a missing cookie gives null and so false.
        return "1".equals(CookieUtils.getCookieValue("is_logged_in"));
    }

    public static boolean isNativeApp() {
        Timber.d("cookie: is_native_app: %s", getCookieValue("is_native_app"));
        return "true".equals(CookieUtils.getCookieValue("is_native_app"));
    }

    public static void flushCookies() {
        CookieManager.getInstance().flush();
    }

    public static void clearAllCookies(final ResultCallback callback) {
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean aBoolean) {
                // persist the removal
                flushCookies();
                // The callback always receives null, whatever Boolean removeAllCookies reported.
                callback.onResult(null);
            }
        });
    }
}
