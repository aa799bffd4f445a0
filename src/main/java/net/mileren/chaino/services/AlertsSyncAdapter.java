/*
 * Runs a background sync that, for a logged-in user, fetches unread counts from the updates
 * endpoint and stores them. onPerformSync builds a GET request whose success listener writes the
 * timestamp and the notification, message and connection request counts through Prefs, then
 * broadcasts ALERTS_COUNT_UPDATED using the constructor's context. The request is only queued
 * here, so its listeners run after onPerformSync has already returned.
 */
package net.mileren.chaino.services;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import net.mileren.chaino.ChainoApp;
import net.mileren.chaino.network.CookieJsonObjectRequest;
import net.mileren.chaino.network.RequestQueueManager;
import net.mileren.chaino.util.CookieUtils;
import net.mileren.chaino.util.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

import logging.util.AppLog;

public class AlertsSyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Kept so the response listener can send the broadcast after the sync call has finished.
     */
    Context context;

    public AlertsSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.context = context;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        AppLog.log("START----------------------------------------------");
        AppLog.log("onPerformSync for account[" + account.name + "]");


        // Without a login nothing is requested, so stored counts stay as they were.
        if(!CookieUtils.isLoggedIn())
            return;

        // syncResult is never written, because the outcome is only known later in these listeners.
        CookieJsonObjectRequest jsonObjectRequest = new CookieJsonObjectRequest(
                Request.Method.GET,
                "https://www.api-host.example/updates",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppLog.log("Alex Morgan on response call ------- " + response.toString());
                        try {
                            // A missing status, timestamp or count key throws JSONException, which
                            // is caught below, so neither the counts nor the broadcast are
                            // produced for that response.
                            if (response.getString("status").equals("success")) {

                                Prefs.updateNotificationCounts(response.getLong("timestamp"),
                                        response.getInt("notificationsCount"),
                                        response.getInt("messagesCount"),
                                        response.getInt("connectionRequestsCount"));

                                // The counts are stored before the broadcast goes out, so anything
                                // reading Prefs when it arrives sees the new values.
                                Intent intent = new Intent();
                                intent.setAction("net.mileren.chaino.ALERTS_COUNT_UPDATED");

                                context.sendBroadcast(intent);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }
        );

        RequestQueueManager.getInstance(ChainoApp.appContext).addToRequestQueue(jsonObjectRequest);

    }
}
