/*
 * Receives the outcome of a Volley request for activity entries and forwards it to a fragment. A
 * non-empty array goes to updateUIWithContent, and an error goes to showError.
 */
package org.beltalia.mobile.android.app.datasync;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Arrays;

import org.beltalia.mobile.android.app.domain.WISEActivity;
import org.beltalia.mobile.android.app.ui.fragment.CachedContentFragment;

class ActivitiesUIListener implements Response.Listener<WISEActivity[]>, Response.ErrorListener {
    private static final String LOG_TAG = "ActivitiesUIListener";
    private Context context;
    private WISEActivitiesLoader activitiesLoader;
    private final CachedContentFragment fragment;

    public ActivitiesUIListener(WISEActivitiesLoader activitiesLoader, Context context, Fragment fragment) {
        this.activitiesLoader = activitiesLoader;
        this.context = context;
        // The cast throws ClassCastException here if the fragment is not a CachedContentFragment,
        // so callers must pass one.
        this.fragment = (CachedContentFragment) fragment;
    }

    @Override
    public void onResponse(WISEActivity[] response) {
        Log.i(ActivitiesUIListener.LOG_TAG, "prayer times array: " + Arrays.toString(response));
        // A null or empty array leaves the fragment untouched, and no error is shown in that case.
        if (response != null && response.length >= 1) {
            // in this case we should have received a valid request response

            fragment.updateUIWithContent(response);
        }
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        Log.i(ActivitiesUIListener.LOG_TAG, "Error " + error);// show that there was a problem with loading them

        fragment.showError();
    }
}
