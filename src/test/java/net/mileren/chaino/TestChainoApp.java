package net.mileren.chaino;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.facebook.FacebookSdk;

import net.mileren.chaino.webviews.BaseWebViewClient;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The application as the tests start it (robolectric.properties): ChainoApp, with the Facebook
 * SDK's background work on threads of its own. Its install ping waits for Play services' ad-id
 * service, which never answers under Robolectric; on AsyncTask's pool, the SDK's default, those
 * waits would take every AsyncTask thread after a few tests. Android starts the manifest's content
 * providers (FirebaseInitProvider among them) before the application's onCreate, and Robolectric
 * does not, so this does. Robolectric ends each test with
 * onTerminate; the test's activities are never destroyed, so their web views' load timers are
 * stopped there, or they would show their slow-connection toasts in the next test, even before its
 * application exists.
 */
public class TestChainoApp extends ChainoApp {

    /**
     * Daemon threads, so SDK waits that never return do not keep the JVM alive. A cached pool adds
     * a thread for each blocked task instead of sharing a fixed few.
     */
    private static final Executor FACEBOOK_EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "facebook-sdk");
            thread.setDaemon(true);
            return thread;
        }
    });

    @Override
    public void onCreate() {
        try {
            // Providers are attached before ChainoApp's onCreate, in Android's order; if any
            // cannot be made, the app fails to start.
            for (ProviderInfo info : getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                ((ContentProvider) Class.forName(info.name).newInstance()).attachInfo(this, info);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Set before ChainoApp's onCreate, so the SDK has it before anything there runs.
        FacebookSdk.setExecutor(FACEBOOK_EXECUTOR);
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        // The list is static and outlives the application, so it is cleared and the next test
        // starts empty.
        for (BaseWebViewClient client : TestSupport.PageScripts.clients) {
            client.removeTimeoutHandlers();
        }
        TestSupport.PageScripts.clients.clear();
        super.onTerminate();
    }
}
