/*
 * Fetches lists of WordPress posts as WordPressPost arrays through a Volley queue of its own,
 * separate from the page loader's. getInstance keeps one loader on the application context, and
 * getRequestQueue builds the queue on first use. getWordpressForUI wraps the fragment and URL in
 * an AppNotificationPostsUIListener that handles both outcomes. getWordPressPostsInternal logs
 * through Utils.logCache and then queues a GsonRequest that expires at Utils.inAnHourMillis().
 */
package org.beltalia.mobile.android.app.datasync;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;

import org.beltalia.mobile.android.app.domain.WordPressPost;
import org.beltalia.mobile.android.app.util.Utils;

public class WordPressPostsLoader {
    /**
     * Each URL picks posts by a WordPress category id passed in the categories query parameter.
     */
    public static final String DUAA_URL = "https://masjid-portal.example/wp-json/wp/v2/posts/?categories=15";
    public static final String NOTIFICATIONS_URL = "https://masjid-portal.example/wp-json/wp/v2/posts/?categories=9";

    /**
     * This tag is the same as the page loader's, so log lines from both loaders appear under one
     * tag.
     */
    private static final String LOG_TAG = "WordPressLoader";

    private static WordPressPostsLoader singletonInstance;
    private RequestQueue mRequestQueue;
    private Context context;

    /**
     * The constructor is public; an instance built directly owns its own queue rather than the
     * singleton's.
     */
    public WordPressPostsLoader(Context context) {
        this.context = context;
    }

    public static synchronized WordPressPostsLoader getInstance(Context context) {
        if (singletonInstance == null) {
            // Only the application context is stored, so the singleton does not keep a short-lived
            // context alive.
            singletonInstance = new WordPressPostsLoader(context.getApplicationContext());
        }
        return singletonInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return mRequestQueue;
    }

    private void getWordPressPostsInternal(Response.Listener<WordPressPost[]> listener, Response.ErrorListener errorListener, String baseURL) {
        Utils.logCache(LOG_TAG, getRequestQueue(), baseURL, "getWordPressPostsInternal: cache entry: ");

        // The header map is empty, so no extra request headers are sent.
        HashMap<String, String> headersMap = new HashMap<>();

        // Plain GsonRequest, so parsing and cache expiry follow GsonRequest, not the lenient page
        // request. Array class because this endpoint returns a list of posts, not one object.
        GsonRequest<WordPressPost[]> wordPressPostsRequest = new GsonRequest<>(baseURL, WordPressPost[].class, headersMap, listener, errorListener, Utils.inAnHourMillis());
        addToRequestQueue(wordPressPostsRequest);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public void getWordpressForUI(Context context, Fragment fragmentWithSpinner, String url) {
        // One listener object is passed in both the success and the error position.
        AppNotificationPostsUIListener uiListener = new AppNotificationPostsUIListener(this, context, fragmentWithSpinner, url);
        getWordPressPostsInternal(uiListener, uiListener, url);
    }
}
