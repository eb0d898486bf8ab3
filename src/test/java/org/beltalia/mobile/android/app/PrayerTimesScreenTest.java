package org.beltalia.mobile.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import org.beltalia.mobile.android.app.ui.WISEPrayerTimesJSONActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PrayerTimesScreenTest extends AppHarness {

    /**
     * Turns a 12-hour timetable entry into the 24-hour text the screen shows. For example, "3:52"
     * with pm true and plusMinutes 5 parses to 03:52, becomes 15:52 and then 15:57, and prints as
     * "15:57". LocalTime.toString leaves out zero seconds and pads morning hours, so "6:17" gives
     * "06:17".
     */
    private static String hours(String twelveHour, boolean pm, int plusMinutes) {
        return LocalTime.parse(twelveHour, DateTimeFormatter.ofPattern("H:mm")).plusHours(pm ? 12 : 0).plusMinutes(plusMinutes).toString();
    }

    /**
     * Waits until the Fajr value is no longer empty, since the content checks assert on the times
     * and would otherwise run before they are filled in.
     */
    private static View screenWithTimes() {
        View screen = launch().getWindow().getDecorView();
        idleUntil(() -> !text(screen, R.id.id_value_fajr).isEmpty());
        return screen;
    }

    @Test
    public void showsTodaysTimesJamaTimesAndDatesFromTheWebsite() throws Exception {
        View screen = screenWithTimes();

        LocalDate today = LocalDate.now();
        String[] row = Files.readAllLines(Paths.get("stubs/data/timetable.csv")).stream()
                .filter(line -> line.startsWith(today.format(DateTimeFormatter.ofPattern("MM-dd")))).findFirst().get().split(",");
        // Fajr shows its start and its Jama'a time joined by " | ". Both are morning times, so pm
        // is false.
        assertEquals(hours(row[1], false, 0) + " | " + hours(row[2], false, 0), text(screen, R.id.id_value_fajr));
        assertEquals(hours(row[3], false, 0), text(screen, R.id.id_value_sunrise));
        // Maghrib has no Jama'a column in the file: the expected Jama'a is five minutes after the
        // start, so a "4:10" entry gives "16:10 | 16:15".
        assertEquals(hours(row[8], true, 0) + " | " + hours(row[8], true, 5), text(screen, R.id.id_value_maghrib));
        assertEquals(hours(row[9], true, 0) + " | " + hours(row[10], true, 0), text(screen, R.id.id_value_isha));
        assertEquals(Constants.DAY_DATE_SIMPLE_DATE_FORMAT.format(new Date()), text(screen, R.id.id_value_date));

        List<String> months = Files.readAllLines(Paths.get("stubs/data/hijri_months.csv"));
        String[] month = months.stream().skip(1).map(line -> line.split(","))
                .filter(m -> !LocalDate.parse(m[0]).isAfter(today)).reduce((first, second) -> second).get();
        // Day numbers start at 1 on the month's first day, so a month that began two days ago
        // gives day 3.
        long day = ChronoUnit.DAYS.between(LocalDate.parse(month[0]), today) + 1;
        assertEquals(day + " " + month[2] + " " + month[3], text(screen, R.id.id_value_hijri_date));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.hadithExtraInfoCardview).getVisibility());
    }

    /**
     * The error state has four parts that must all hold: the error label is visible with its
     * ending text, the latest alert dialog is still showing, its message comes from the string
     * resource (so the check follows translations), and the Fajr value is left empty.
     */
    private static void assertErrorShown(View screen) {
        idleUntil(() -> screen.findViewById(R.id.id_label_errorLabel).getVisibility() == View.VISIBLE);
        assertTrue(text(screen, R.id.id_label_errorLabel).endsWith("failed to refresh!"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getContext().getString(R.string.no_prayertimes_error_message), shadowOf(dialog).getMessage().toString());
        assertTrue(text(screen, R.id.id_value_fajr).isEmpty());
    }

    @Test
    public void aFailedLoadShowsTheErrorLabelAndTheWarning() throws Exception {
        // The timetable file's name is passed to restartStandIn along with the real clock, after
        // which the screen must show the error state and no times.
        restartStandIn(Clock.systemDefaultZone(), "timetable.csv");
        assertErrorShown(launch().getWindow().getDecorView());
    }

    @Test
    public void timesOfAnotherDayShowTheErrorLabelAndTheWarning() throws Exception {
        restartStandIn(Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(-1)));
        assertErrorShown(launch().getWindow().getDecorView());
    }

    /**
     * Reads the news-title text of the container's child at the given index. Callers wait until
     * the containers have children before reading.
     */
    private static String cardTitle(View screen, int container, int index) {
        return text(((ViewGroup) screen.findViewById(container)).getChildAt(index), R.id.announcement_card_news_title);
    }

    @Test
    public void announcementAndPageCardsGoToTheirContainers() {
        View screen = screenWithTimes();
        // The three containers fill separately, so the wait covers each one. Waiting on only one
        // could assert on the others before their cards arrive.
        idleUntil(() -> ((ViewGroup) screen.findViewById(R.id.dhikrCardsLinearLayout)).getChildCount() > 0
                && ((ViewGroup) screen.findViewById(R.id.quranCardsLinearLayout)).getChildCount() > 0
                && ((ViewGroup) screen.findViewById(R.id.announcementCardsLinearLayout)).getChildCount() > 0);
        assertEquals(2, ((ViewGroup) screen.findViewById(R.id.announcementCardsLinearLayout)).getChildCount());
        assertEquals("Charity food drive", cardTitle(screen, R.id.announcementCardsLinearLayout, 0));
        assertEquals("Winter Jama'a times", cardTitle(screen, R.id.announcementCardsLinearLayout, 1));
        assertEquals("Quran", cardTitle(screen, R.id.quranCardsLinearLayout, 0));
        assertEquals("Morning and evening dhikr", cardTitle(screen, R.id.dhikrCardsLinearLayout, 0));
    }

    @Test
    public void theImageCardsSlideOnByThemselvesUntilTheScreenGoes() {
        WISEPrayerTimesJSONActivity activity = launch();
        ViewPager2 cards = activity.findViewById(R.id.slidingCardsPager);
        // Three slides, and the pager starts on the first.
        assertEquals(3, cards.getAdapter().getItemCount());
        assertEquals(0, cards.getCurrentItem());
        // idleFor advances the main looper's clock and runs delayed posts that fall due within the
        // period. After 5 s the pager is on slide 1. The next 10 s pass slide 2 at 10 s and wrap
        // to slide 0 at 15 s, so the step is 5 s and the last slide returns to the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, cards.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, cards.getCurrentItem());

        // Opening another menu item must stop the sliding: 5 more seconds leave the pager on slide
        // 0.
        open(activity, R.id.menu_duaa);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, cards.getCurrentItem());
    }

    @Test
    public void tappingAPrayersIconCyclesItsAlarmThroughThreeStates() {
        WISEPrayerTimesJSONActivity activity = launch();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        ImageView asr = activity.findViewById(R.id.asrNotificationAudioImageView);
        // Each row is what one click must leave: notifications on, audio on, and the icon's
        // drawable. Starting from the plain bell, three clicks run speaker, then disabled bell,
        // then back to bell.
        int[][] states = {
                {1, 1, R.drawable.ic_speaker},
                {0, 0, R.drawable.ic_bell_disabled_silhouette},
                {1, 0, R.drawable.ic_bell_silhouette}};
        assertEquals(R.drawable.ic_bell_silhouette, shadowOf(asr.getDrawable()).getCreatedFromResId());
        for (int[] state : states) {
            // The last scheduling date is written before each click, so the check below proves
            // that this click removed it and not an earlier one.
            prefs.edit().putString(Constants.LAST_SCHED_DATE_KEY, LocalDate.now().toString()).commit();
            asr.performClick();
            assertEquals(state[0] == 1, prefs.getBoolean("asrNotificationsEnabled", false));
            assertEquals(state[1] == 1, prefs.getBoolean("asrAudioNotificationsEnabled", false));
            assertEquals(state[2], shadowOf(asr.getDrawable()).getCreatedFromResId());
            assertFalse(prefs.contains(Constants.LAST_SCHED_DATE_KEY));
        }

        // the keys stay the same in a language whose lower case of "I" is another letter
        Locale before = Locale.getDefault();
        // Locale.setDefault changes JVM-wide state, so the finally restores it even if the click
        // throws, keeping other tests in their own locale.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            activity.findViewById(R.id.ishaaNotificationAudioImageView).performClick();
        } finally {
            Locale.setDefault(before);
        }
        // One click from the starting state turns audio on, as in the first row of the Asr cycle.
        assertTrue(prefs.getBoolean("ishaaAudioNotificationsEnabled", false));
    }
}
