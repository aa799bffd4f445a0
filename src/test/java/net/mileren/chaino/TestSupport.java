package net.mileren.chaino;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.CookieManager;

import java.util.concurrent.Callable;

/**
 * What the tests share: the site's sign-in cookies, and running the paused main looper until the
 * network (Volley, the stand-in) has answered.
 */
public final class TestSupport {

    /** Where the site's pages set their cookies (CookieUtils reads them there). */
    public static final String COOKIE_URL = "https://www.service.example/";

    private TestSupport() {
    }

    /** The cookies the site's sign-in page sets. */
    public static void signIn(String language) {
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(COOKIE_URL, "is_logged_in=1");
        cookies.setCookie(COOKIE_URL, "is_native_app=true");
        cookies.setCookie(COOKIE_URL, "user_language=" + language);
    }

    /** Runs the main looper until the condition holds; false when the time runs out first. */
    public static boolean idleUntil(Callable<Boolean> condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return true;
                if (System.currentTimeMillis() > end) return false;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
