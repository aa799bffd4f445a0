package net.mileren.chaino.services;

import d.a.a.p;
import d.a.a.u;

import java.util.HashMap;
import java.util.Map;

import net.mileren.chaino.ChainoApp;
import net.mileren.chaino.network.CookieStringRequest;
import net.mileren.chaino.network.RequestQueueManager;
import net.mileren.chaino.services.dto.EmailVerification;

public class EmailVerificationService {

    /**
     * The callback receives null if the response cannot be parsed; on a network error it is not
     * called at all.
     */
    public static void checkEmailVerified(final net.mileren.chaino.util.ResultCallback callback) {
        String url = "https://www.social.example/registration/isUserVerified";

        // This map is passed to the request and is empty here.
        Map<String, String> headers = new HashMap<>();

        CookieStringRequest request = new CookieStringRequest(0,
                url,
                headers,
                new p.b_2<String>() {
                    @Override
                    public void a(String response) {
                        h.a.a_2.a("EmailVerificationService: isUserVerified: response: %s", response);

                        d.c.b.e_2 g = new d.c.b.e_2();

                        EmailVerification emailVerification = null;
                        try {
                            emailVerification = g.a(response, EmailVerification.class);
                            h.a.a_2.a("EmailVerificationService: isVerified: %s", emailVerification.getIsEmailVerified());
                            h.a.a_2.a("EmailVerificationService: email: %s", emailVerification.getCurrentUserEmail());
                        } catch (Exception e) {
                        }

                        callback.onResult(emailVerification);
                    }
                },
                new p.a_2() {
                    @Override
                    public void a(u error) {
                        error.printStackTrace();
                    }
                });

        RequestQueueManager.getInstance(ChainoApp.appContext).addToRequestQueue(request);
    }

    /**
     * On success the raw response body goes to the callback; on an error the callback is never
     * called.
     */
    public static void resendVerificationEmail(final net.mileren.chaino.util.ResultCallback callback) {
        String url = "https://www.social.example/registration/resendVerificationEmail";

        Map<String, String> headers = new HashMap<>();

        CookieStringRequest request = new CookieStringRequest(1,
                url,
                headers,
                new p.b_2<String>() {
                    @Override
                    public void a(String response) {
                        callback.onResult(response);
                    }
                },
                new p.a_2() {
                    @Override
                    public void a(u error) {
                        error.printStackTrace();
                    }
                });

        // Try to resend

        RequestQueueManager.getInstance(ChainoApp.appContext).addToRequestQueue(request);
    }
}
