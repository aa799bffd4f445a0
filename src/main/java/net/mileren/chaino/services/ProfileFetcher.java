/*
 * Fetches the current user's profile and caches its name and id in Prefs under username and
 * userId. On success the callback gets the raw JSON response. On a network error it gets null, and
 * the callback may itself be null.
 */
package net.mileren.chaino.services;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import net.mileren.chaino.ChainoApp;
import net.mileren.chaino.network.CookieJsonObjectRequest;
import net.mileren.chaino.network.RequestQueueManager;
import net.mileren.chaino.util.Prefs;
import net.mileren.chaino.util.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFetcher {
    public static void fetchProfile(final ResultCallback callback) {
        CookieJsonObjectRequest request = new CookieJsonObjectRequest(Request.Method.GET, "https://www.api-host.example/profile/get", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // If name is missing, the exception skips storing userId as well.
                            Prefs.putString("username", response.getString("name"));
                            Prefs.putString("userId", response.getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The callback runs even when parsing failed, still with the full
                        // response.
                        if (callback != null)
                            callback.onResult(response);
                    }
                }
               , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (callback != null)
                    callback.onResult(null);
            }
        }
        );

        RequestQueueManager.getInstance(ChainoApp.appContext).addToRequestQueue(request);

    }
}
