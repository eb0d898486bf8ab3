/*
 * An AsyncTask bound to the prayer-times activity. The constructor looks up the activity's
 * progress bar, and onPreExecute shows it on the UI thread before doInBackground runs.
 * doInBackground then yields null, which its own comment treats as a failed load.
 */
package org.beltalia.mobile.android.app;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import org.beltalia.mobile.android.app.domain.PrayerTimes;
import org.beltalia.mobile.android.app.ui.WISEPrayerTimesJSONActivity;

class PrayerTimesHttpRequestBackgroundTask extends AsyncTask<Void, Void, PrayerTimes> {
    private WISEPrayerTimesJSONActivity wisePrayerTimesJSONActivity;
    private final ProgressBar mProgress;
    private int progress = 5;

    public PrayerTimesHttpRequestBackgroundTask(WISEPrayerTimesJSONActivity wisePrayerTimesJSONActivity) {
        this.wisePrayerTimesJSONActivity = wisePrayerTimesJSONActivity;
        // If the layout has no view with this id, mProgress is null and onPreExecute throws when
        // it runs.
        mProgress = wisePrayerTimesJSONActivity.findViewById(R.id.progressBar);

    }

    @Override
    protected void onPreExecute() {
        mProgress.setVisibility(View.VISIBLE);
        updateUIWithLoading();
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        updateUIWithLoading();
        super.onProgressUpdate(values);
    }

    @Deprecated
    private void updateUIWithLoading() {
    }

    @Override
    protected PrayerTimes doInBackground(Void... voids) {
        return null; //null means we were not successful
    }

    @Override
    protected void onPostExecute(PrayerTimes result) {
    }

}
