package net.mileren.chaino.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.Locale;

import net.mileren.chaino.ChainoApp;

import timber.log.Timber;

/**
 * Startup work for the application and its activities, and a few small helpers they share.
 */
public class AppStartup {

    /**
     * Static, so the debug tree is planted once per process even though start() runs again on
     * every configuration change.
     */
    private static boolean loggingPlanted = false;

    /**
     * Runs at application start and on every configuration change. Applies the stored
     * UserLanguage to the application's configuration (ActivityLifecycleTracker copies it to each
     * new activity) and plants the Timber debug tree once.
     */
    public static void start() {
        if (!loggingPlanted) {
            Timber.plant(new Timber.DebugTree());
            loggingPlanted = true;
        }

        // Without the application context there are no resources to update. Logging above is
        // planted regardless.
        if (ChainoApp.appContext == null) {
            return;
        }

        applyLanguage(Prefs.getString("UserLanguage"));
    }

    /**
     * Runs in every activity's constructor, before any Context use of that activity. When the
     * site's user_language cookie is set and differs from the stored UserLanguage, the cookie's
     * value is stored and applied, so BaseWebViewClient's language check settles.
     */
    public static void initialize() {
        if (ChainoApp.appContext == null) {
            return;
        }

        // Compared exactly as BaseWebViewClient compares it.
        String cookieLanguage = CookieUtils.getCookieValue("user_language");
        // A null or empty cookie means the site has no language set, and the stored UserLanguage
        // stays as it is.
        if (cookieLanguage != null && !cookieLanguage.isEmpty()
                && !cookieLanguage.equals(Prefs.getString("UserLanguage"))) {
            // Stored before it is applied, so a later start() applies the same language again.
            Prefs.putString("UserLanguage", cookieLanguage);
            applyLanguage(cookieLanguage);
        }
    }

    /**
     * Sets the language's locale on the application's configuration. An empty language leaves
     * the configuration as it is.
     */
    private static void applyLanguage(String language) {
        if (language == null || language.isEmpty()) {
            return;
        }

        Resources res = ChainoApp.appContext.getResources();
        // A copy of the current configuration is changed and then passed to updateConfiguration.
        Configuration config = new Configuration(res.getConfiguration());
        // The stored string is taken as the language code, e.g. "en".
        config.setLocale(new Locale(language));
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * The id made safe for a query parameter.
     */
    public static String encodeId(String id) {
        return Uri.encode(id);
    }

    /**
     * Shows a toast with the application context. Posted to the main thread, since the page
     * bridge calls this from another thread.
     */
    public static void showToast(final String message, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ChainoApp.appContext, message, duration).show();
            }
        });
    }

    /**
     * The URL without its #fragment; null stays null.
     */
    public static String normalizeUrl(String url) {
        if (url == null) {
            return null;
        }

        // For example, "a/b#c" gives "a/b". A URL ending in "#" loses only the "#".
        int fragmentStart = url.indexOf('#');
        return fragmentStart >= 0 ? url.substring(0, fragmentStart) : url;
    }

    /**
     * Logs the error code the web view reported.
     */
    public static void reportErrorCode(Context context, int errorCode) {
        Timber.w("webview error code: %d", errorCode);
    }

    /**
     * The largest centred circle of the bitmap on a transparent square. The source is recycled,
     * as Picasso's Transformation contract asks when a new bitmap is returned.
     */
    public static Bitmap getCircleBitmap(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // For a 120 by 80 source: size 80, left 20, top 0. The middle 80 columns are kept.
        int left = (source.getWidth() - size) / 2;
        int top = (source.getHeight() - size) / 2;

        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        // The shader is shifted so the centred square of the source lands on the new bitmap.
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix shift = new Matrix();
        shift.setTranslate(-left, -top);
        shader.setLocalMatrix(shift);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);

        // The radius is half the side, so the circle touches all four edges. The pixels outside it
        // stay transparent.
        float radius = size / 2f;
        new Canvas(circle).drawCircle(radius, radius, radius, paint);

        // Recycled only after drawing, because the shader reads from the source.
        source.recycle();
        return circle;
    }
}
