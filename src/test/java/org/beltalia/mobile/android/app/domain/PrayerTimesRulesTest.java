/*
 * Checks PrayerTimes' own rules through Gson-built instances and direct calls. The rules covered
 * are turning a time string plus a half-of-day argument into a Calendar, the Hijri day number, and
 * when a day counts as complete. hourAndMinute prints hours and minutes without padding, so five
 * in the afternoon reads "17:0".
 */
package org.beltalia.mobile.android.app.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PrayerTimesRulesTest {

    private static PrayerTimes fromJson(String json) {
        return new Gson().fromJson(json, PrayerTimes.class);
    }

    private static String hourAndMinute(Calendar time) {
        return time.get(Calendar.HOUR_OF_DAY) + ":" + time.get(Calendar.MINUTE);
    }

    @Test
    public void dhuhrTakesAmOrPmFromItsHour() {
        PrayerTimes times = new PrayerTimes();
        // With 9 as the second argument, the half of day comes from the hour itself: 12 stays
        // noon, 1 becomes 13, and 11 stays morning.
        assertEquals("12:45", hourAndMinute(times.parsePrayerTimeDate("12:45", 9)));
        assertEquals("13:10", hourAndMinute(times.parsePrayerTimeDate("1:10", 9)));
        assertEquals("11:50", hourAndMinute(times.parsePrayerTimeDate("11:50", 9)));
    }

    @Test
    public void fixedHalvesOfTheDayAndTheHourOnlyFallback() {
        PrayerTimes times = new PrayerTimes();
        assertEquals("5:10", hourAndMinute(times.parsePrayerTimeDate("5:10", Calendar.AM)));
        assertEquals("19:58", hourAndMinute(times.parsePrayerTimeDate("7:58", Calendar.PM)));
        // A string with no minutes falls back to the hour alone, so "5" with PM gives 17:00. Text
        // with no number gives null.
        assertEquals("17:0", hourAndMinute(times.parsePrayerTimeDate("5", Calendar.PM)));
        assertNull(times.parsePrayerTimeDate("after sunset", Calendar.PM));
        // A Jama'a time missing from the JSON comes back as null from the formatted getter.
        assertNull(fromJson("{\"Fajr\":\"6:17\"}").getFajrJamaTimeFormatted());
        Calendar today = times.parsePrayerTimeDate("5:10", Calendar.AM);
        // The returned Calendar carries today's date as well as the time.
        assertEquals(LocalDate.now().getDayOfMonth(), today.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void hijriDateCountsDaysFromTheMonthsStart() {
        String twoDaysAgo = LocalDate.now().minusDays(2).toString();
        // A month that started two days ago is on day 3. A missing StartDate, or one not in
        // year-month-day form, gives "Unknown".
        assertEquals("3", fromJson("{\"StartDate\":\"" + twoDaysAgo + "\"}").getHijriDate());
        assertEquals("Unknown", fromJson("{}").getHijriDate());
        assertEquals("Unknown", fromJson("{\"StartDate\":\"17/12/2026\"}").getHijriDate());
    }

    @Test
    public void hasPrayerTimesNeedsTheDateAndEveryTime() {
        // The base string holds the date and five of the six times; each case below changes one
        // thing.
        String all = "\"GregDate\":\"2026-12-17\",\"Fajr\":\"6:17\",\"Sunrise\":\"8:02\",\"Dhuhr\":\"12:02\",\"Asr\":\"1:36\",\"Maghrib\":\"3:52\"";
        assertTrue(fromJson("{" + all + ",\"Ishaa\":\"5:36\"}").hasPrayerTimes());
        assertFalse(fromJson("{" + all + "}").hasPrayerTimes());
        // A whitespace-only time counts as missing, as does an empty date.
        assertFalse(fromJson("{" + all + ",\"Ishaa\":\" \"}").hasPrayerTimes());
        assertFalse(fromJson("{" + all.replace("2026-12-17", "") + ",\"Ishaa\":\"5:36\"}").hasPrayerTimes());
    }
}
