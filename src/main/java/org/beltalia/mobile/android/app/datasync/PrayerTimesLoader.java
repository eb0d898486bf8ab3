/*
 * Issues GET requests for the prayer timetable through one shared loader, either to a caller's own
 * listeners or to a listener that updates a fragment. Each call builds a fresh GsonRequest whose
 * cache expiry comes from Utils.midnightMillis. GsonRequest resets that expiry to zero when the
 * first day in the reply is not today, so that timetable is fetched again on the next request.
 */
package org.beltalia.mobile.android.app.datasync;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.beltalia.mobile.android.app.domain.PrayerTimes;
import org.beltalia.mobile.android.app.util.Utils;

public class PrayerTimesLoader extends BaseLoader {

    private static final String LOG_TAG = "PrayerTimesLoader";
	private static PrayerTimesLoader singletonInstance;
	public static final String PRAYER_TIMES_URL = "https://wise-web.org/wp-json/v2/mobile-app-prayer-times2";
	/**
	 * Takes the default locale when the class loads, and as a SimpleDateFormat it must not be used
	 * by two threads at once.
	 */
	public static final SimpleDateFormat LAST_REFRESHED_DATE_FORMAT = new SimpleDateFormat("EEE hh:mm a");

	public static final String WORK_TAG = "prayerNotificationWork";

	private int progress = 5;

	private boolean inProgress = true;

	private PrayerTimesLoader(Context context) {
		super(context);
        getRequestQueue();
    }

	public static synchronized PrayerTimesLoader getInstance(Context context) {
		if (singletonInstance == null) {
			// Holding the application context keeps the singleton from retaining an Activity
			// passed in by a caller.
			singletonInstance = new PrayerTimesLoader(context.getApplicationContext());
		}

		return singletonInstance;
	}

	public void getPrayerTimes(Response.Listener listener, Response.ErrorListener errorListener) {
		getPrayerTimesInternal(listener, errorListener);
	}

	public void getPrayerTimesForUI(Context context, Fragment fragment) {
		PrayerTimesUIListener prayerTimesUIListener = new PrayerTimesUIListener(this, context, fragment);
		getPrayerTimesInternal(prayerTimesUIListener, prayerTimesUIListener);
	}

	private void getPrayerTimesInternal(Response.Listener<PrayerTimes[]> listener, Response.ErrorListener errorListener) {

		Utils.logCache(LOG_TAG, getRequestQueue(), PRAYER_TIMES_URL, "getPrayerTimesForUI: cache entry: ");

		Class<PrayerTimes[]> clazz = PrayerTimes[].class;
		Map<String, String> headers = new HashMap<>();

		GsonRequest<PrayerTimes[]> prayerTimesRequest = new GsonRequest<PrayerTimes[]>(
				PRAYER_TIMES_URL, clazz, headers, listener, errorListener, Utils.midnightMillis()); // cache expiry at midnight

		addToRequestQueue(prayerTimesRequest);
	}

}
