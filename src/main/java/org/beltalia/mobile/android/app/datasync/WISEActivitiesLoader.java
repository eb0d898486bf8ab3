/*
 * Fetches the activities list through one shared loader, creating a new fragment listener and
 * GsonRequest on each call. The cache expiry passed to GsonRequest comes from Utils.inAnHourMillis
 * and becomes both the soft and the hard TTL of the stored entry. The prayer-times date check in
 * GsonRequest does not apply to this array type.
 */
package org.beltalia.mobile.android.app.datasync;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.beltalia.mobile.android.app.domain.WISEActivity;
import org.beltalia.mobile.android.app.util.Utils;

public class WISEActivitiesLoader extends BaseLoader {

    private static final String LOG_TAG = "ActivitiesTimesLoader";
	private static WISEActivitiesLoader singletonInstance;
	public static final String URL = "https://wise-web.org/wp-json/v2/activities";


	private WISEActivitiesLoader(Context context) {
		super(context);
        getRequestQueue();
    }

	public static synchronized WISEActivitiesLoader getInstance(Context context) {
		if (singletonInstance == null) {
			// Keeps the application context, so the shared instance holds no Activity.
			singletonInstance = new WISEActivitiesLoader(context.getApplicationContext());
		}

		return singletonInstance;
	}

	public void getDataForUI(Context context, Fragment fragment) {
        ActivitiesUIListener activitiesUIListener = new ActivitiesUIListener(this, context, fragment);
		getInternal(activitiesUIListener, activitiesUIListener);
	}

	private void getInternal(Response.Listener<WISEActivity[]> listener, Response.ErrorListener errorListener) {

		Utils.logCache(LOG_TAG, getRequestQueue(), URL, "getDataForUI: cache entry: ");

		Class<WISEActivity[]> clazz = WISEActivity[].class;
		// A non-null map, even an empty one, makes GsonRequest send it in place of Volley's
		// default headers.
		Map<String, String> headers = new HashMap<>();

		GsonRequest<WISEActivity[]> activitiesRequest = new GsonRequest<WISEActivity[]>(
				URL, clazz, headers, listener, errorListener, Utils.inAnHourMillis()); // cache expiry in an hour

		addToRequestQueue(activitiesRequest);
	}

}
