package net.mileren.chaino.services;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.mileren.chaino.ChainoApp;
import net.mileren.chaino.network.CookieStringRequest;
import net.mileren.chaino.network.RequestQueueManager;
import net.mileren.chaino.services.dto.EmailVerification;
import net.mileren.chaino.util.ResultCallback;

import timber.log.Timber;

public class EmailVerificationService {

    /**
     * The callback receives null if the response cannot be parsed; on a network error it is not
     * called at all.
     */
    public static void checkEmailVerified(final ResultCallback callback) {
        String url = "https://www.social.example/registration/isUserVerified";

        // This map is passed to the request as its parameters and is empty here.
        Map<String, String> params = new HashMap<>();

        CookieStringRequest request = new CookieStringRequest(Request.Method.GET,
                url,
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Timber.d("EmailVerificationService: isUserVerified: response: %s", response);

                        Gson gson = new Gson();

                        EmailVerification emailVerification = null;
                        try {
                            emailVerification = gson.fromJson(response, EmailVerification.class);
                            Timber.d("EmailVerificationService: isVerified: %s", emailVerification.getIsEmailVerified());
                            Timber.d("EmailVerificationService: email: %s", emailVerification.getCurrentUserEmail());
                        } catch (Exception e) {
                        }

                        callback.onResult(emailVerification);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });

        RequestQueueManager.getInstance(ChainoApp.appContext).addToRequestQueue(request);
    }

    /**
     * On success the raw response body goes to the callback; on an error the callback is never
     * called.
     */
    public static void resendVerificationEmail(final ResultCallback callback) {
        String url = "https://www.social.example/registration/resendVerificationEmail";

        Map<String, String> params = new HashMap<>();

        CookieStringRequest request = new CookieStringRequest(Request.Method.POST,
                url,
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callback.onResult(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });

        // Try to resend

        RequestQueueManager.getInstance(ChainoApp.appContext).addToRequestQueue(request);
    }
}
