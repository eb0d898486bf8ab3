/*
 * Fetches single WordPress pages as WordPressPage objects through a lazily created Volley queue.
 * getInstance keeps one loader built on the application context, and getRequestQueue creates the
 * queue on first use and reuses it afterwards. getWordpressForUI makes one
 * AppNotificationPageUIListener that serves as both the success and the error listener.
 * getWordPressPageInternal then queues a WordPressPageGsonRequest, which parses leniently and
 * caches the page until Utils.inAnHourMillis(). The posts loader has its own separate queue.
 */
package org.beltalia.mobile.android.app.datasync;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;

import org.beltalia.mobile.android.app.domain.WordPressPage;
import org.beltalia.mobile.android.app.util.Utils;

public class WordPressPageLoader {
    /**
     * These are fixed page endpoints. BASE_PAGE_URL is the same path without a page id, so a
     * caller appends the id.
     */
    public static final String ACTIVITIES_URL = "https://masjid-portal.example/wp-json/wp/v2/pages/1940";
    public static final String QURAN_PAGE_URL= "https://masjid-portal.example/wp-json/wp/v2/pages/2863";
    public static final String DHIKR_PAGE_URL= "https://masjid-portal.example/wp-json/wp/v2/pages/2865";

    private static final String LOG_TAG = "WordPressLoader";
    public static final String BASE_PAGE_URL = "https://masjid-portal.example/wp-json/wp/v2/pages/";

    /**
     * The instance is created on the first getInstance call and kept for the life of the process.
     */
    private static WordPressPageLoader singletonInstance;
    private RequestQueue mRequestQueue;
    private Context context;

    /**
     * The constructor is public, so any instance built directly gets its own request queue instead
     * of sharing the singleton's queue.
     */
    public WordPressPageLoader(Context context) {
        this.context = context;
    }

    public static synchronized WordPressPageLoader getInstance(Context context) {
        if (singletonInstance == null) {
            // Only the application context is stored, so the long-lived singleton does not keep an
            // Activity or Fragment context alive.
            singletonInstance = new WordPressPageLoader(context.getApplicationContext());
        }
        return singletonInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return mRequestQueue;
    }

    private void getWordPressPageInternal(Response.Listener<WordPressPage> listener, Response.ErrorListener errorListener, String baseURL) {
        Utils.logCache(LOG_TAG, getRequestQueue(), baseURL, "getWordPressPageInternal: cache entry: ");

        // The header map is empty, so the request adds no headers of its own.
        HashMap<String, String> headersMap = new HashMap<>();

        // lenient parsing with a custom cache expiry
        GsonRequest<WordPressPage> wordPageRequest = new WordPressPageGsonRequest<>(baseURL, WordPressPage.class, headersMap, listener, errorListener, Utils.inAnHourMillis());
        addToRequestQueue(wordPageRequest);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public void getWordpressForUI(Context context, Fragment fragmentWithSpinner, String url) {
        // The listener gets this loader and the URL. Because one object is passed in both listener
        // positions, it receives whichever of success or failure happens.
        AppNotificationPageUIListener uiListener = new AppNotificationPageUIListener(this, context, fragmentWithSpinner, url);
        getWordPressPageInternal(uiListener, uiListener, url);
    }
}
