package net.mileren.chaino;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import net.mileren.chaino.network.RequestQueueManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The start: runs the app the way Android would, with Robolectric as its host, against the site
 * stand-in, and prints what is on screen. Not a test (the normal run skips it); started with
 *
 *   mvn -B -o test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 *       [-Dstart.signedIn=true] [-Dstart.language=en]
 *       [-Dstart.activity=HomeActivity_] [-Dstart.extras=goToConversations=true,spinnerCategoryId=work]
 *
 * Without start.activity it starts the launcher, MainActivity_. Extras "true"/"false" are put as
 * booleans, others as strings. The activities the app starts are followed, each after the main
 * looper has run until the stand-in's answers have all arrived.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.PageRecordingWebView.class)
public class StartApp {

    /**
     * How long each started activity may wait for its requests; when it runs out, the count still
     * open is printed and the run goes on to the next activity.
     */
    private static final long NETWORK_TIMEOUT_MS = 20000;
    /**
     * Caps the chain of followed activities, so activities that keep starting one another stop
     * after five.
     */
    private static final int MAX_ACTIVITIES = 5;

    @Test
    public void start() throws Exception {
        SiteStandIn.start();
        // The sign-in cookies go in before any activity starts, so the first page already sees
        // them. Boolean.getBoolean is true only for the value "true", in any case.
        if (Boolean.getBoolean("start.signedIn")) TestSupport.signIn(System.getProperty("start.language", "en"));
        Context app = RuntimeEnvironment.getApplication();

        // Volley answers are delivered on the main looper; count the requests not yet finished.
        final AtomicInteger pending = new AtomicInteger();
        // Registered before any activity is built, so requests queued during setup are counted
        // too. Zero pending means every queued request has finished.
        RequestQueueManager.getInstance(app).getRequestQueue().addRequestEventListener(
                new RequestQueue.RequestEventListener() {
                    @Override
                    public void onRequestEvent(Request<?> request, int event) {
                        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) pending.incrementAndGet();
                        if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) pending.decrementAndGet();
                    }
                });

        String name = System.getProperty("start.activity");
        // A name without a dot is a class in the app's package: "HomeActivity_" becomes
        // "net.mileren.chaino.HomeActivity_".
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app, name == null ? MainActivity_.class.getName()
                : name.contains(".") ? name : "net.mileren.chaino." + name);
        // Only the default start carries the launcher category.
        if (name == null) intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // An unset property splits into one empty string, which is skipped, as are empty pieces
        // between commas.
        for (String extra : System.getProperty("start.extras", "").split(",")) {
            if (extra.isEmpty()) continue;
            // Every extra needs an '='. The key ends at the first one, so a value may hold further
            // '=' signs.
            String key = extra.substring(0, extra.indexOf('=')), value = extra.substring(extra.indexOf('=') + 1);
            // Only the exact lowercase words become booleans; "True" stays a string.
            if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else intent.putExtra(key, value);
        }

        Activity activity = null;
        // Ends at the cap or when an activity starts nothing that can be followed.
        for (int i = 0; i < MAX_ACTIVITIES && intent != null; i++) {
            System.out.println("[start] starting " + describe(intent));
            // The named class has to be an Activity, or asSubclass throws ClassCastException.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            // A timeout is reported and is not a failure; whatever the activity started is still
            // followed.
            if (!TestSupport.idleUntil(() -> pending.get() == 0, NETWORK_TIMEOUT_MS)) {
                System.out.println("[start] " + pending.get() + " request(s) still unanswered");
            }
            // Only the first activity this one started is followed.
            intent = shadowOf(activity).getNextStartedActivity();
            // Intents with no component, such as choosers and browser views, and intents for other
            // packages are printed but not built.
            if (intent != null && (intent.getComponent() == null
                    || !intent.getComponent().getPackageName().equals(app.getPackageName()))) {
                System.out.println("[start] it starts " + describe(intent) + " (not followed)");
                intent = null;
            }
        }
        // The last activity built; the loop always builds at least one.
        print(activity, app);
    }

    private static void print(Activity activity, Context app) {
        StringBuilder out = new StringBuilder("\n===== on screen =====\n");
        out.append("activity: ").append(activity.getClass().getSimpleName())
                .append(activity.isFinishing() ? " (finishing)" : "").append('\n');
        dump(activity.getWindow().getDecorView(), "  ", out);
        // ShadowDialog keeps every dialog ever shown, so dismissed ones are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            out.append("dialog: ").append(dialog.getClass().getName()).append('\n');
            dump(dialog.getWindow().getDecorView(), "  ", out);
        }
        // The count covers every toast of the run, but only the latest one's text is printed.
        if (ShadowToast.shownToastCount() > 0) {
            out.append("toasts: ").append(ShadowToast.shownToastCount())
                    .append(", the latest: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            out.append("notification [").append(n.getChannelId()).append("]: ")
                    .append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" / ")
                    .append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        System.out.println(out.append("=====================\n"));
    }

    /** Visible views that have an id, a text, a loaded URL or a list, indented by nesting. */
    private static void dump(View view, String indent, StringBuilder out) {
        // A view that is not VISIBLE is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder();
        if (view.getId() != View.NO_ID) {
            try {
                // Ids that are not in the resources make this throw, and the view is then printed
                // without a name.
                line.append(view.getResources().getResourceEntryName(view.getId())).append(' ');
            } catch (RuntimeException generatedId) {
                // ids made at run time have no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append('"').append(((TextView) view).getText()).append("\" ");
        }
        if (view instanceof WebView) {
            // The page's URL is the latest one loaded that is not a "javascript:" call into it.
            String url = ((PageRecordingWebView) Shadow.extract(view)).page;
            // Robolectric's last URL includes javascript: calls. It is printed after "then" only
            // when it differs from the page.
            String last = shadowOf((WebView) view).getLastLoadedUrl();
            line.append("url=").append(url).append(' ');
            if (last != null && !last.equals(url)) line.append("then ").append(last).append(' ');
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            line.append("items=[");
            for (int i = 0; i < adapter.getCount(); i++) line.append(i > 0 ? ", " : "").append(adapter.getItem(i));
            line.append("] selected=").append(((AdapterView<?>) view).getSelectedItem()).append(' ');
        }
        // Marked only on views that already print something.
        if (line.length() > 0 && view.isSelected()) line.append("(selected) ");
        String childIndent = indent;
        // A view with nothing to print adds no indentation, so its children line up with it.
        if (line.length() > 0) {
            out.append(indent).append(view.getClass().getSimpleName()).append(' ').append(line.toString().trim()).append('\n');
            childIndent = indent + "  ";
        }
        // An AdapterView's child views are not walked, because its items are already listed from
        // the adapter.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), childIndent, out);
        }
    }

    /** WebView's shadow, recording the page loaded apart from the "javascript:" calls into it. */
    @Implements(WebView.class)
    public static class PageRecordingWebView extends ShadowWebView {
        /**
         * Null until a URL that is not a javascript: call has been loaded.
         */
        String page;

        @Override
        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            if (!url.startsWith("javascript:")) page = url;
            super.loadUrl(url, headers);
        }
    }

    /**
     * The short class name plus any extras, or the whole intent when it has no component.
     */
    private static String describe(Intent intent) {
        return intent.getComponent() != null ? intent.getComponent().getShortClassName()
                + (intent.getExtras() != null ? " " + intent.getExtras() : "") : intent.toString();
    }
}
