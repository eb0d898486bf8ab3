/*
 * Checks the prayer-alarm chain through Robolectric's shadow alarm, notification and media
 * services. The launcher start sets a 15-minute repeating loader alarm; the nightly load sets an
 * alarm clock for each enabled prayer still ahead and the next nightly reload; times for another
 * day are dropped and the load is retried five minutes later; a failed load notifies only when
 * enabled. A fired prayer alarm notifies and starts the audio service as the prayer's switches
 * say, the audio service plays in the foreground until stopped or done, the daily job runs the
 * same load, and app setup creates the channel, default preferences and the settings screen.
 */
package org.beltalia.mobile.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.android.volley.RequestQueue;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.google.gson.Gson;

import org.beltalia.mobile.android.app.datasync.PrayerTimesLoader;
import org.beltalia.mobile.android.app.domain.PrayerTimes;
import org.beltalia.mobile.android.app.schedule.legacy.WISELegacyAlarmManager;
import org.beltalia.mobile.android.app.schedule.receiver.PrayerTimesAlarmReceiver;
import org.beltalia.mobile.android.app.schedule.receiver.PrayerTimesNightlyLoadingAlarmReceiver;
import org.beltalia.mobile.android.app.service.WISEPrayerAudioService;
import org.beltalia.mobile.android.app.ui.WISEPrayerTimesJSONActivity;
import org.beltalia.mobile.android.app.ui.fragment.SettingsFragment;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class PrayerAlarmsTest extends AppHarness {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Shadows of the app's own system services record every alarm and notification set, so the
     * tests can inspect and fire them.
     */
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    /** the nightly alarm's load, run until Volley has handed its result to the schedule listener */
    private void loadInTheBackground(Runnable load) {
        // The counter is added before the load runs, so the finishing event cannot be missed;
        // REQUEST_FINISHED comes on success and on failure alike, so a failed load also ends the
        // wait.
        AtomicInteger finished = new AtomicInteger();
        PrayerTimesLoader.getInstance(app).getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                finished.incrementAndGet();
            }
        });
        load.run();
        idleUntil(() -> finished.get() > 0);
    }

    private void nightlyAlarmFires() {
        // Calls onReceive directly with the nightly action, the same intent the loader alarm
        // delivers.
        loadInTheBackground(() -> new PrayerTimesNightlyLoadingAlarmReceiver().onReceive(app, new Intent(Constants.ACTION_INTENT_NIGHTLY_PRAYER_TIMES_KEY)));
    }

    private List<ScheduledAlarm> alarmClocks() {
        // Alarm clocks are told apart from other alarms by their AlarmClockInfo, which only
        // setAlarmClock supplies.
        return alarms.getScheduledAlarms().stream().filter(alarm -> alarm.getAlarmClockInfo() != null).collect(Collectors.toList());
    }

    private List<ScheduledAlarm> loaderAlarms() {
        // Loader alarms are those whose PendingIntent targets
        // PrayerTimesNightlyLoadingAlarmReceiver; an alarm whose saved intent has no component
        // would make getClassName throw.
        return alarms.getScheduledAlarms().stream()
                .filter(alarm -> PrayerTimesNightlyLoadingAlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
                .collect(Collectors.toList());
    }

    @Test
    public void theLauncherActivitysStartSetsTheRepeatingLoaderAlarm() {
        // Taken before the launch so the loader's first trigger can be bounded: it must fall
        // between this moment and the end of the launch.
        long before = System.currentTimeMillis();
        launch();
        List<ScheduledAlarm> loader = loaderAlarms();
        assertEquals(1, loader.size());
        // 15 minutes in milliseconds, 900000.
        assertEquals(15 * 60 * 1000, loader.get(0).interval);
        assertTrue(loader.get(0).triggerAtTime >= before && loader.get(0).triggerAtTime <= System.currentTimeMillis());

        // once today's alarms are set by this version, a start leaves the loader be
        app.getSystemService(AlarmManager.class).cancel(loader.get(0).operation);
        // commit writes at once, so the second launch sees today's date and the current version.
        prefs.edit().putString(Constants.LAST_SCHED_DATE_KEY, LocalDate.now().toString())
                .putString(SettingsFragment.lastVersionKey(), SettingsFragment.currentApplicationVersion()).commit();
        launch();
        assertTrue(loaderAlarms().isEmpty());
    }

    @Test
    public void theLoadSetsAnAlarmClockForEachPrayerOnAndAheadAndTheEarlyMorningReload() throws Exception {
        // Maghrib is switched off, so its alarm must be absent even if its time is still ahead;
        // index 3 is skipped below for the same reason.
        prefs.edit().putBoolean("maghribNotificationsEnabled", false).commit();
        nightlyAlarmFires();

        String today = LocalDate.now().toString();
        // Today's row is found by its MM-dd prefix; get throws if the timetable has no row for
        // today.
        String row = Files.readAllLines(Paths.get("stubs/data/timetable.csv")).stream()
                .filter(line -> line.startsWith(LocalDate.now().format(DateTimeFormatter.ofPattern("MM-dd")))).findFirst().get();
        String[] names = {"Fajr", "Dhuhr", "Asr", "Maghrib", "Ishaa"};
        String[] t = row.split(",");
        // The chosen columns are taken as Fajr, Dhuhr, Asr, Maghrib and Ishaa under the keys
        // PrayerTimes reads; Gson parses leniently, so the single-quoted JSON is accepted.
        PrayerTimes times = new Gson().fromJson(String.format("{'Fajr':'%s','Dhuhr':'%s','Asr':'%s','Maghrib':'%s','Ishaa':'%s'}", t[1], t[4], t[6], t[8], t[9]), PrayerTimes.class);
        Calendar[] calendars = {times.getFajrTime(), times.getDhuhrTime(), times.getAsrTime(), times.getMaghribTime(), times.getIshaTime()};
        Map<String, Long> expected = new LinkedHashMap<>();
        for (int i = 0; i < names.length; i++) {
            // Only prayers still in the future count: run at 14:00 with Dhuhr at 13:10 and Asr at
            // 15:30, Asr is expected and Dhuhr is not.
            if (i != 3 && calendars[i].getTimeInMillis() > System.currentTimeMillis()) {
                expected.put(names[i], calendars[i].getTimeInMillis());
            }
        }
        Map<String, Long> set = new LinkedHashMap<>();
        for (ScheduledAlarm alarm : alarmClocks()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(PrayerTimesAlarmReceiver.class.getName(), intent.getComponent().getClassName());
            // The intent must carry the trigger time as prayerTimeMillis; the default of -1 would
            // fail the match.
            assertEquals(alarm.triggerAtTime, intent.getLongExtra("prayerTimeMillis", -1));
            set.put(intent.getStringExtra("prayerName"), alarm.triggerAtTime);
        }
        // Map equality ignores insertion order, so only the names and times must match.
        assertEquals(expected, set);

        assertEquals(today, prefs.getString(Constants.LAST_SCHED_DATE_KEY, null));
        assertEquals("1.85_89", prefs.getString(SettingsFragment.lastVersionKey(), null));
        // The first loader alarm must now trigger exactly at the time nightlyTimeToSchedule gives.
        assertEquals(new WISELegacyAlarmManager().nightlyTimeToSchedule().getTimeInMillis(), loaderAlarms().get(0).triggerAtTime);
    }

    @Test
    public void timesOfAnotherDayAreDroppedAndTheLoadIsSetAgainFiveMinutesAhead() throws Exception {
        // The server's clock runs a day behind, so it serves the times of another day.
        restartStandIn(Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(-1)));
        long before = System.currentTimeMillis();
        nightlyAlarmFires();

        // Those times are removed from Volley's cache, no alarm clock is set and no schedule date
        // is stored.
        assertNull(PrayerTimesLoader.getInstance(app).getRequestQueue().getCache().get(PrayerTimesLoader.PRAYER_TIMES_URL));
        assertTrue(alarmClocks().isEmpty());
        assertFalse(prefs.contains(Constants.LAST_SCHED_DATE_KEY));
        long fiveMinutesAhead = loaderAlarms().get(0).triggerAtTime - before;
        // The next load must come between 5 and 6 minutes after the moment taken before the load;
        // for example 300300 ms passes.
        assertTrue(fiveMinutesAhead >= 5 * 60 * 1000 && fiveMinutesAhead < 6 * 60 * 1000);
    }

    @Test
    public void aFailedLoadShowsTheFailureNoticeOnlyWhenNightlyNotificationsAreOn() {
        // With nightly notifications off by default, a failed load posts nothing.
        standIn.stop();
        nightlyAlarmFires();
        assertTrue(notifications.getAllNotifications().isEmpty());

        // The key is used exactly as written; once it is on, the next failure posts one notice.
        prefs.edit().putBoolean("nightyNotificationEnabled", true).commit();
        nightlyAlarmFires();
        assertEquals(1, notifications.getAllNotifications().size());
        Notification notice = notifications.getAllNotifications().get(0);
        assertEquals("(Test Notification)-Prayer Times Refresh Failed", notice.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(alarmClocks().isEmpty());
    }

    /** sets Fajr's alarm clock as the schedule listener does, and lets it go off */
    private void fajrAlarmGoesOff() {
        // The fields match what the schedule listener stores for a prayer, with request code 101.
        PersistableBundleCompat fajr = new PersistableBundleCompat();
        fajr.putString("prayerName", "Fajr");
        fajr.putString("prayerTime", "06:17");
        fajr.putString("prayerJamaTime", "06:40");
        fajr.putInt("prayerTimeRequestCode", 101);
        Calendar inAMinute = Calendar.getInstance();
        inAMinute.add(Calendar.MINUTE, 1);
        // Set one minute ahead so the alarm lies in the future; fireAlarm sends it at once, and
        // idle delivers the broadcast to the receiver.
        new WISELegacyAlarmManager().scheduleOneOffAlarm(app, fajr, inAMinute);
        alarms.fireAlarm(alarmClocks().get(0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void theAlarmNotifiesAndPlaysTheAdhanAsThePrayersSettingsSay() {
        fajrAlarmGoesOff();
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals(Constants.NOTIFICATION_CHANNEL_ID, notification.getChannelId());
        assertEquals("Fajr Prayer Time", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("06:17 Jama' 06:40", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(WISEPrayerTimesJSONActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // With the defaults, the alarm only notifies and starts no service.
        assertNull(shadowOf(app).getNextStartedService());

        SettingsFragment.changeSetting(app, "fajrAudioNotificationsEnabled", true);
        fajrAlarmGoesOff();
        // With Fajr audio on, the alarm starts WISEPrayerAudioService with the raw adhan
        // resource's URI.
        Intent audio = shadowOf(app).getNextStartedService();
        assertEquals(WISEPrayerAudioService.class.getName(), audio.getComponent().getClassName());
        assertEquals("android.resource://" + app.getPackageName() + "/raw/adhaan_naser_el_qetami", audio.getStringExtra(Constants.AUDIO_URI_KEY));
        // Two notifications means the second alarm added its own instead of replacing the first.
        assertEquals(2, notifications.size());

        SettingsFragment.changeSetting(app, "fajrAudioNotificationsEnabled", false);
        SettingsFragment.changeSetting(app, "fajrNotificationsEnabled", false);
        fajrAlarmGoesOff();
        // With both Fajr switches off, and for an Asr intent carrying only its name, nothing new
        // is posted and no service starts.
        new PrayerTimesAlarmReceiver().onReceive(app, new Intent().putExtra("prayerName", "Asr"));
        assertEquals(2, notifications.size());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void theAudioServicePlaysInTheForegroundUntilStoppedOrDone() throws Exception {
        String adhan = "android.resource://" + app.getPackageName() + "/raw/adhaan_naser_el_qetami";
        // ShadowMediaPlayer needs media info for the URI before it can prepare it; this registers
        // a 3000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(adhan)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Captures the player the service creates, so its state can be read.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ServiceController<WISEPrayerAudioService> controller = Robolectric.buildService(WISEPrayerAudioService.class,
                new Intent(app, WISEPrayerAudioService.class).putExtra(Constants.AUDIO_URI_KEY, adhan)).create().startCommand(0, 1);
        WISEPrayerAudioService service = controller.get();

        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        Notification playing = shadowOf(service).getLastForegroundNotification();
        assertEquals(Constants.NOTIFICATION_CHANNEL_ID, playing.getChannelId());
        assertEquals(WISEPrayerTimesJSONActivity.class.getName(), shadowOf(playing.contentIntent).getSavedIntent().getComponent().getClassName());

        assertEquals("Stop", playing.actions[0].title);
        // Sending the Stop action and idling delivers the broadcast, after which the service is
        // recorded as stopped.
        playing.actions[0].actionIntent.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(WISEPrayerAudioService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // The completion listener calls stopSelf, and destroy runs onDestroy, whose release leaves
        // the player in the END state.
        shadowOf(players.get(0)).invokeCompletionListener();
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void theDailyJobLoadsTheTimesThroughTheScheduleListener() {
        // The job must exist before any activity launches, so the application's setup schedules
        // it.
        Set<JobRequest> daily = JobManager.instance().getAllJobRequestsForTag("daily_notification_job_tag");
        assertFalse(daily.isEmpty());
        JobRequest job = daily.iterator().next();
        // Runs the job synchronously through JobProxy.Common and waits as for the nightly load;
        // success stores today's schedule date.
        loadInTheBackground(() -> new JobProxy.Common(app, new JobCat("test"), job.getJobId()).executeJobRequest(job, null));
        assertEquals(LocalDate.now().toString(), prefs.getString(Constants.LAST_SCHED_DATE_KEY, null));
    }

    @Test
    public void theAppSetsUpItsChannelAndDefaultsAndSettingsStoreTheSwitches() {
        // The channel exists with high importance before any launch, so the application creates
        // it.
        NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel(Constants.NOTIFICATION_CHANNEL_ID);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        // Each read uses the opposite default, so passing proves the stored defaults are present.
        assertTrue(prefs.getBoolean("fajrNotificationsEnabled", false));
        assertFalse(prefs.getBoolean("fajrAudioNotificationsEnabled", true));

        WISEPrayerTimesJSONActivity activity = launch();
        open(activity, R.id.menu_settings);
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        Set<String> keys = new TreeSet<>();
        for (int i = 0; i < settings.getPreferenceScreen().getPreferenceCount(); i++) {
            keys.add(settings.getPreferenceScreen().getPreference(i).getKey());
        }
        // A TreeSet rejects null, so every top-level preference must have a key; 11 distinct keys
        // are expected.
        assertEquals(11, keys.size());
        SwitchPreferenceCompat dhuhr = settings.findPreference("dhuhrNotificationsEnabled");
        // The click turns the default-on Dhuhr switch off, stores false, and shows a short toast.
        dhuhr.performClick();
        assertFalse(prefs.getBoolean("dhuhrNotificationsEnabled", true));
        assertEquals("Dhuhr - Alarm disabled", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }
}
