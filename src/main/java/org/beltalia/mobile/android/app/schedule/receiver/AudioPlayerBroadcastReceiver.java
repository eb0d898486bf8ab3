/*
 * Stops WISEPrayerAudioService when a broadcast carries stopAudio set to true; when the extra is
 * false or missing, the broadcast does nothing.
 */
package org.beltalia.mobile.android.app.schedule.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.beltalia.mobile.android.app.service.WISEPrayerAudioService;

public class AudioPlayerBroadcastReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    boolean stopAudio 	= intent.getBooleanExtra("stopAudio", false);
    Intent audioService = new Intent(context, WISEPrayerAudioService.class);
    if (stopAudio){
      context.stopService(audioService);
    }
  }

}
