/*
 * A daily Android-Job task that starts a prayer-times load each day. It passes a new
 * PrayerTimesScheduleListener as both the success and the error callback, so the result flows into
 * alarm scheduling. scheduleDailyJob registers the job under TAG, and WiseAppJobCreator maps that
 * tag back to this class.
 */
package org.beltalia.mobile.android.app.schedule;

import android.util.Log;

import androidx.annotation.NonNull;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import java.util.concurrent.TimeUnit;

import org.beltalia.mobile.android.app.datasync.PrayerTimesLoader;

public class ShowDailyNotificationJob extends DailyJob {

    private static final String LOG_TAG="ShowDailyNotificatJob";

    /**
     * Must match the case label in WiseAppJobCreator, or the library cannot create this job.
     */
    static final String TAG = "daily_notification_job_tag";

    @Override
    @NonNull
    protected DailyJobResult onRunDailyJob(Params params) {
        Log.i(LOG_TAG, "onRunDailyJob: params" + this.getParams());
        try {
            PrayerTimesScheduleListener prayerTimesScheduleListener = new PrayerTimesScheduleListener(PrayerTimesLoader.getInstance(getContext()), getContext());
            PrayerTimesLoader.getInstance(getContext()).getPrayerTimes(prayerTimesScheduleListener,prayerTimesScheduleListener);
        } catch (Exception ex) {
            // Failures while starting the load are logged, and the job still reports SUCCESS, so
            // DailyJob keeps its daily rescheduling.
            Log.e("PrayerTimesJSONActivity", ex.getMessage(), ex);
        }


        return DailyJobResult.SUCCESS;
    }

    public static void scheduleDailyJob() {

        logJobs();
        // The start and end are offsets from midnight, so the job runs between midnight and 2 AM.
        DailyJob.schedule(new JobRequest.Builder(TAG), TimeUnit.HOURS.toMillis(0), TimeUnit.HOURS.toMillis(2));
        Log.w(LOG_TAG, "scheduleDailyJob: scheduled new job for tag: " + TAG);
        logJobs();
    }

    private static void logJobs() {
        Log.w(LOG_TAG, "logJobs: daily jobs: " + TAG + " jobs:" + JobManager.instance().getAllJobRequestsForTag(TAG));
    }
}
