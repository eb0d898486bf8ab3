/*
 * Prepares app-wide state at startup: default preference values are applied, the notification
 * channel is registered on Android 8.0 and later, and the job library is set up. JobManager.create
 * runs before addJobCreator and scheduleDailyJob, so the creator is registered before any job is
 * scheduled.
 */
package org.beltalia.mobile.android.app;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import androidx.preference.PreferenceManager;

import com.evernote.android.job.JobManager;

import org.beltalia.mobile.android.app.schedule.ShowDailyNotificationJob;
import org.beltalia.mobile.android.app.schedule.WiseAppJobCreator;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // With readAgain false, the defaults are applied on the first run only, and values the
        // user has changed are not reset.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        setupPrayerNotificationChannel();
        JobManager.create(this).addJobCreator(new WiseAppJobCreator());
        ShowDailyNotificationJob.scheduleDailyJob();
    }

    private void setupPrayerNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // create android channel
            CharSequence name =  getString(R.string.channel_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_ID, name, importance);
            mChannel.setDescription(getString(R.string.channel_description));

            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);

            // Android reads this as alternating off and on times in milliseconds. It waits 1 s and
            // then vibrates for 0.5 s, three times over.
            long[] vibrationPattern = {1000, 500, 1000, 500, 1000, 500};
            mChannel.setVibrationPattern(vibrationPattern);

            // Register the channel with the system
            notificationManager.createNotificationChannel(mChannel);

            // delete the old channel
            notificationManager.deleteNotificationChannel(Constants.DEPRECATED_CHANNEL_ID);

        }
    }

}
