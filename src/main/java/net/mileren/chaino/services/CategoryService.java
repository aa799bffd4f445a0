package net.mileren.chaino.services;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.mileren.chaino.ChainoApp;
import net.mileren.chaino.R;
import net.mileren.chaino.network.CookieJsonArrayRequest;
import net.mileren.chaino.network.CookieJsonObjectRequest;
import net.mileren.chaino.network.RequestQueueManager;
import net.mileren.chaino.services.dto.Category;
import net.mileren.chaino.util.Prefs;
import net.mileren.chaino.util.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryService {

    /**
     * Held in memory and also kept in Prefs, so counts survive a restart.
     */
    private static JSONObject unseenCounts = null;

    private static String categoriesUrl = "https://www.social.example/category";

    private static List<Category> categories = null;

    public static void fetchUnseenPulsesCounts(final ResultCallback callback) {

        CookieJsonObjectRequest request = new CookieJsonObjectRequest(
                Request.Method.GET,
                "https://www.social.example/post/getUnseenPulsesCounts",
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject unseenPulsesCountsResponse) {

                        // The raw response is saved before the memory copy is replaced, so
                        // getUnseenPulsesCount can rebuild it later.
                        Prefs.putString("UnseenPulsesCounts", unseenPulsesCountsResponse.toString());

                        unseenCounts = unseenPulsesCountsResponse;

                        // The callback is given null on both success and failure and only signals
                        // completion.
                        if(callback !=null) callback.onResult(null);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();

                        if(callback !=null) callback.onResult(null);
                    }
                }
        );

        RequestQueueManager.getInstance(ChainoApp.appContext).addToRequestQueue(request);
    }

    public static String getPublicCategoryId() {
        Category publicCategory = createPublicCategory();
        return publicCategory.getId();
    }

    public static String getPublicCategoryName() {
        Category publicCategory = createPublicCategory();
        return publicCategory.getUserFriendlyName();
    }

    /**
     * Returns 0 whenever the counts or the category entry are missing or cannot be parsed.
     */
    public static int getUnseenPulsesCount(String categoryId) {

        int count = 0;

        try {
            if (unseenCounts == null) {
                String unseenCountsString = Prefs.getString("UnseenPulsesCounts");
                unseenCounts = new JSONObject(unseenCountsString);
            }
            count = unseenCounts.getJSONObject("counts").getInt(categoryId);
        } catch (JSONException jsone) {
            // we probably don't have the unseenPulsesCount made available yet
        }

        return count;
    }

    /**
     * Returns at once the in-memory or cached list, which may be stale or empty; fresh data
     * arrives only through the callback.
     */
    public static List<Category> fetchCategories(final ResultCallback callback) {

        // Define the parser outside the anonymous inner class scope
        final Gson gson = new Gson();

        CookieJsonArrayRequest request = new CookieJsonArrayRequest(
                Request.Method.GET,
                categoriesUrl,
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        String categoriesString = jsonArray.toString();
                        Prefs.putString("CategoriesString", categoriesString);
                        // Arrays.asList gives a fixed-size list, so callers cannot add or remove
                        // entries.
                        categories = Arrays.asList(gson.fromJson(categoriesString, Category[].class));

                        if (callback != null) callback.onResult(categories);
                    }
                },
                new Response.ErrorListener() {

                    // On a network error the callback is never invoked.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }
        );

        RequestQueueManager.getInstance(ChainoApp.appContext).addToRequestQueue(request);

        // If categories is not populated yet, populate it from local cache
        if (categories == null) {
            String categoriesString = Prefs.getString("CategoriesString");
            if (TextUtils.isEmpty(categoriesString)) {
                // Initialize with an empty list if no cached data
                categories = new ArrayList<>();
            } else {
                // Deserialize from cached data
                categories = Arrays.asList(gson.fromJson(categoriesString, Category[].class));
            }
        }

        return categories;
    }

    /**
     * Built anew on every call from the string resource, not taken from the fetched list.
     */
    private static Category createPublicCategory() {
        Category publicCategory = new Category();
        publicCategory.setId(ChainoApp.appContext.getString(R.string.interests_category_id));
        publicCategory.setUserFriendlyName("Public");
        return publicCategory;
    }

    /**
     * Falls back to the first category when no id matches; throws if the list is null or empty.
     */
    public static String getCategoryName(String categoryId){

        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getId().equals(categoryId)) {
                return categories.get(i).toString();
            }
        }

        return categories.get(0).toString();
    }
}
