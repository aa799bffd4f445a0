package net.mileren.chaino;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.mileren.chaino.webviews.BaseWebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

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
        // One cookie per setCookie call.
        cookies.setCookie(COOKIE_URL, "is_logged_in=1");
        cookies.setCookie(COOKIE_URL, "is_native_app=true");
        cookies.setCookie(COOKIE_URL, "user_language=" + language);
    }

    /** Runs the main looper until the condition holds; false when the time runs out first. */
    public static boolean idleUntil(Callable<Boolean> condition, long timeoutMs) {
        // Wall-clock deadline. The looper always runs and the condition is always checked once,
        // even with a timeout of 0.
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return true;
                if (System.currentTimeMillis() > end) return false;
                // The pause lets background threads such as Volley's network threads post their
                // answers.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Exceptions from the condition and interrupts of the sleep both come out unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Records the app's javascript: loads, which Robolectric's web view keeps only the last of, and
     * the web views' page clients. It is every web view's shadow (robolectric.properties), so that
     * no two shadows of web views are in use at once.
     */
    @Implements(WebView.class)
    public static class PageScripts extends ShadowWebView {
        /** What the app told its pages, in order. */
        public static final List<String> scripts = new ArrayList<>();

        /** The page clients of this test's web views, whose load timers TestChainoApp stops. */
        static final List<BaseWebViewClient> clients = new ArrayList<>();

        @Implementation
        @Override
        protected void setWebViewClient(WebViewClient client) {
            super.setWebViewClient(client);
            // Only BaseWebViewClients are kept, because those are the clients whose load timers
            // TestChainoApp stops.
            if (client instanceof BaseWebViewClient) clients.add((BaseWebViewClient) client);
        }

        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            // Added after super, in call order.
            if (url.startsWith("javascript:")) scripts.add(url);
        }
    }
}
