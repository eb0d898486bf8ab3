/*
 * Turns a prayer-times load result into one-off alarms for today's remaining prayers and reports
 * failures as optional test notifications. onResponse takes the first day in the array and, when a
 * cache entry exists for the prayer-times URL whose Gregorian date is not today, evicts it and
 * asks WISELegacyAlarmManager for a reload in 5 minutes. If the schedule date and app version last
 * written to default SharedPreferences both match, it stops; otherwise scheduleAlarms hands one
 * bundle per enabled prayer to WISELegacyAlarmManager. It then records the date and version and
 * schedules the early-morning reload. Volley errors and failed responses go through the same
 * notification helper, which a preference can switch off.
 */
package org.beltalia.mobile.android.app.schedule;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import com.android.volley.Cache;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.beltalia.mobile.android.app.Constants;
import org.beltalia.mobile.android.app.R;
import org.beltalia.mobile.android.app.datasync.PrayerTimesLoader;
import org.beltalia.mobile.android.app.domain.PrayerTimes;
import org.beltalia.mobile.android.app.schedule.legacy.WISELegacyAlarmManager;
import org.beltalia.mobile.android.app.ui.WISEPrayerTimesJSONActivity;
import org.beltalia.mobile.android.app.ui.fragment.SettingsFragment;
import org.beltalia.mobile.android.app.util.Utils;

/**
 * Serves as both the success and the error listener, so one instance can be passed twice to
 * PrayerTimesLoader.getPrayerTimes, as ShowDailyNotificationJob does.
 */
public class PrayerTimesScheduleListener implements Response.Listener<PrayerTimes[]>, Response.ErrorListener {

    private static final String LOG_TAG = "PrayerTimeSchedListener";

    /**
     * Used for preferences, notifications and alarm scheduling; onErrorResponse checks it for null
     * before notifying.
     */
    private Context context;
    /**
     * Needed only to reach the request queue's cache so a stale entry can be removed.
     */
    private PrayerTimesLoader prayerTimesLoader;

    public PrayerTimesScheduleListener(PrayerTimesLoader prayerTimesLoader, Context context) {
        this.prayerTimesLoader = prayerTimesLoader;
        this.context = context;
    }

    @Override
    public void onResponse(final PrayerTimes[] response) {

        Log.i(LOG_TAG, "prayer times array: " + Arrays.toString(response));
        Utils.appendToLog(LOG_TAG, context, "Prayer Times retrieved: " + response);

        // Built before the checks so the failure path and the success notification share the same
        // tap action.
        PendingIntent pendingIntent = createNotificationTappedAction(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        try {
            // A null or empty array is the only case treated as a refresh failure here; it logs,
            // shows the failure notice and schedules nothing.
            if (response == null || response.length < 1) {
                Utils.appendToLog(prefs, "Prayer Times Refresh Failed");
                notifyRefreshFailure(prefs, pendingIntent);
                return;
            }

            // A first entry that is missing or has no times returns quietly, with no notification
            // and no retry from this method.
            if (response[0] == null || !response[0].hasPrayerTimes()) {
                return;
            }

            PrayerTimes todayTimes = response[0];

            // a cached response that is not for today is dropped and the load is retried later
            Cache cache = prayerTimesLoader.getRequestQueue().getCache();
            Cache.Entry cacheEntry = cache.get(PrayerTimesLoader.PRAYER_TIMES_URL);
            if (cacheEntry != null) {
                Utils.appendToLog(prefs, "Server vs local dates: " + todayTimes.getGregDate() + "<>" + Utils.todayShortString());
                // Case-insensitive string comparison, so getGregDate must use the same format as
                // Utils.todayShortString for a match.
                if (!Utils.todayShortString().equalsIgnoreCase(todayTimes.getGregDate())) {
                    Log.i(LOG_TAG, "URL: " + PrayerTimesLoader.PRAYER_TIMES_URL + " - SERVER RESPONSE: prayer time gregorian date is not the same as today so not caching until it is: " + todayTimes.getGregDate());
                    //remove from cache so it's not reused next time
                   cache.remove(PrayerTimesLoader.PRAYER_TIMES_URL);

                   Utils.appendToLog(prefs, "Retrying in 5 minutes");

                   new WISELegacyAlarmManager().scheduleDailyPrayerTimesLoaderInFuture(context, true, 5);
                    // Returning here skips the preference update, so the same-date guard below
                    // cannot block the retried load.
                    return;
                }
                Log.d(LOG_TAG, "scheduling prayer times - cached date for prayer times:" + new Date(cacheEntry.serverDate));
                Log.d(LOG_TAG, "scheduling prayer times - soft TTL date for prayer times:" + new Date(cacheEntry.softTtl));
                Log.d(LOG_TAG, "scheduling prayer times - TTL date for prayer times:" + new Date(cacheEntry.ttl));
            }

            SettingsFragment.logLastKnownInfo(context);
            // Both the stored date and the stored app version must match to skip, so after an app
            // upgrade alarms are scheduled again on the same day.
            if (SettingsFragment.isLastKnownSameDate(todayTimes.getGregDate(), context) && SettingsFragment.isLastKnownSameVersion(prefs)) {
                Log.w(LOG_TAG, "scheduling prayer times - ALREADY SCHEDULED BAILING OUT..BYE!");
            } else {
                // The log is reset before the scheduling summary is appended, so it holds only the
                // current day's schedule.
                Utils.resetLog(context);

                Log.w(LOG_TAG, "prayer time greg date:" + todayTimes.getGregDate());
                StringBuilder alarmsText = new StringBuilder();
                // WHOOP WE CAN SCHEDULE FOR TODAY :-)
                scheduleAlarms(prefs, todayTimes, alarmsText);
                String alarmsTextStr = alarmsText.toString();

                showTestNotification(context, pendingIntent, "(Test Notification) Alarms scheduled for prayer times", null, alarmsTextStr, prefs);

                Utils.appendToLog(prefs,"Alarms scheduled for prayer times: " + alarmsTextStr);

                SharedPreferences.Editor editor = prefs.edit();
                // Written only after alarms are scheduled, so later loads on the same day hit the
                // guard above and do not add duplicate alarms; apply persists asynchronously.
                editor.putString(SettingsFragment.lastScheduleDateKey(), todayTimes.getGregDate());
                editor.putString(SettingsFragment.lastVersionKey(), SettingsFragment.currentApplicationVersion());
                editor.apply();

                //then schedule a check to confirm cache refresh later just before dawn
                //so we can capture the next day prayer times
                new WISELegacyAlarmManager().scheduleDailyPrayerTimesLoaderForEarlyMorning(context, true);
            }

        }
        catch (Exception ex) {
            // The failure notice is shown and the exception is then rethrown, so the caller still
            // sees it and the preference update above does not run.
            notifyRefreshFailure(prefs, pendingIntent);
            throw ex;
        }
    }
    public void checkAlarmsExperiment() {
    }

    /**
     * Each of the five prayers is scheduled only when its "<name>NotificationsEnabled" preference
     * is on and its start time is still in the future. For example, a load after Asr with all five
     * enabled schedules only Maghrib and Ishaa. Only Fajr lacks the " | " prefix, so the summary
     * starts with " | " when Fajr is skipped. Each audio flag defaults to false when the
     * preference is absent.
     */
    public void scheduleAlarms(SharedPreferences prefs,PrayerTimes todaysTimes, StringBuilder alarmsText) {
        if (SettingsFragment.isOn(prefs,"fajrNotificationsEnabled") && Utils.isInFuture(todaysTimes.getFajrTime()))
        {
            alarmsText.append("Fajr:").append(safeFormatDate(todaysTimes.getFajrTime()));
            scheduleNotification("Fajr", todaysTimes.getFajrTime(), todaysTimes.getFajrJamaTime(), todaysTimes.getFajrJam(), Constants.WISE_PRAYER_TIMES_NOTIFICATION_FAJR_CHANNEL_CODE, 0,prefs.getBoolean("fajrAudioNotificationsEnabled", false));
        }

        if (SettingsFragment.isOn(prefs,"dhuhrNotificationsEnabled") && Utils.isInFuture(todaysTimes.getDhuhrTime()))
        {
            alarmsText.append(" | Dhuhr:").append(safeFormatDate(todaysTimes.getDhuhrTime()));
            scheduleNotification("Dhuhr", todaysTimes.getDhuhrTime(), todaysTimes.getDhuhrJamaTime(), todaysTimes.getDhuhrJam(),Constants.WISE_PRAYER_TIMES_NOTIFICATION_DHUHR_CHANNEL_CODE,9,prefs.getBoolean("dhuhrAudioNotificationsEnabled", false));
        }

        if (SettingsFragment.isOn(prefs,"asrNotificationsEnabled") && Utils.isInFuture(todaysTimes.getAsrTime()))
        {
            alarmsText.append(" | Asr:").append(safeFormatDate(todaysTimes.getAsrTime()));
            scheduleNotification("Asr", todaysTimes.getAsrTime(), todaysTimes.getAsrJamaTime(), todaysTimes.getAsrJam(),Constants.WISE_PRAYER_TIMES_NOTIFICATION_ASR_CHANNEL_CODE,1,prefs.getBoolean("asrAudioNotificationsEnabled", false));
        }

        if (SettingsFragment.isOn(prefs,"maghribNotificationsEnabled") && Utils.isInFuture(todaysTimes.getMaghribTime()))
        {
            alarmsText.append(" | Maghrib:").append(safeFormatDate(todaysTimes.getMaghribTime()));
            scheduleNotification("Maghrib", todaysTimes.getMaghribTime(), todaysTimes.getMaghribJamaTime(), todaysTimes.getMaghribJamaTimeFormatted(),Constants.WISE_PRAYER_TIMES_NOTIFICATION_MAGHRIB_CHANNEL_CODE,1,prefs.getBoolean("maghribAudioNotificationsEnabled", false));
        }

        if (SettingsFragment.isOn(prefs,"ishaaNotificationsEnabled") && Utils.isInFuture(todaysTimes.getIshaTime()))
        {
            alarmsText.append(" | Ishaa:").append(safeFormatDate(todaysTimes.getIshaTime()));
            scheduleNotification("Ishaa", todaysTimes.getIshaTime(), todaysTimes.getIshaaJamaTime(), todaysTimes.getIshaaJam(),Constants.WISE_PRAYER_TIMES_NOTIFICATION_ISHA_CHANNEL_CODE,1,prefs.getBoolean("ishaaAudioNotificationsEnabled", false));
        }

    }

    /**
     * Returns "Invalid time" for a null calendar instead of throwing, so a missing time still
     * yields a readable summary entry.
     */
    public String safeFormatDate(final Calendar prayerCalendar) {
        if (prayerCalendar != null) {
            return Constants.SHORT_DATE_TIME_FORMATTER.format(prayerCalendar.getTime());
        }
        return "Invalid time";
    }
    /**
     * Only displays a notice, and only when showTestNotification's preference check allows it; no
     * reload is scheduled here.
     */
    public void notifyRefreshFailure(SharedPreferences prefs, PendingIntent pendingIntent) {
        showTestNotification(context, pendingIntent, "(Test Notification)-Prayer Times Refresh Failed", "There was a problem refreshing Prayer times", "There was a problem refreshing Prayer times but don't worry I will retry later. Please check timings within the app in the meantime.",prefs);
    }

    /**
     * Returns without notifying when the "nightyNotificationEnabled" preference is off. Each
     * notice gets a random int id, so a new notice is added beside earlier ones rather than
     * replacing them. In the vibrate pattern the first value is the delay before vibrating, then
     * vibrate and pause times alternate in milliseconds.
     */
    private void showTestNotification(Context context, PendingIntent pendingIntent, String title, String contentText, String bigContentText,SharedPreferences prefs) {

        if (SettingsFragment.isOff(prefs,"nightyNotificationEnabled"))
        {
            return;
        }
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, Constants.NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_wise_logo)
                        .setContentTitle(title)
                        .setContentText(contentText)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(bigContentText))
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setContentIntent(pendingIntent)
                        .setVibrate(new long[] { 1000, 500, 1000, 500, 1000, 500 })
                        .setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        Random rand = new Random();
        notificationManager.notify(rand.nextInt() /* random id */, builder.build());

    }

    /**
     * This occurs when you tap on a notification (heads up or immersive)
     */
    private PendingIntent createNotificationTappedAction(Context cxt) {
        // NEW_TASK with CLEAR_TASK opens the activity in a fresh task, replacing whatever task it
        // was in.
        Intent notificationIntent = new Intent(cxt, WISEPrayerTimesJSONActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // FLAG_UPDATE_CURRENT keeps the one PendingIntent with request code 1002, so taps on older
        // notices from this listener still work once a new one is created.
        return PendingIntent.getActivity(cxt, Constants.PRAYER_TIMES_DAILY_LOADED_NOTIFICATION_CLICKED_INTENT_REQUEST_CODE, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Formats the start time, or falls back to "<name> invalid time". The jama time falls back to
     * the caller's preformatted string when its calendar is null. Everything is packed into a
     * PersistableBundleCompat whose keys are the ones ShowDailyPrayerNotificationJob reads.
     */
    private void scheduleNotification(String prayerName,Calendar prayerCalendar, Calendar prayerJamaCalendar, String backupPrayerTime,int notificationId,int prayerTimeEndHour, boolean isAudioEnabled) {
        String prayerTime = null;
        if (prayerCalendar != null) {
            prayerTime = PrayerTimes.PRAYER_TIME_FORMATTER.format(prayerCalendar.getTime());
        } else {
            prayerTime = prayerName + " invalid time";
        }
        String jamaTime = null;
        if (prayerJamaCalendar != null) {
            jamaTime = PrayerTimes.PRAYER_TIME_FORMATTER.format(prayerJamaCalendar.getTime());
        } else {
            jamaTime = backupPrayerTime;
        }

        PersistableBundleCompat dailyNotifParams = new PersistableBundleCompat();
        dailyNotifParams.putString("prayerName",prayerName);
        dailyNotifParams.putString("prayerTime",prayerTime);
        // End hour is the start hour plus one. For example, a prayer at 13:20 gives 14.
        dailyNotifParams.putInt("prayerTimeEndHour", prayerCalendar.get(Calendar.HOUR_OF_DAY) + 1);
        // scheduleAlarms passes the prayer's channel-code constant as notificationId, and it is
        // stored under this key.
        dailyNotifParams.putInt("prayerTimeRequestCode", notificationId);
        dailyNotifParams.putString("prayerTime",prayerTime);
        dailyNotifParams.putString("prayerJamaTime",jamaTime);
        dailyNotifParams.putBoolean("prayerAudioEnabled",isAudioEnabled);

        Log.i(LOG_TAG, "scheduleNotification: prayer:" + prayerName + " notification scheduled time: " + prayerTime);

        // Delivery goes through a one-off alarm at prayerCalendar. The helpers below route the
        // same bundle either to unscheduling or to ShowDailyPrayerNotificationJob.
        notifyWithLegacyAlarmManager(dailyNotifParams, prayerCalendar);

    }

    private void notifyWithLegacyAlarmManager(PersistableBundleCompat dailyNotifParams, Calendar prayerCalendar) {
        new WISELegacyAlarmManager().scheduleOneOffAlarm(context, dailyNotifParams, prayerCalendar);
    }

    private void removeNotificationWithLegacyAlarmManager(PersistableBundleCompat dailyNotifParams) {
        new WISELegacyAlarmManager().unscheduleOneOffAlarm(context, dailyNotifParams);
    }

    /**
     * Uses the bundle's "prayerName" for the job tag and its hour keys for the daily window.
     */
    private void notifyWithDailySchedule(PersistableBundleCompat dailyNotifParams) {
        ShowDailyPrayerNotificationJob.scheduleDailyPrayerNotificationJob(dailyNotifParams);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.i(LOG_TAG, "Error " + error);
        // With no context there is nothing to build the notice from, so the error is only logged.
        if (context != null) {
            PendingIntent pendingIntent = createNotificationTappedAction(context);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            showTestNotification(context,
                            pendingIntent,
                            "(Test Notification)-Prayer Times Refresh Failed",
                            "There was a problem refreshing Prayer times and announcements.",
                            "There was a problem refreshing Prayer times but don't worry I will retry later. Please check timings within the app in the meantime.",
                    prefs);
        }

    }
}
