/*
 * Sets platform alarms for two jobs: a repeating, inexact wake-up that broadcasts to
 * PrayerTimesNightlyLoadingAlarmReceiver so prayer times get reloaded, and exact one-off alarms
 * that broadcast each prayer's details to PrayerTimesAlarmReceiver. The three public loader
 * schedulers differ only in the start time, which comes from the Calendar helpers, and all of them
 * go through one private method that builds the broadcast and decides whether to schedule at all.
 * When the nightly alarm fires, its receiver calls getPrayerTimesAndSetupAlarmsWithResults to
 * start a load.
 */
package org.beltalia.mobile.android.app.schedule.legacy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.annotation.VisibleForTesting;
import androidx.preference.PreferenceManager;

import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.util.Calendar;

import org.beltalia.mobile.android.app.Constants;
import org.beltalia.mobile.android.app.datasync.PrayerTimesLoader;
import org.beltalia.mobile.android.app.schedule.PrayerTimesScheduleListener;
import org.beltalia.mobile.android.app.schedule.receiver.PrayerTimesAlarmReceiver;
import org.beltalia.mobile.android.app.schedule.receiver.PrayerTimesNightlyLoadingAlarmReceiver;
import org.beltalia.mobile.android.app.ui.fragment.SettingsFragment;
import org.beltalia.mobile.android.app.util.Utils;

public class WISELegacyAlarmManager {
  private static final String LOG_TAG = "WISELegacyAlarmMngr";

  /**
   * The same listener object is passed as both callback arguments of getPrayerTimes, so one
   * PrayerTimesScheduleListener built from this loader and context receives whatever the loader
   * reports.
   */
  public void getPrayerTimesAndSetupAlarmsWithResults(Context context) {
    PrayerTimesLoader loader = PrayerTimesLoader.getInstance(context);
    PrayerTimesScheduleListener listener = new PrayerTimesScheduleListener(loader, context);
    loader.getPrayerTimes(listener, listener);
  }

  /**
   * Start the daily prayers loader - will execute at around 1 am the next day, then every 15 minutes
   * until cancelled.
   * @param context
   * @param forceSchedule whether to schedule even if already done today for this version
   */
  public void scheduleDailyPrayerTimesLoaderForEarlyMorning(Context context, boolean forceSchedule) {
    Calendar prayerTimeToSchedule = nightlyTimeToSchedule();
    scheduleDailyPrayerTimesLoaderRepeating(context, prayerTimeToSchedule, forceSchedule);
  }
  public void scheduleDailyPrayerTimesLoaderNow(Context context, boolean forceSchedule) {
    Calendar prayerTimeToSchedule = dateNow();
    scheduleDailyPrayerTimesLoaderRepeating(context, prayerTimeToSchedule, forceSchedule);
  }
  /**
   * The first trigger is minutesInTheFuture after now: for example, 30 at 10:45 gives about 11:15,
   * then roughly every 15 minutes.
   */
  public void scheduleDailyPrayerTimesLoaderInFuture(Context context, boolean forceSchedule, int minutesInTheFuture) {
    Calendar prayerTimeToSchedule = dateNowPlusMinutes(minutesInTheFuture);
    scheduleDailyPrayerTimesLoaderRepeating(context, prayerTimeToSchedule, forceSchedule);
  }
  /**
   * The request code and action are fixed, so every call targets the same PendingIntent and a new
   * setInexactRepeating replaces any earlier loader alarm instead of adding a second one.
   */
  private void scheduleDailyPrayerTimesLoaderRepeating(Context context, Calendar prayerTimeToSchedule, boolean forceSchedule) {
    int notificationId = Constants.WISE_PRAYER_TIMES_DAILY_REQUEST_CODE;
    Log.w(LOG_TAG, "scheduleDailyPrayerTimesLoader: scheduling: nightly prayer loader"
        +", prayerTimeToSchedule:"+((prayerTimeToSchedule!=null)?prayerTimeToSchedule.getTime():"invalid!")+", RequestCode:"+notificationId);

    Intent notificationIntent = new Intent(context, PrayerTimesNightlyLoadingAlarmReceiver.class);
    notificationIntent.setAction(Constants.ACTION_INTENT_NIGHTLY_PRAYER_TIMES_KEY);
    notificationIntent.putExtra("title", "Refreshing Prayer Times");
    notificationIntent.putExtra("content", "Prayer times for today are being refreshed...");
    // FLAG_UPDATE_CURRENT keeps the existing PendingIntent for this request code and refreshes its
    // extras with the ones above.
    PendingIntent notificationAlarmIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent,
        PendingIntent.FLAG_UPDATE_CURRENT);
    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    SettingsFragment.logLastKnownInfo(context);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    String currentDate = Utils.todayShortString();
    // Scheduling is skipped only when all three hold: not forced, the stored last-known date
    // equals today's short date string, and the stored version matches. Otherwise the date is
    // written to the preferences log and the alarm is set.
    if (!forceSchedule && SettingsFragment.isLastKnownSameDate(currentDate, context) && SettingsFragment.isLastKnownSameVersion(prefs)){
      Log.w(LOG_TAG, "Initialisation: Skipping scheduling prayer times as it is already done");
    }else{
      Utils.appendToLog(prefs, "Alarms scheduled for prayer times for date: "+((prayerTimeToSchedule!=null)?prayerTimeToSchedule.getTime():"invalid!"));
      // RTC_WAKEUP wakes the device, and inexact delivery lets the system batch triggers, so the
      // 15-minute spacing is approximate; repeats go on until this PendingIntent is cancelled.
      am.setInexactRepeating(AlarmManager.RTC_WAKEUP, prayerTimeToSchedule.getTimeInMillis(), 15 * DateUtils.MINUTE_IN_MILLIS, notificationAlarmIntent);
    }
  }

  /**
   * Returns tomorrow at 01:06:00.000 local time, whatever the hour. Called at 22:30 it gives 01:06
   * the next day, and called at 00:30 it also gives the next day's 01:06, not the one 36 minutes
   * away.
   */
  @VisibleForTesting
  public Calendar nightlyTimeToSchedule() {
    Calendar prayerTimeToSchedule = Calendar.getInstance();
    prayerTimeToSchedule.add(Calendar.DAY_OF_MONTH, 1); // add 1 day to calendar to move ahead
    prayerTimeToSchedule.set(Calendar.HOUR_OF_DAY, 1);
    prayerTimeToSchedule.set(Calendar.MINUTE, 6);
    prayerTimeToSchedule.set(Calendar.SECOND, 0);
    prayerTimeToSchedule.set(Calendar.MILLISECOND, 0);
    return prayerTimeToSchedule;
  }
  /**
   * Returns now shifted by the given minutes, with Calendar carrying overflow, so 23:50 plus 20
   * becomes 00:10 the next day; a negative value moves into the past.
   */
  @VisibleForTesting
  public Calendar dateNowPlusMinutes(int minutes) {
    Calendar prayerTimeToSchedule = Calendar.getInstance(); // date now
    prayerTimeToSchedule.add(Calendar.MINUTE, minutes);
    return prayerTimeToSchedule;
  }
  public Calendar dateNow() {
    return Calendar.getInstance(); // date now
  }

  /**
   * Missing bundle strings default to empty and a missing request code to -1; the trigger time
   * comes separately from the caller.
   */
  public void scheduleOneOffAlarm(Context context, PersistableBundleCompat bundle, Calendar prayerTimeToSchedule) {
    String prayerName = bundle.getString("prayerName", "");
    String prayerTime = bundle.getString("prayerTime", "");
    String prayerJamaTime = bundle.getString("prayerJamaTime", "");
    int requestCode = bundle.getInt("prayerTimeRequestCode", -1);
    Log.w(LOG_TAG, "scheduleDailyPrayerNotificationJob: scheduling: " + prayerName
        + ", prayerTimeToSchedule:" + ((prayerTimeToSchedule != null) ? prayerTimeToSchedule.getTime() : "invalid!")
        + ", prayerTimeRequestCode" + requestCode);

    // A negative request code, including an absent one, leaves nothing to key the alarm on, so
    // only an error is logged.
    if (requestCode > -1) {
      Intent notificationIntent = new Intent(context, PrayerTimesAlarmReceiver.class);
      notificationIntent.setAction(Constants.ACTION_INTENT_PRAYER_KEY);
      notificationIntent.putExtra("prayerName", prayerName);
      notificationIntent.putExtra("title", prayerName + " Prayer Time");
      // The body joins both times: prayerTime 13:15 and prayerJamaTime 13:30 give "13:15 Jama'
      // 13:30".
      notificationIntent.putExtra("content", prayerTime + " Jama' " + prayerJamaTime);
      notificationIntent.putExtra("prayerTime", prayerTime);
      notificationIntent.putExtra("prayerTimeMillis", prayerTimeToSchedule.getTimeInMillis());
      // FLAG_CANCEL_CURRENT drops any existing PendingIntent with this request code first, so
      // rescheduling the same prayer replaces its earlier alarm and extras.
      PendingIntent notificationAlarmIntent = PendingIntent.getBroadcast(context, requestCode, notificationIntent,
          PendingIntent.FLAG_CANCEL_CURRENT);
      AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      if (am!=null) {
        // API 21+ uses setAlarmClock, which is exact and also uses the same intent as the alarm's
        // show intent. API 19 and 20 use setExact, and lower levels use plain set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          am.setAlarmClock(new AlarmManager.AlarmClockInfo(prayerTimeToSchedule.getTimeInMillis(), notificationAlarmIntent), notificationAlarmIntent);
        }else{
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, prayerTimeToSchedule.getTimeInMillis(), notificationAlarmIntent);
          }else {
            am.set(AlarmManager.RTC_WAKEUP, prayerTimeToSchedule.getTimeInMillis(), notificationAlarmIntent);
          }
        }
      }
    }else{
      Log.e(LOG_TAG, "Error scheduling prayer time: "+prayerName);
    }
  }

  public void unscheduleOneOffAlarm(Context context, PersistableBundleCompat bundle) {
  }

}
