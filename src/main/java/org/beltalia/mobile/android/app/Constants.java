package org.beltalia.mobile.android.app;

import java.text.SimpleDateFormat;
import java.util.Locale;

public interface Constants {


    /**
     * Android keeps a user's channel settings per channel id, so changing this id creates a new
     * channel with fresh settings.
     */
    String NOTIFICATION_CHANNEL_ID = "wise_channel_01";
    String NOTIFICATION_CHANNEL_ID_2 = "wise_channel_02";
    String DEPRECATED_CHANNEL_ID = "wisePrayerAppChannel"; // old channel id, deleted on app start
    String ACTION_INTENT_PRAYER_KEY = "PRAYER SUMMARY";

    String ACTION_INTENT_NIGHTLY_PRAYER_TIMES_KEY = "PRAYER TIMES NIGHTLY LOADER";

    String AUDIO_URI_KEY = "audio_uri";

    String LAST_SCHED_DATE_KEY="lastSchedDate";

    String DEBUG_LOG = "DEBUG_LOG";

    int PRAYER_TIME_NOTIFICATION_CLICKED_INTENT_REQUEST_CODE = 200;
    int PRAYER_AUDIO_TIME_NOTIFICATION_CLICKED_INTENT_REQUEST_CODE = 301;
    int PRAYER_AUDIO_TIME_NOTIFICATION_STOP_BUTTON_CLICKED_INTENT_REQUEST_CODE = 302;


    int PRAYER_TIMES_DAILY_LOADED_NOTIFICATION_CLICKED_INTENT_REQUEST_CODE = 1002;

    int WISE_PRAYER_TIMES_DAILY_REQUEST_CODE = 1001;
    // each prayer time has its own notification id
    int WISE_PRAYER_TIMES_NOTIFICATION_FAJR_CHANNEL_CODE = 101;
    int WISE_PRAYER_TIMES_NOTIFICATION_DHUHR_CHANNEL_CODE = 102;
    int WISE_PRAYER_TIMES_NOTIFICATION_ASR_CHANNEL_CODE = 103;
    int WISE_PRAYER_TIMES_NOTIFICATION_MAGHRIB_CHANNEL_CODE = 104;
    int WISE_PRAYER_TIMES_NOTIFICATION_ISHA_CHANNEL_CODE = 105;

    /**
     * SimpleDateFormat is not thread-safe, so these shared instances must not be used by two
     * threads at once. Each one takes the default locale when the class loads, so day and month
     * names follow that locale. DATE_SIMPLE_DATE_FORMAT keeps the site's digits in any locale, so
     * today's date matches the timetable's.
     */
    SimpleDateFormat SHORT_DATE_FORMATTER = new SimpleDateFormat("MM-dd ");
    SimpleDateFormat SHORT_DATE_TIME_FORMATTER = new SimpleDateFormat("yyyy-MM-dd H:mm:ss");
    SimpleDateFormat WORDPRESS_DATE_TIME_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'H:mm:ss"); // e.g. 2020-03-08T9:07:35
    SimpleDateFormat DAY_TIME_SIMPLE_DATE_FORMAT = new SimpleDateFormat("EEE h:mm a");
    SimpleDateFormat DAY_DATE_SIMPLE_DATE_FORMAT = new SimpleDateFormat("EEE d MMM yyyy"); // Thu 28 May 2020
    SimpleDateFormat DATE_SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);

}
