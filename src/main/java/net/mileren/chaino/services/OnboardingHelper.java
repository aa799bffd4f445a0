/*
 * Reads and refreshes whether the user has finished onboarding, caching the answer in Prefs.
 * fetchOnboardingStatus queues a GET whose JSON response Gson maps onto OnboardingStatus. Both
 * flags are stored under IsOnboardingDone and hasOnboardingFbFriends before successCallback runs.
 * isOnboardingDone only reads the stored flag, so it makes no request.
 */
package net.mileren.chaino.services;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import net.mileren.chaino.ChainoApp;
import net.mileren.chaino.network.CookieJsonObjectRequest;
import net.mileren.chaino.network.RequestQueueManager;
import net.mileren.chaino.util.Prefs;
import net.mileren.chaino.util.ResultCallback;
import net.mileren.chaino.services.dto.OnboardingStatus;

import org.json.JSONObject;

public class OnboardingHelper {
    public static boolean isOnboardingDone() {
        return Prefs.getBoolean("IsOnboardingDone");
    }

    public static void fetchOnboardingStatus(final ResultCallback successCallback, final ResultCallback errorCallback) {
        CookieJsonObjectRequest isOnboardingDoneRequest = new CookieJsonObjectRequest(Request.Method.GET, "https://www.api-host.example/onboarding/getstatus", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Gson gson = new Gson();
                        // Gson fills fields by matching JSON keys to the DTO's field names, so an
                        // absent key leaves that flag false.
                        OnboardingStatus onboardingStatus = gson.fromJson(response.toString(), OnboardingStatus.class);
                        Prefs.putBoolean("IsOnboardingDone", onboardingStatus.isOnboardingDone());
                        Prefs.putBoolean("hasOnboardingFbFriends", onboardingStatus.isHasFbFriends());
                        // The callback receives only the onboarding flag as a Boolean, not the
                        // whole status.
                        successCallback.onResult(onboardingStatus.isOnboardingDone());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error callback receives the VolleyError itself, so callers can inspect the
                // failure.
                errorCallback.onResult(error);
                error.printStackTrace();
            }
        }
        );
        RequestQueueManager.getInstance(ChainoApp.appContext).addToRequestQueue(isOnboardingDoneRequest);

    }
}
