/*
 * Forwards the Volley result for the prayer timetable to a CachedContentFragment. A non-empty
 * array updates its content, a null or empty one is ignored, and an error shows its error state.
 */
package org.beltalia.mobile.android.app.datasync;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Arrays;

import org.beltalia.mobile.android.app.domain.PrayerTimes;
import org.beltalia.mobile.android.app.ui.WISEPrayerTimesJSONActivity;
import org.beltalia.mobile.android.app.ui.fragment.CachedContentFragment;

class PrayerTimesUIListener implements Response.Listener<PrayerTimes[]>, Response.ErrorListener {
    private static final String LOG_TAG = "PrayerTimesUIListener";
    private Context context;
    private PrayerTimesLoader prayerTimesLoader;
    private final CachedContentFragment fragment;

    public PrayerTimesUIListener(PrayerTimesLoader prayerTimesLoader, Context context, Fragment fragment) {
        this.prayerTimesLoader = prayerTimesLoader;
        this.context = context;
        this.fragment = (CachedContentFragment) fragment;
    }

    @Override
    public void onResponse(PrayerTimes[] response) {
        Log.i(LOG_TAG, "prayer times array: " + Arrays.toString(response));
        // Example: a reply with zero days leaves the fragment as it was, with no error shown.
        if (response != null && response.length >= 1) {
            // in this case we should have received a valid request response

            fragment.updateUIWithContent(response);
        }
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        // The context given to the constructor must be a WISEPrayerTimesJSONActivity, or this cast
        // throws before the error can be shown. showError itself uses only the fragment.
        WISEPrayerTimesJSONActivity wisePrayerTimesActivity = (WISEPrayerTimesJSONActivity) context;
        Log.i(LOG_TAG, "Error " + error);// show that there was a problem with loading them

        showError(wisePrayerTimesActivity);
    }

    private void showError(WISEPrayerTimesJSONActivity wisePrayerTimesActivity) {
        fragment.showError();
    }

}
