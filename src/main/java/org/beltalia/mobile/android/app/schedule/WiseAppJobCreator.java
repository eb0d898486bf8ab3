/*
 * Maps Android-Job tags to job instances; only ShowDailyNotificationJob.TAG yields a job, and any
 * other tag gets null, meaning no job.
 */
package org.beltalia.mobile.android.app.schedule;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class WiseAppJobCreator implements JobCreator {

    @Override
    public Job create(@NonNull String tag) {
        switch (tag) {
            case ShowDailyNotificationJob.TAG:
                return new ShowDailyNotificationJob();

            default:
                return null;
        }
    }
}
