package net.mileren.chaino.services;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import net.mileren.chaino.ChainoApp;
import net.mileren.chaino.R;
import net.mileren.chaino.network.CookieStringRequest;
import net.mileren.chaino.network.RequestQueueManager;
import net.mileren.chaino.util.AppStartup;
import net.mileren.chaino.util.Prefs;

import timber.log.Timber;

public class InvitationService {

    /**
     * The "android" tag goes in the link, and "Android App" is the method logged to the server.
     */
    public static void shareInvitation(Context context) {
        String method = "android";

        String inviteLink = buildInviteLink(method);

        String subject =
                String.format(
                        context.getString(R.string.invitation_email_subject),
                        Prefs.getString("username")
                );

        String messageBody =
                context.getString(R.string.hi) +
                        "\n" +
                        context.getString(R.string.invite_via_message) +
                        "\n" +
                        inviteLink;

        launchShareIntent(context, "Android App", subject, messageBody);
    }

    /**
     * The onboarding message format receives the username twice.
     */
    public static void shareOnboardingInvitation(Context context) {
        String method = "androidAppOnboarding";
        String inviteLink = buildInviteLink(method);

        String subject =
                String.format(
                        context.getString(R.string.onboarding_invitation_email_subject),
                        Prefs.getString("username")
                );

        String messageBody =
                String.format(
                        context.getString(R.string.onboarding_invite_via_message),
                        Prefs.getString("username"),
                        Prefs.getString("username")
                ) +
                        "\n" +
                        inviteLink;

        launchShareIntent(context, "Android App - onboarding", subject, messageBody);
    }

    /**
     * The user id is encoded before it goes into the inviter query parameter.
     */
    private static String buildInviteLink(String method) {
        return "https://www.social.example/?method=" + method +
                "&inviter=" + AppStartup.encodeId(Prefs.getString("userId"));
    }

    private static void launchShareIntent(Context context, String method, String subject, String messageBody) {

        Intent sendIntent = new Intent();

        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, messageBody);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.setType("text/plain");

        // The usage is logged right after the chooser opens, whether or not the user goes on to
        // share.
        context.startActivity(Intent.createChooser(sendIntent, context.getText(R.string.invite_via)));

        logInviteLinkUsage(method);
    }

    private static void logInviteLinkUsage(String method) {
        String url = "https://www.social.example/invitations/loglinkusage";

        Map<String, String> params = new HashMap<>();
        params.put("method", method);

        CookieStringRequest request = new CookieStringRequest(Request.Method.POST,
                url,
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Timber.d("Logging sent to the server");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Timber.d("Logging failed to contact the server");
                    }
                });

        RequestQueueManager.getInstance(ChainoApp.appContext).addToRequestQueue(request);
    }
}
