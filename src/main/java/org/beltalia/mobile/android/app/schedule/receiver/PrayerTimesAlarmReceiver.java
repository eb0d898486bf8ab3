/*
 * Handles each one-off prayer alarm. It reads the prayer's name, time and trigger millis from the
 * broadcast and checks that prayer's notification and audio settings in the default shared
 * preferences. It then vibrates and posts a notification that opens WISEPrayerTimesJSONActivity,
 * and when audio is on it starts WISEPrayerAudioService with the bundled adhaan resource.
 * Broadcasts with no trigger time, or for a prayer with both settings off, end after logging.
 */
package org.beltalia.mobile.android.app.schedule.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Random;

import org.beltalia.mobile.android.app.Constants;
import org.beltalia.mobile.android.app.R;
import org.beltalia.mobile.android.app.service.WISEPrayerAudioService;
import org.beltalia.mobile.android.app.ui.WISEPrayerTimesJSONActivity;
import org.beltalia.mobile.android.app.ui.fragment.SettingsFragment;
import org.beltalia.mobile.android.app.util.Utils;

public class PrayerTimesAlarmReceiver extends BroadcastReceiver {
  private static final String LOG_TAG = "MyBroadcastReceiver";

  public static final String NOTIFICATION_ID_KEY = "notificationId";
  public static final String NOTIFICATION_KEY = "notification";

  @Override
  public void onReceive(Context context, Intent intent) {
    String prayerTime = intent.getStringExtra("prayerTime");
    // A missing extra gives -1, and any negative value stops handling at the check below, after
    // the log line.
    long prayerTimeMillis = intent.getLongExtra("prayerTimeMillis", -1);
    String title = intent.getStringExtra("title");
    String prayerName = intent.getStringExtra("prayerName");
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    String prayerSettingKey = SettingsFragment.prayerSettingKeyForPrayerName(prayerName);
    String prayerAudioSettingKey = SettingsFragment.prayerAudioSettingKeyForPrayerName(prayerName);
    Utils.appendToLog(LOG_TAG, context, "Received prayer time notification: title " + title + ", prayer time "
        + prayerTime + ", name:"+prayerName
        +",prayerNotificationOn? : "+SettingsFragment.isOn(prefs, prayerSettingKey)
        +", audioOn?: "+SettingsFragment.isOn(prefs, prayerAudioSettingKey));
    if (prayerTimeMillis < 0) {
      return;
    }
    // simple best effort switch on prayer time settings check!
    boolean prayerNotificationOn = SettingsFragment.isOn(prefs, prayerSettingKey);
    boolean prayerNotificationAudioOn = SettingsFragment.isOn(prefs, prayerAudioSettingKey);
    // Either setting is enough to continue. With notifications off but audio on, the phone still
    // vibrates and shows the notification, and audio plays only when its own setting is on.
    if (!(prayerNotificationOn||prayerNotificationAudioOn)){
      Log.w(LOG_TAG, "Time to schedule a notification for "+prayerSettingKey
          + " but switched off so skipping! title " + title + ",prayer time " + prayerTime);
      return;
    }

    Calendar prayerTimeCal;
    try{
      // The Calendar only feeds the log line; the trigger time is not compared with the current
      // time.
      prayerTimeCal = Calendar.getInstance();
      prayerTimeCal.setTimeInMillis(prayerTimeMillis);
      Log.w(LOG_TAG, "Parsed prayer time: "+prayerTimeCal.getTime());
    }catch(Exception ex){
      Log.w(LOG_TAG, "Ignoring invalid prayer time notification: "+prayerTime, ex);
      return;
    }
    vibrate(context);
    PendingIntent notificationTappedAction = createNotificationTappedAction(context);
    showNotification(context, intent, notificationTappedAction);
    if (prayerNotificationAudioOn) {
      // audio file is in the raw folder
      playAudio(context);
    }
  }

  private void showNotification(Context context, Intent intent, PendingIntent contentIntent){
    NotificationCompat.Builder mBuilder;
    // The notification has no sound of its own, because the adhaan comes from the audio service.
    // The pattern waits 1 s, vibrates 0.5 s, pauses 1 s, and repeats the buzz three times in all.
    mBuilder = new NotificationCompat.Builder(context, Constants.NOTIFICATION_CHANNEL_ID)
        .setSmallIcon(R.drawable.ic_wise_logo)
        .setContentTitle(intent.getStringExtra("title"))
        .setContentText(intent.getStringExtra("content"))
        .setPriority(NotificationCompat.PRIORITY_MAX)
        .setContentIntent(contentIntent)
        .setVibrate(new long[] {1000, 500, 1000, 500, 1000, 500})
        .setAutoCancel(true)
        .setSound(null);

    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
    // A random id makes each alarm post a new notification instead of replacing the last one,
    // though two equal random values would overwrite each other.
    notificationManager.notify((new Random()).nextInt(), mBuilder.build());
  }

  private void playAudio(Context context) {
    Intent serviceIntent = new Intent(context, WISEPrayerAudioService.class);
    // An android.resource URI naming the raw resource adhaan_naser_el_qetami in this app's
    // package.
    String audioFilePath = "android.resource://" + context.getPackageName() + "/raw/adhaan_naser_el_qetami";
    serviceIntent.putExtra(Constants.AUDIO_URI_KEY, audioFilePath);
    try {
      // From Android O a background start must use startForegroundService, and the service then
      // has to call startForeground soon after.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.startForegroundService(serviceIntent);
      } else {
        context.startService(serviceIntent);
      }
    }catch(Exception ex) {
      // The failure is logged to the app log and rethrown, so onReceive still ends with the
      // exception.
      Utils.appendToLog(LOG_TAG, context, "Failed to play audio: "+ex.getLocalizedMessage());
      throw ex;
    }
  }

  private void vibrate(Context context){
    // A single 1000 ms vibration, separate from the notification's pattern.
    Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    // Vibrate for milliseconds
    v.vibrate(1000);
  }
  private PendingIntent createNotificationTappedAction(Context context) {
    Intent intent = new Intent(context, WISEPrayerTimesJSONActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    // The fixed request code 200 with FLAG_UPDATE_CURRENT keeps one tap intent, so older
    // notifications still open the activity. CLEAR_TASK replaces the app's existing task.
    return PendingIntent.getActivity(context, Constants.PRAYER_TIME_NOTIFICATION_CLICKED_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }
}
