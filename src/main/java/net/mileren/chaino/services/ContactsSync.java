package net.mileren.chaino.services;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.mileren.chaino.ChainoApp;
import net.mileren.chaino.network.CookieStringRequest;
import net.mileren.chaino.network.RequestQueueManager;
import net.mileren.chaino.services.dto.Contact;
import net.mileren.chaino.util.Prefs;
import net.mileren.chaino.util.SimUtils;

public class ContactsSync {

    /**
     * Groups phone numbers and emails by contact lookup key, so each contact appears once with all
     * its values.
     */
    public static Collection<Contact> getDeviceContacts() {
        HashMap<String, Contact> result = new HashMap<>();

        Cursor deviceContacts = queryRawContacts();
        if(deviceContacts == null)
            return result.values();
        try {
            while (deviceContacts.moveToNext()) {
                String value = null;
                String type = null;

                // get whether this is an email or a mobile phone
                String mimeType = getStringColumn(deviceContacts, "mimetype");

                // Rows with no mimetype, or an unreadable one, are skipped.
                if (mimeType == null || mimeType.equals("")) {
                    continue;
                }

                if (mimeType.equals("vnd.android.cursor.item/phone_v2")) {
                    // Mobile number (can be type home, work or mobile, we don't care)
                    value = getStringColumn(deviceContacts, ContactsContract.CommonDataKinds.Phone.DATA1);
                    type = "PHONE";
                } else if (mimeType.equals("vnd.android.cursor.item/email_v2")) {
                    // Email type (can be type home, work or mobile, we don't care)
                    // Not considering type here either:
                    value = getStringColumn(deviceContacts, ContactsContract.CommonDataKinds.Email.DATA1);
                    type = "EMAIL";
                }

                // Rows that are neither a phone nor an email keep a null value and are skipped
                // here.
                if (value == null) {
                    continue;
                }

                Long contactId = getLong(deviceContacts, ContactsContract.Data.CONTACT_ID);
                // A second query for each row reads the lookup key and display name of the owning
                // contact.
                Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                Cursor cursor = ChainoApp.appContext.getContentResolver().query(
                        contactUri,
                        new String[]{ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME},
                        null, null, null
                );
                // A contact that cannot be read is skipped and its cursor is still closed.
                if (!cursor.moveToFirst()) {
                    // failed to query contact's part
                    cursor.close();
                    continue;
                }
                String contactIdentifier = getStringColumn(cursor, ContactsContract.Contacts.LOOKUP_KEY);
                String name = getStringColumn(cursor, ContactsContract.Contacts.DISPLAY_NAME);
                cursor.close();

                // The first row seen for a contact sets its name; later rows only add values.
                if (result.containsKey(contactIdentifier)) {
                    result.get(contactIdentifier).addContactValue(value, type);
                } else {
                    Contact newContact = new Contact(value, type, name);
                    result.put(contactIdentifier, newContact);
                }
            }
        } finally {
            deviceContacts.close();
        }

        return result.values();
    }

    private static Cursor queryRawContacts() {
        // Only rows whose DELETED flag is 0 are returned.
        String where = ContactsContract.Data.DELETED + " = ?";
        String[] whereParams = new String[] { "0" };

        return ChainoApp.appContext.getContentResolver().query(
                ContactsContract.RawContactsEntity.CONTENT_URI,
                new String[] {
                        ContactsContract.Data.CONTACT_ID,
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.DATA1,
                        ContactsContract.CommonDataKinds.Email.DATA1
                },
                where,
                whereParams, null);
    }

    private static Long getLong(Cursor cursor, String columnName) {
        return cursor.getLong(cursor.getColumnIndex(columnName));
    }

    /**
     * Returns "" instead of throwing when the column is missing or cannot be read as a string.
     */
    private static String getStringColumn(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex == -1) {
            return "";
        }

        String result;
        try {
            result = cursor.getString(columnIndex);
        } catch (Exception ex) {
            result = "";
        }

        return result;
    }

    /**
     * Fire-and-forget log call; both the response and any error are ignored.
     */
    public static void logContactsAction(String action) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("os", "Android");

        CookieStringRequest request = new CookieStringRequest(Request.Method.POST,
                "https://www.social.example/contacts/log",
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String contactsResponse) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        RequestQueueManager.getInstance(ChainoApp.appContext).addToRequestQueue(request);

    }

    /**
     * Contact reading runs on a new thread, off the caller's thread.
     */
    public static void syncContacts(final String source) {
        Runnable r = new Runnable() {

            @Override
            public void run() {
                postContacts(getDeviceContacts(), source);
            }
        };
        new Thread(r).start();

    }

    private static void postContacts(final Collection<Contact> newDeviceContacts, final String source) {
        final Gson gson = new Gson();
        String json = gson.toJson(newDeviceContacts);

        Map<String, String> params = new HashMap<>();
        params.put("contacts", json);
        params.put("contactsSource", source);
        params.put("countryIsoCode", SimUtils.getSimCountryCode());

        // Only the onboarding source counts as registration; every other source is recorded as
        // addPeople.
        if (source.equals("androidAppOnboarding")) {
            params.put("syncingAt","registration");
        } else {
            params.put("syncingAt","addPeople");
        }

        CookieStringRequest request = new CookieStringRequest(Request.Method.POST,
                "https://www.social.example/contacts/post",
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String contactsResponse) {
                        // The sync timestamp is saved only after the server accepts the upload.
                        Prefs.putLong("LastContactsSyncTimestamp", new Date().getTime());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        RequestQueueManager.getInstance(ChainoApp.appContext).addToRequestQueue(request);
    }
}
