/*
 * Handles the Volley result for a list of WordPress posts the same way as the single-page
 * listener, keyed on the request's url in the queue's cache. An empty array counts as no posts:
 * the cached entry is fully expired and the fragment shows its error. A non-empty array reaches
 * the fragment only while the cache holds an entry for url.
 */
package org.beltalia.mobile.android.app.datasync;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.android.volley.Cache;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Arrays;

import org.beltalia.mobile.android.app.domain.WordPressPost;
import org.beltalia.mobile.android.app.ui.fragment.CachedContentFragment;

class AppNotificationPostsUIListener implements Response.Listener<WordPressPost[]>, Response.ErrorListener {
    private static final String LOG_TAG = "AppPostsUIListener";
    private Context context;
    private WordPressPostsLoader loader;
    private final CachedContentFragment fragment;
    private final String url;

    public AppNotificationPostsUIListener(WordPressPostsLoader loader, Context context, Fragment fragment, String url) {
        this.loader = loader;
        this.context = context;
        this.fragment = (CachedContentFragment) fragment;
        this.url = url;
    }

    @Override
    public void onResponse(WordPressPost[] response) {
        Log.i(LOG_TAG, "app notification posts array: " + Arrays.toString(response));

        populateUIFields(response);
    }

    private void populateUIFields(WordPressPost[] response) {
        Cache cache = loader.getRequestQueue().getCache();
        Cache.Entry cacheEntry = cache.get(url);

        // Example: a response of zero posts takes this branch just as null does.
        if (response == null || response.length < 1) {
            // post non-existent
            if (cacheEntry != null) {
                // in this case, if we have an entry for the url
                cache.invalidate(url, true);
            }

            showError(fragment);
        } else {
            // With no cache entry for url, a non-empty response is dropped without updating the
            // fragment or showing an error.
            if (cacheEntry != null) {
                fragment.updateUIWithContent(response);
            }

        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.i(LOG_TAG, "Error " + error);// show that there was a problem with loading them
        showError(fragment);
    }

    private void showError(CachedContentFragment fragment) {
        fragment.showError();
    }
}
