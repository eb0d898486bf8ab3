/*
 * On each start command, puts itself in the foreground with a notification whose tap opens the
 * launcher activity and whose Stop action broadcasts to AudioPlayerBroadcastReceiver with
 * stopAudio set. The first command also creates a MediaPlayer for the URI passed under
 * Constants.AUDIO_URI_KEY and starts it. The player's completion listener calls stopSelf, and
 * onDestroy releases the player, so one player lives from the first command until the service is
 * destroyed.
 */
package org.beltalia.mobile.android.app.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import org.beltalia.mobile.android.app.Constants;
import org.beltalia.mobile.android.app.R;
import org.beltalia.mobile.android.app.schedule.receiver.AudioPlayerBroadcastReceiver;
import org.beltalia.mobile.android.app.ui.WISEPrayerTimesJSONActivity;

/**
 * Plays the adhan once, in the foreground under a notification with a Stop action, and stops
 * itself when the sound ends.
 */
public class WISEPrayerAudioService extends Service {

    /**
     * A fixed ID means later start commands replace the same foreground notification instead of
     * adding another.
     */
    private static final int NOTIFICATION_ID = 300;

    private MediaPlayer mediaPlayer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent openApp = new Intent(this, WISEPrayerTimesJSONActivity.class);
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent for this request code and updates
        // its extras.
        PendingIntent openAppIntent = PendingIntent.getActivity(this,
                Constants.PRAYER_AUDIO_TIME_NOTIFICATION_CLICKED_INTENT_REQUEST_CODE, openApp, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent stopAudio = new Intent(this, AudioPlayerBroadcastReceiver.class).putExtra("stopAudio", true);
        PendingIntent stopAudioIntent = PendingIntent.getBroadcast(this,
                Constants.PRAYER_AUDIO_TIME_NOTIFICATION_STOP_BUTTON_CLICKED_INTENT_REQUEST_CODE, stopAudio, PendingIntent.FLAG_UPDATE_CURRENT);

        // Runs on every command, before the player check, so a second start while playing
        // refreshes the notification without restarting the sound.
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, Constants.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_wise_logo)
                .setContentTitle("Adhan")
                .setContentIntent(openAppIntent)
                .addAction(R.drawable.ic_speaker, "Stop", stopAudioIntent)
                .build());

        // Only the first command builds a player; a later command with another URI is ignored
        // while a player is held.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, Uri.parse(intent.getStringExtra(Constants.AUDIO_URI_KEY)));
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    stopSelf();
                }
            });
            mediaPlayer.start();
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service, so
        // an interrupted adhan is not replayed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Clearing the field keeps the released player from being reused.
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }
}
