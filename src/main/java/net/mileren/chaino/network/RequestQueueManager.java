/*
 * Holds one Volley request queue for the process. getInstance builds the single instance on its
 * first call, and the constructor creates the queue through getRequestQueue. getRequestQueue first
 * installs a default cookie handler, then makes the queue from the application context, and
 * addToRequestQueue passes each request to it.
 */
package net.mileren.chaino.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.net.CookieHandler;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestQueueManager {

    private static Context appContext;
    private RequestQueue requestQueue;
    private static RequestQueueManager instance;

    private RequestQueueManager(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();

        new ImageLoader(requestQueue,
                new ImageLoader.ImageCache() {
                    // With the default sizeOf each bitmap counts as one entry, so the cache keeps
                    // the 20 most recently used.
                    private final LruCache<String, Bitmap>
                            cache = new LruCache<String, Bitmap>(20);

                    @Override
                    public Bitmap getBitmap(String url) {
                        return cache.get(url);
                    }

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        cache.put(url, bitmap);
                    }
                }
        );
    }

    /**
     * Synchronized so two threads cannot both build an instance; the context matters only on the
     * first call, and later calls return the existing instance.
     */
    public static synchronized RequestQueueManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueManager(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // The handler is set before the queue exists, and CookieHandler.setDefault replaces it for
        // the whole process, so HttpURLConnection keeps no cookies from responses.
        if (requestQueue == null) {
            // install a default cookie handler that stores and returns no cookies
            CookieHandler.setDefault(new CookieHandler() {
                @Override
                public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) {
                    return new HashMap<>();
                }

                @Override
                public void put(URI uri, Map<String, List<String>> responseHeaders) {

                }
            });
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());

        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
