/*
 * Handles the repeating nightly loader alarm by asking a new WISELegacyAlarmManager to fetch
 * prayer times through the loader; the intent's action and extras are not read.
 */
package org.beltalia.mobile.android.app.schedule.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.beltalia.mobile.android.app.schedule.legacy.WISELegacyAlarmManager;

public class PrayerTimesNightlyLoadingAlarmReceiver extends BroadcastReceiver {

	private static final String LOG_TAG = "NightlyBdcstReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(LOG_TAG, "Notified to go and get prayer times...");
		new WISELegacyAlarmManager().getPrayerTimesAndSetupAlarmsWithResults(context);
	}

}
