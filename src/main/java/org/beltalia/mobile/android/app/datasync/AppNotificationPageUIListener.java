/*
 * Handles the Volley result for a single WordPress page, using the request queue's cache entry for
 * url to decide what the fragment sees. A null page invalidates any cached copy and shows the
 * error. A non-null page is passed on with its url only when a cache entry exists. Network errors
 * also show the error.
 */
package org.beltalia.mobile.android.app.datasync;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.android.volley.Cache;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.beltalia.mobile.android.app.domain.WordPressPage;
import org.beltalia.mobile.android.app.ui.fragment.CachedContentFragment;

class AppNotificationPageUIListener implements Response.Listener<WordPressPage>, Response.ErrorListener {
    private static final String LOG_TAG = "AppPostsUIListener";
    private Context context;
    private WordPressPageLoader loader;
    private final CachedContentFragment fragment;
    private final String url;

    public AppNotificationPageUIListener(WordPressPageLoader loader, Context context, Fragment fragment, String url) {
        this.loader = loader;
        this.context = context;
        // Throws ClassCastException here unless the fragment is a CachedContentFragment.
        this.fragment = (CachedContentFragment) fragment;
        this.url = url;
    }

    @Override
    public void onResponse(WordPressPage response) {
        Log.i(LOG_TAG, "app notification posts array: " + response);

        populateUIFields(response);
    }

    private void populateUIFields(WordPressPage response) {
        Cache cache = loader.getRequestQueue().getCache();
        Cache.Entry cacheEntry = cache.get(url);

        if (response == null) {
            // post non-existent
            if (cacheEntry != null) {
                // in this case, if we have an entry for the url
                cache.invalidate(url,true);
            }

            showError(fragment);
        } else {
            if (cacheEntry != null) {
                fragment.updateUIWithContent(response, url);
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
