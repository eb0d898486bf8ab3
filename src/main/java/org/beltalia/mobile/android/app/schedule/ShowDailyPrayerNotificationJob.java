/*
 * A DailyJob that posts a plain notification titled with the prayer name taken from its extras,
 * plus a helper that registers one such daily job per prayer. The helper builds the tag
 * "daily_<name>_notification_job_tag", so each prayer gets its own job, and setUpdateCurrent
 * replaces an existing request with that tag. The daily window comes from "prayerTimeStartHour"
 * and "prayerTimeEndHour" in the bundle, defaulting to 11 and 12. PrayerTimesScheduleListener sets
 * only the end hour, so for Dhuhr at 13:20 the window runs from 11:00 to 14:00. The bundle is
 * attached as extras, and onRunDailyJob reads "prayerName" back from it.
 */
package org.beltalia.mobile.android.app.schedule;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.beltalia.mobile.android.app.Constants;
import org.beltalia.mobile.android.app.R;
import org.beltalia.mobile.android.app.ui.WISEPrayerTimesJSONActivity;

public class ShowDailyPrayerNotificationJob extends DailyJob {
    private static final String LOG_TAG="ShowDailyPrayerNotifJob";

    @Override
    @NonNull
    protected DailyJobResult onRunDailyJob(Params params) {

        PendingIntent pendingIntent = PendingIntent.getActivity(
                this.getContext(), 0,
                new Intent(this.getContext(), WISEPrayerTimesJSONActivity.class), 0);

        // Defaults to an empty string when the extra is absent, which gives an empty title and the
        // body " BODY".
        String prayerName = params.getExtras().getString("prayerName","");

        Notification notification = new NotificationCompat.Builder(this.getContext(), Constants.DEPRECATED_CHANNEL_ID)
                .setContentTitle(prayerName)
                .setContentText(prayerName + " BODY")
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                // notification icon can only handle alpha
                .setSmallIcon(R.mipmap.ic_launcher_wise_app_icon)
                .setShowWhen(true)
                .setLocalOnly(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getContext());
        Random rand = new Random();
        // A random id keeps each notice separate instead of replacing an earlier one.
        notificationManager.notify(rand.nextInt() /* random id */, notification);
        Log.i(LOG_TAG, "onRunDailyJob: params" + this.getParams());

        return DailyJobResult.SUCCESS;
    }

    public static void scheduleDailyPrayerNotificationJob(PersistableBundleCompat dailyNotifParams) {
        String prayerName = dailyNotifParams.getString("prayerName","");
        // A missing name gives the tag "daily__notification_job_tag", which every nameless bundle
        // shares.
        String tag = "daily_" + prayerName + "_notification_job_tag";

        logJobs(tag);

        JobRequest.Builder builder = new JobRequest.Builder(tag);

        builder.setUpdateCurrent(true);

        int startHours = dailyNotifParams.getInt("prayerTimeStartHour", 11);
        int endHours = dailyNotifParams.getInt("prayerTimeEndHour", 12);

        builder.setExtras(dailyNotifParams);
        // Both hours are converted to millisecond offsets from midnight, as DailyJob.schedule
        // expects.
        DailyJob.schedule(builder, TimeUnit.HOURS.toMillis(startHours), TimeUnit.HOURS.toMillis(endHours));
        Log.w(LOG_TAG, "scheduleDailyPrayerNotificationJob: scheduled new job for tag: " + tag);
        logJobs(tag);
    }

    private static void logJobs(String tag) {
        Log.w(LOG_TAG, "logJobs: daily jobs: " + tag + " jobs:" + JobManager.instance().getAllJobRequestsForTag(tag));
    }
}
